/*
 * Binds the activity_flutter_redirect layout. A layout id is mapped through layoutIds to a case
 * number, and the view's tag must then name the same layout before
 * ActivityFlutterRedirectBindingImpl is built. getLayoutId works the other way, from tag to layout
 * id. collectDependencies lists the mappers of two other packages.
 */
package com.zenbefen.android.lib_router;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.List;

import unnamed.ActivityFlutterRedirectBindingImpl;
import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Maps R.layout.activity_flutter_redirect to 1, the case number in getDataBinder(View). Any other layout id
     * reads as 0, and the two getDataBinder methods return null for it.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(1);

    static {
        layoutIds.put(R.layout.activity_flutter_redirect, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        final java.util.ArrayList<DataBinderMapper> result = new java.util.ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_base.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Unknown ids read as 0 and skip the tag check entirely, so a view without a tag throws
        // only for activity_flutter_redirect.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    // For example, R.layout.activity_flutter_redirect gives case 1. A tag of
                    // "layout/activity_flutter_redirect_0" then yields the binding, while any
                    // other non-null tag throws IllegalArgumentException instead of returning
                    // null.
                    if ("layout/activity_flutter_redirect_0".equals(tag)) {
                        return new ActivityFlutterRedirectBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_flutter_redirect is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
        // A null or empty array returns null before view[0] is read.
        if(view == null || view.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // No case here, so getDataBinder(View[]) returns null for every layout id, activity_flutter_redirect
            // included, once a tag is present.
            switch(localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Needed because a switch on a null String throws NullPointerException.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            // This is the reverse of the tag check in getDataBinder(View); any other tag gives 0.
            case "layout/activity_flutter_redirect_0":
                return R.layout.activity_flutter_redirect;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return unnamed.BR.name(localId);
    }
}
