/*
 * Contract for push agents that PHManager finds by class name and creates with a no-arg
 * constructor, keeping each one only if init(Application) returns true. Kept agents then receive
 * every lifecycle, tag and alias call PHManager fans out. setPackageName has an empty default, so
 * overriding it is optional.
 */
package com.sysaTia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.HashMap;

public abstract class BasePHAgent {

    //是否初始化成功
    public abstract boolean init(Application application);

    public abstract void onApplicationCreate(Application application);

    public abstract void onActivityCreate(Activity activity);

    public abstract void onActivityStart(Activity activity);

    public abstract void onActivityResume(Activity activity);

    public abstract void onActivityPause(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    //设置新消息提示
    public abstract void setDisplayNotificationNumber(int num);

    //添加Tag
    public abstract void addTag(HashMap<String, String> map);

    //删除Tag
    public abstract void removeTag(HashMap<String, String> map);

    //清空Tag
    public abstract void reset2();

    //添加Alias
    public abstract void addAlias(String account, int type);

    public void setPackageName(String packageName) {
    };

    public abstract void setDebug(boolean debug);
}
