package cn.sirius.nga.properties;

/**
 * Stand-in (see cn.sirius.nga.NGASDK): the callbacks every NGA ad listener gets.
 */
public interface NGAdListener {
    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String message);
}
