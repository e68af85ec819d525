/*
 * Binds three layouts of this module: activity_home, fragment_bottom_navigation_bar and
 * fragment_home. getDataBinder(View) turns a layout id into a case number through layoutIds,
 * checks that the view's tag names the same layout and builds the matching BindingImpl.
 * getLayoutId maps a tag back to its layout id. collectDependencies lists nine other mappers,
 * mod_flutter's among them.
 */
package com.zenbefen.android.mod_home;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.List;

import unnamed.ActivityHomeBindingImpl;
import unnamed.FragmentBottomNavigationBarBindingImpl;
import unnamed.FragmentHomeBindingImpl;
import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Values 1 to 3 are the case numbers in getDataBinder(View). A layout id not put here reads as 0, and getDataBinder returns
     * null for it.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(3);

    static {
        // Keys use this module's R explicitly. A layout of this module that is not put here, such
        // as item_adfloat_tiled, gets no binding from this mapper.
        layoutIds.put(com.zenbefen.android.mod_home.R.layout.activity_home, 1);
        layoutIds.put(com.zenbefen.android.mod_home.R.layout.fragment_bottom_navigation_bar, 2);
        layoutIds.put(com.zenbefen.android.mod_home.R.layout.fragment_home, 3);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 9 matches the nine add calls. The list is the eight from mod_flutter's
        // collectDependencies, in the same order, plus mod_flutter's own mapper.
        final java.util.ArrayList<DataBinderMapper> result = new java.util.ArrayList<DataBinderMapper>(9);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.comp_webview.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_architecture.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_base.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_hogeview.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_repository.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_room.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_router.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.mod_flutter.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Ids of other modules read as 0, return null here and need no tag.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // The tag check comes before the switch, so a known layout whose view lacks a tag
            // throws RuntimeException rather than IllegalArgumentException.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                // Example: R.layout.fragment_bottom_navigation_bar reads as 2 and reaches case 2,
                // where only the tag "layout/fragment_bottom_navigation_bar_0" builds
                // FragmentBottomNavigationBarBindingImpl. A view tagged "layout/fragment_home_0"
                // passed with that id throws, since each case accepts only its own tag.
                case  1: {
                    if ("layout/activity_home_0".equals(tag)) {
                        return new ActivityHomeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/fragment_bottom_navigation_bar_0".equals(tag)) {
                        return new FragmentBottomNavigationBarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_bottom_navigation_bar is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/fragment_home_0".equals(tag)) {
                        return new FragmentHomeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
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
            // No cases, so getDataBinder(View[]) returns null for all three layouts even when the tag is valid.
            switch(localizedLayoutId) {
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Guards the String switch below, which would throw NullPointerException on null.
        if (tag == null) {
            return 0;
        }
        // Each case is the reverse of the matching tag check in getDataBinder(View). An unknown
        // tag, or the right name with another suffix such as "_1", gives 0.
        switch (tag) {
            case "layout/activity_home_0":
                return com.zenbefen.android.mod_home.R.layout.activity_home;
            case "layout/fragment_bottom_navigation_bar_0":
                return com.zenbefen.android.mod_home.R.layout.fragment_bottom_navigation_bar;
            case "layout/fragment_home_0":
                return com.zenbefen.android.mod_home.R.layout.fragment_home;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return unnamed.BR.name(localId);
    }
}
