/*
 * Defines the contract a video player meets: a source URL, then prepare, then playback control
 * through restart, pause, seekTo and reset. It also covers volume and position readers, a release
 * step, and predicates that each test for one playback state.
 */
package com.obdetro.react.modules.videoplayer;

/**
 * 统一播放器接口
 */
public interface IVideoPlayer {

    //设置视屏 Url
    void setPlayerUrl(String url);

    //准备播放
    void prepare();

    //开始播放
    void restart();

    void pause();

    //重置播放器即：停止播放
    void reset();

    //拖到指定位置播放
    void seekTo(long l);

    //设置音量
    void setVolume(int volume);

    //释放资源
    void release();

    boolean isIdle();
    boolean isPreparing();
    boolean isPrepared();
    boolean isBufferingPlaying();
    boolean isBufferingPaused();
    boolean isPlaying();//只代表正常播放，不包括bufferingPlaying
    boolean isPaused();
    boolean isError();
    boolean isCompleted();

    //最大音量
    int getMaxVolume();

    //当前音量
    int getVolume();

    //总时长
    long getDuration();

    //当前播放位置
    long getCurrentPosition();

}
