package com.zenbefen.android.lib_hogeview.listener;

// The player's status: 1 playing, 2 paused, 3 ready, 4 stopped, 5 completed.
interface IOnStatusChangeListener {
    void onStatusChange(int status);
}
