package com.zenbefen.android.lib_architecture;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivitySplashBinding;
import unnamed.DialogVersionUpdateBinding;
import unnamed.PrivacyBinding;

/**
 * DataBinderMapperImpl for this package: the splash, privacy-consent and version-update layouts,
 * each known by the tag its root carries.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public List<DataBinderMapper> collectDependencies() {
        final ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.zenbefen.android.lib_base.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        final Object tag = view.getTag();
        if (layoutId == R.layout.activity_splash && "layout/activity_splash_0".equals(tag)) {
            return new ActivitySplashBinding(component, view);
        }
        if (layoutId == R.layout.home_privacypolicy && "layout/home_privacypolicy_0".equals(tag)) {
            return new PrivacyBinding(component, view);
        }
        if (layoutId == R.layout.dialog_version_update && "layout/dialog_version_update_0".equals(tag)) {
            return new DialogVersionUpdateBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_splash_0".equals(tag)) {
            return R.layout.activity_splash;
        }
        if ("layout/home_privacypolicy_0".equals(tag)) {
            return R.layout.home_privacypolicy;
        }
        if ("layout/dialog_version_update_0".equals(tag)) {
            return R.layout.dialog_version_update;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return unnamed.BR.name(localId);
    }
}
