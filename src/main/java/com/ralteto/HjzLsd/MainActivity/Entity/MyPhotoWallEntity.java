/*
 * Holds one summary entry of shared photos, with String fields that default to the empty string
 * and int fields that default to 0, so getters return null only if a setter is given null.
 * Accessors store and return values unchanged, with no validation and no link between fields.
 */
package com.ralteto.HjzLsd.MainActivity.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 我的图片汇总实体类
 */
public class MyPhotoWallEntity extends AbstractBaseEntity {

    /**
     * Every String starts as "" so that display code can use it before any setter runs, without a
     * null check.
     */
    private String childId = "";
    private String id = "";
    private String uid = "";
    private String childName = "";
    private String schoolShortName = "";
    private String className = "";
    private String shareMode = "";
    private String shareDate = "";
    private String shareDateTime = "";
    private String shareWord = "";
    private String shareRemark = "";
    /**
     * The thumbnail URL, the local original and the server original are three separate values;
     * nothing here falls back from one to another when a value is empty.
     */
    private String fileThumbOnServer = "";
    private String fileOriginOnLocal = "";
    private String fileOriginOnServer = "";

    /**
     * Coded as ints whose meanings are not defined in this class, and no range is enforced.
     */
    private int contentType = 0;
    private int photoCount = 0;
    private int shareStatus = 0;
    /**
     * The field and its accessors keep the spelling "shanre", so getShanreCount and setShanreCount
     * are the names callers must use.
     */
    private int shanreCount = 0;

    public String getSchoolShortName() {
        return schoolShortName;
    }

    public void setSchoolShortName(String schoolShortName) {
        this.schoolShortName = schoolShortName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Returns 0 when never set, the same as the other int fields.
     */
    public int getShanreCount() {
        return shanreCount;
    }

    public void setShanreCount(int shanreCount) {
        this.shanreCount = shanreCount;
    }

    public int getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getFileThumbOnServer() {
        return fileThumbOnServer;
    }

    public void setFileThumbOnServer(String fileThumbOnServer) {
        this.fileThumbOnServer = fileThumbOnServer;
    }

    public String getFileOriginOnLocal() {
        return fileOriginOnLocal;
    }

    public void setFileOriginOnLocal(String fileOriginOnLocal) {
        this.fileOriginOnLocal = fileOriginOnLocal;
    }

    public String getFileOriginOnServer() {
        return fileOriginOnServer;
    }

    public void setFileOriginOnServer(String fileOriginOnServer) {
        this.fileOriginOnServer = fileOriginOnServer;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Accepts null, which then replaces the "" default.
     */
    public void setClassName(String className) {
        this.className = className;
    }

    public String getShareMode() {
        return shareMode;
    }

    public void setShareMode(String shareMode) {
        this.shareMode = shareMode;
    }

    public String getShareDate() {
        return shareDate;
    }

    public void setShareDate(String shareDate) {
        this.shareDate = shareDate;
    }

    public String getShareDateTime() {
        return shareDateTime;
    }

    public void setShareDateTime(String shareDateTime) {
        this.shareDateTime = shareDateTime;
    }

    public String getShareWord() {
        return shareWord;
    }

    public void setShareWord(String shareWord) {
        this.shareWord = shareWord;
    }

    public String getShareRemark() {
        return shareRemark;
    }

    public void setShareRemark(String shareRemark) {
        this.shareRemark = shareRemark;
    }
}
