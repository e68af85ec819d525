package com.zenbefen.android.lib_hogeview.view.audio.bean;

parcelable Audio;
