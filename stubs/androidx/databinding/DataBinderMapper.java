// Stand-in for androidx.databinding.DataBinderMapper (the data-binding runtime, not served here):
// a mapper names the mappers it depends on; the app binds no layouts.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
