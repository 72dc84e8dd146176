package cn.sirius.nga.properties;

/**
 * Stand-in (see cn.sirius.nga.NGASDK): the listener of a banner ad.
 */
public interface NGABannerListener extends NGAdListener {
}
