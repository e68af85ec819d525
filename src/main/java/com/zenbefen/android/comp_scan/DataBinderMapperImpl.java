package com.zenbefen.android.comp_scan;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityScanRecordsBinding;
import unnamed.CaptureScanLayoutBinding;

/**
 * DataBinderMapperImpl for this package: the scan and history layouts, each known by the tag its
 * root carries.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public List<DataBinderMapper> collectDependencies() {
        final ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_architecture.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        final Object tag = view.getTag();
        if (layoutId == R.layout.capture_scan_layout && "layout/capture_scan_layout_0".equals(tag)) {
            return new CaptureScanLayoutBinding(component, view);
        }
        if (layoutId == R.layout.activity_scan_records && "layout/activity_scan_records_0".equals(tag)) {
            return new ActivityScanRecordsBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/capture_scan_layout_0".equals(tag)) {
            return R.layout.capture_scan_layout;
        }
        if ("layout/activity_scan_records_0".equals(tag)) {
            return R.layout.activity_scan_records;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return unnamed.BR.name(localId);
    }
}
