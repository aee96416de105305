/*
 * Holds the result of a version check: the newest version code and name, the update notes, the
 * forced-update flag and the installer address. It exposes them through getters only, with no
 * setters.
 */
package com.lorsalin.framelibs.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 版本检查的结果
 */
public class RefreshEntity extends AbstractBaseEntity {

    private int versionCode; // 最新版本号

    private String versionName; // 版本名字

    private String desc; // 更新说明，%s 换成版本号

    private String isForceUpdate; // "0" 或没有为可选更新，其他为强制更新

    private String file; // 安装包地址

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDesc() {
        return desc;
    }

    public String getIsForceUpdate() {
        return isForceUpdate;
    }

    public String getFile() {
        return file;
    }
}
