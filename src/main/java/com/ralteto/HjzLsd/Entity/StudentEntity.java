/*
 * Holds one student's id and name as plain strings, read and written through matching getters and
 * setters. Both stay null until set.
 */
package com.ralteto.HjzLsd.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public class StudentEntity extends AbstractBaseEntity {
    private String childinfoid; //学生id
    private String childname;   //学生姓名

    public String getChildinfoid() {
        return childinfoid;
    }

    public void setChildinfoid(String childinfoid) {
        this.childinfoid = childinfoid;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }
}
