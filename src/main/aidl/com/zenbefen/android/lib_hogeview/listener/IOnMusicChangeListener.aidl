package com.zenbefen.android.lib_hogeview.listener;

// Another track of the list plays.
interface IOnMusicChangeListener {
    void onMusicChange(int index, int total);
}
