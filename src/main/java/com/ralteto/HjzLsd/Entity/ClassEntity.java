/*
 * Read-only holder of a class name, a student count and the students. count is a separate field
 * and is not worked out from the size of the student list.
 */
package com.ralteto.HjzLsd.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

import java.util.List;

/**
 * 班级实体类：一个班级和它的学生，分享对话框按班级列出学生
 */
public class ClassEntity extends AbstractBaseEntity {

    private String className;          //班级名称
    private int count;                 //班级学生人数
    private List<StudentEntity> students; //班级学生

    public String getClassName() {
        return className;
    }

    public int getCount() {
        return count;
    }

    public List<StudentEntity> getStudents() {
        return students;
    }
}
