package cn.sirius.nga.properties;

/**
 * Stand-in (see cn.sirius.nga.NGASDK): a ready banner; it shows in the container it was given.
 */
public class NGABannerController extends NGAdController {
    NGABannerController(NGABannerProperties properties) {
        super(properties);
    }
}
