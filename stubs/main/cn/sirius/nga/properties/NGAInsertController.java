package cn.sirius.nga.properties;

/**
 * Stand-in (see cn.sirius.nga.NGASDK): a ready interstitial; cancelling it closes it.
 */
public class NGAInsertController extends NGAdController {
    NGAInsertController(NGAInsertProperties properties) {
        super(properties);
    }

    public void cancelAd() {
        closeAd();
    }
}
