package com.zenbefen.android.lib_architecture.framework;

// The answer of an expand method, as JSON text.
interface HooAidlCallback {
    void callback(String data);
}
