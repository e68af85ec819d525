package com.zenbefen.android.lib_base;

/** DataBinderMapperImpl for this package, which has no binding layouts yet. */
public class DataBinderMapperImpl extends unnamed.LayoutBindingMapper {
}
