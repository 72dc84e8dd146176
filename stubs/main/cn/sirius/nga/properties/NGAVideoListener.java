package cn.sirius.nga.properties;

/**
 * Stand-in (see cn.sirius.nga.NGASDK): the listener of a video ad, told when the video has played.
 */
public interface NGAVideoListener extends NGAdListener {
    void onCompletedAd();
}
