package com.zenbefen.android.lib_hogeview.model

/** The native views a page asks to have laid over it. */
class RenderBean : ArrayList<RenderBeanItem>()
