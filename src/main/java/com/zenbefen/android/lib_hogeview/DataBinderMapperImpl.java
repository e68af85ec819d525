package com.zenbefen.android.lib_hogeview;

/** DataBinderMapperImpl for this package, which has no binding layouts yet. */
public class DataBinderMapperImpl extends unnamed.LayoutBindingMapper {
}
