package com.zenbefen.android.lib_hogeview.listener;

// The audio service stopped.
interface IOnStopServiceListener {
    void onStopService();
}
