// Stand-in for ijkplayer (not served here): the open file's chosen video and audio streams.
package tv.danmaku.ijk.media.player;

public class IjkMediaMeta {

    public IjkStreamMeta mVideoStream;
    public IjkStreamMeta mAudioStream;

    public static class IjkStreamMeta {

        public long mBitrate;

        public IjkStreamMeta(long bitrate) {
            mBitrate = bitrate;
        }

        public String getBitrateInline() {
            if (mBitrate <= 0) {
                return "N/A";
            } else if (mBitrate < 1000) {
                return String.format(java.util.Locale.US, "%d bit/s", mBitrate);
            } else {
                return String.format(java.util.Locale.US, "%d kb/s", mBitrate / 1000);
            }
        }
    }
}
