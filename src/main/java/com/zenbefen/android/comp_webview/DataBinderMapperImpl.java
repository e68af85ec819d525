package com.zenbefen.android.comp_webview;

/** DataBinderMapperImpl for this package, which has no binding layouts yet. */
public class DataBinderMapperImpl extends unnamed.LayoutBindingMapper {
}
