package cn.sirius.nga.properties;

/**
 * Stand-in (see cn.sirius.nga.NGASDK): the listener of a insert ad.
 */
public interface NGAInsertListener extends NGAdListener {
}
