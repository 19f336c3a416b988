// Stand-in for ijkplayer (not served here): what the player read from the open file.
package tv.danmaku.ijk.media.player;

public class MediaInfo {

    public IjkMediaMeta mMeta;
}
