package com.dataeye;

/**
 * 用于设置账号性别，对应 DCAccount.setGender(int gender);
 */
public final class DCGender {
    /** 未知性别 */
    public static final int GENDER_UNKNOWN = 0;

    /** 男性 */
    public static final int GENDER_MALE = 1;

    /** 女性 */
    public static final int GENDER_FEMALE = 2;

}
