/*
 * Maps the web page layout to its binding and depends on no other module's mapper, as the empty
 * list shows.
 */
package com.zenbefen.android.comp_webview;

import java.util.Collections;

import unnamed.LayoutBindingMapper;
import unnamed.LayoutWebBinding;

/** DataBinderMapperImpl for this package: the web page layout. */
public class DataBinderMapperImpl extends LayoutBindingMapper {
    public DataBinderMapperImpl() {
        super(Collections.emptyList(), new Layout(R.layout.layout_web, "layout_web", LayoutWebBinding::new));
    }
}
