/*
 * Carries one menu entry's number and label; both fields are only read here, since the class has
 * getters but no setters.
 */
package com.ralteto.HjzLsd.SelfCenterActivity.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * "我的"页面的功能菜单项：model 决定点击后打开什么（1.1 个人中心，1.2 管理功能），title 是显示的文字
 */
public class myEntity extends AbstractBaseEntity {

    private String model;   //功能编号
    private String title;   //功能名称

    public String getModel() {
        return model;
    }

    public String getTitle() {
        return title;
    }
}
