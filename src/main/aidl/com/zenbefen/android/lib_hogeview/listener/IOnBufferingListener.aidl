package com.zenbefen.android.lib_hogeview.listener;

// The track started or stopped buffering.
interface IOnBufferingListener {
    void onBufferingStart();
    void onBufferingEnd();
}
