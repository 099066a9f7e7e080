package com.lanmeto.anyshare.preview.model;

/**
 * What the video view plays: the high and low quality sources, the one chosen (clarity 0 high,
 * 1 low) and the playback state (100 restart, 101 playing, 102 paused, 103 error, 104 completed).
 * quality and playType are set by the screens that fill it.
 */
public class PlayInfo {
    public String highQualityUrl;
    public String lowQualityUrl;
    public int clarity;
    public int playState;
    public int quality;
    public int playType;
}
