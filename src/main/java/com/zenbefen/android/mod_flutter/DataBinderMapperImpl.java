/*
 * Adds no layouts of its own: layoutIds is empty and getLayoutId always gives 0, so both
 * getDataBinder methods return null while that stays so. What it contributes is the list from
 * collectDependencies, eight mappers that include those of lib_repository, lib_room and
 * lib_router.
 */
package com.zenbefen.android.mod_flutter;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.List;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Empty, so get yields 0, and the two getDataBinder methods return null without looking at the tag.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 8 matches the eight add calls below. The mappers of lib_router and
        // lib_repository also list baseAdapters and lib_base, which appear here too.
        final java.util.ArrayList<DataBinderMapper> result = new java.util.ArrayList<DataBinderMapper>(8);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.comp_webview.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_architecture.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_base.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_hogeview.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_repository.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_room.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_router.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // This gives 0 while layoutIds stays empty, so the tag check below is not reached.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
        // A null or empty array returns null before view[0] is touched.
        if(view == null || view.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // With no layouts here, no tag maps to an id, null included.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return unnamed.BR.name(localId);
    }
}
