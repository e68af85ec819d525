package com.zenbefen.android.lib_hogeview;

import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio;
import com.zenbefen.android.lib_hogeview.listener.IOnStopServiceListener;
import com.zenbefen.android.lib_hogeview.listener.IOnBufferingListener;
import com.zenbefen.android.lib_hogeview.listener.IOnMusicChangeListener;
import com.zenbefen.android.lib_hogeview.listener.IOnStatusChangeListener;

// The audio service's controls, for the players of every process.
interface IMusicPlayerBridge {
    String getMusicListId();
    List<Audio> getMusicList();
    void setMusicList(String id, in List<Audio> list);
    boolean isPlaying();
    void play();
    void pause();
    void playIndex(int index);
    void reset();
    void setSeek(int position);
    long getCurrentPosition();
    long getDuration();
    int getBufferedPercentage();
    float getPlaySpeed();
    void setPlaySpeed(float speed);
    void setAutoPlay(boolean autoPlay);
    void registerOnStopListener(IOnStopServiceListener listener);
    void unregisterOnStopListener(IOnStopServiceListener listener);
    void registerOnBufferingListener(IOnBufferingListener listener);
    void unregisterOnBufferingListener(IOnBufferingListener listener);
    void registerOnStatusChangeListener(IOnStatusChangeListener listener);
    void unregisterOnStatusChangeListener(IOnStatusChangeListener listener);
    void registerOnMusicChangeListener(IOnMusicChangeListener listener);
    void unregisterOnMusicChangeListener(IOnMusicChangeListener listener);
}
