/*
 * Supplies the data binding mapper for this package: it declares the library's base adapter mapper
 * as its only dependency and binds no layouts itself, so every lookup here returns null or 0.
 */
package gmin.app.reservations.ts.free;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final SparseIntArray EMPTY_SPARSE = new SparseIntArray(0);

    @Override
    public List collectDependencies() {
        ArrayList<DataBinderMapper> newList = new ArrayList<DataBinderMapper> (1);
        // A new instance of the single dependency mapper is created on each call.
        newList.add (new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return newList;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

}
