// Stand-in for androidx.databinding.library.baseAdapters.DataBinderMapperImpl (the data-binding
// adapters, not served here): the base adapters' mapper, which binds no layouts of its own.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
