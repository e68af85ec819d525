package com.zenbefen.android.lib_architecture.framework;

import com.zenbefen.android.lib_architecture.framework.HooAidlCallback;

// The app's functions that the mini-program process calls by name, with JSON arguments.
interface HooAidlInterface {
    void callHooExpandMethod(String methodName, String arguments, HooAidlCallback callback);
}
