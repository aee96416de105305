/*
 * Read-only holder of one shared-to student's name and the share count, both kept as strings; this
 * class has no setters.
 */
package com.ralteto.HjzLsd.MainActivity.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 分享对象实体类：一面照片墙分享给的一个学生；count 是分享的总人数
 */
public class ShareTargetEntity extends AbstractBaseEntity {

    private String childName;   //学生姓名
    private String count;       //已分享人数

    public String getChildName() {
        return childName;
    }

    public String getCount() {
        return count;
    }
}
