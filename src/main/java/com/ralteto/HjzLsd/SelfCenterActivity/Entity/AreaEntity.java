/*
 * Read-only area item whose title and display text are both its name; the id has a getter only.
 */
package com.ralteto.HjzLsd.SelfCenterActivity.Entity;

import com.ralteto.HjzLsd.Entity.StringEntity;

/**
 * 地区实体类（省、市、县）；下拉框显示 toString()，即地区名称
 */
public class AreaEntity extends StringEntity {

    private String id;      //地区id，取下一级地区时作为参数
    private String name;    //地区名称

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String fetchTitle() {
        return name;
    }

    /**
     * toString defers to fetchTitle, so changing fetchTitle also changes what the drop-down shows.
     */
    @Override
    public String toString() {
        return fetchTitle();
    }
}
