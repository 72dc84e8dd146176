package cn.sirius.nga.properties;

/**
 * Stand-in (see cn.sirius.nga.NGASDK): the listener of a welcome (splash) ad, told the time left.
 */
public interface NGAWelcomeListener extends NGAdListener {
    void onTimeTickAd(long millisLeft);
}
