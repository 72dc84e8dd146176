package cn.sirius.nga.properties;

/**
 * Stand-in (see cn.sirius.nga.NGASDK): a ready video; shown, it plays to the end at once.
 */
public class NGAVideoController extends NGAdController {
    NGAVideoController(NGAVideoProperties properties) {
        super(properties);
    }

    @Override
    public void showAd() {
        boolean playing = !isClosed();
        super.showAd();
        if (playing) {
            ((NGAVideoListener) mProperties.getListener()).onCompletedAd();
        }
    }
}
