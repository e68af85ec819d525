package com.zenbefen.android.lib_repository;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.List;

import unnamed.kz;

/**
 * DataBinderMapperImpl for this package: a lists the DataBinderMapperImpl instances of two other
 * packages, and b and c turn a layout id into a binding.
 */
public class DataBinderMapperImpl extends kz {

    /**
     * Empty, so layoutIds.get falls back to 0 for every id, and b and c skip the tag check and
     * return null.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(0);

    @Override
    public List<kz> a() {
        // Capacity 2 equals the number of entries added below; keep the two in step.
        final java.util.ArrayList<kz> result = new java.util.ArrayList<kz>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_base.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding b(DataBindingComponent component, View view, int layoutId) {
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
    public ViewDataBinding c(DataBindingComponent component, View[] view,
            int layoutId) {
        // Returns before view[0] is read, so a null or empty array gives null rather than an
        // exception.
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
}
