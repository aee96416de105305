/*
 * One class choice for a filter drop-down: it holds the id to filter by and the name to show.
 */
package com.ralteto.HjzLsd.MainActivity.Entity;

import com.ralteto.HjzLsd.Entity.StringEntity;

/**
 * 班级筛选实体类：学生页下拉框的一项；下拉框显示 toString()，即班级名称
 */
public class ClassSearchEntity extends StringEntity {

    private String classid;     //班级id，空字符串表示不按班级筛选
    private String className;   //班级名称

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public String fetchTitle() {
        return className;
    }

    /**
     * toString defers to fetchTitle, so both give className, and an adapter that calls toString
     * shows that same text.
     */
    @Override
    public String toString() {
        return fetchTitle();
    }
}
