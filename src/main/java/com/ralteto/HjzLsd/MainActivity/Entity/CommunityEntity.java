/*
 * Holds one circle's data as String fields plus an int newFlag, with plain getters and setters
 * that neither check nor convert values. The String fields default to null and newFlag defaults to
 * 0.
 */
package com.ralteto.HjzLsd.MainActivity.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 圈子的Entity
 */

public class CommunityEntity extends AbstractBaseEntity{

    private String circleID;
    private String categoryID;
    private String categoryName;
    private String circleName;
    private String icon;
    private String createDateTime;
    private String circleExplain;
    private String flag;
    /**
     * userQuantity, subjects, users and replys are stored as text, so any caller needing numbers
     * must parse them and handle null.
     */
    private String userQuantity;
    private String subjects;
    private String users;
    private String replys;
    /**
     * The only primitive field, so it reads as 0 rather than null when never set.
     */
    private int newFlag;


    public String getCircleID() {
        return circleID;
    }

    public void setCircleID(String circleID) {
        this.circleID = circleID;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getCircleExplain() {
        return circleExplain;
    }

    public void setCircleExplain(String circleExplain) {
        this.circleExplain = circleExplain;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getUserQuantity() {
        return userQuantity;
    }

    /**
     * The users accessors sit between the userQuantity getter and setter; the two fields are
     * unrelated and kept separately.
     */
    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public void setUserQuantity(String userQuantity) {
        this.userQuantity = userQuantity;
    }

    public String getSubjects() {
        return subjects;
    }

    public void setSubjects(String subjects) {
        this.subjects = subjects;
    }

    public int getNewFlag() {
        return newFlag;
    }

    public void setNewFlag(int newFlag) {
        this.newFlag = newFlag;
    }

    public String getReplys() {
        return replys;
    }

    public void setReplys(String replys) {
        this.replys = replys;
    }
}
