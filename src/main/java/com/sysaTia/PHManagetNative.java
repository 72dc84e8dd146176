/*
 * Static entry points that forward to the PHManager singleton, giving outside code access to its
 * package-private tag, alias and notification-count methods. nativeSetCustomerAction is declared
 * native, so its body lives in a loaded native library.
 */
package com.sysaTia;

import java.util.HashMap;

public class PHManagetNative {
    //自定义方法
    public static native void nativeSetCustomerAction(String custom);

    //设置新消息提示
    public static void setDisplayNotificationNumber(int num) {
        PHManager.getInstance().setDisplayNotificationNumber(num);
    }

    //添加Tag
    public static void addTag(HashMap<String, String> map) {
        PHManager.getInstance().addTag(map);
    }

    //删除Tag
    public static void removeTag(HashMap<String, String> map) {
        PHManager.getInstance().removeTag(map);
    }

    public static void resetTag(){
        PHManager.getInstance().resetTag();
    }
    //添加Alias
    public static void addAlias(String account, int type){
        PHManager.getInstance().addAlias(account, type);
    }
}
