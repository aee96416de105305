/*
 * Holds one media file as a path or address together with a type code; both fields are private and
 * are read and written only through the getters and setters.
 */
package com.ralteto.HjzLsd.CameraActivity.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 文件实体类：本地路径或完整的 http 地址，以及文件类型（1 图片，2 视频，3 声音）
 */
public class FileEntity extends AbstractBaseEntity {

    private String path;    //文件路径
    private int type;       //文件类型

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
