/*
 * Holds one photo's details as Strings that default to "", except shootingDateTime which defaults
 * to null, plus int flags that default to 0. Getters and setters pass values through unchanged,
 * with no checks.
 */
package com.ralteto.HjzLsd.MainActivity.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 照片墙明细实体类
 */

public class PhotoWallDetailEntity extends AbstractBaseEntity {

    /**
     * The only field without an initializer, so its getter returns null rather than "" until it is
     * set.
     */
    private String shootingDateTime;
    private String id = "";
    /**
     * pid and uid are stored as given; this class does not tie them to any other entity.
     */
    private String pid = "";
    private String uid = "";
    private String fileOriginOnServer = "";
    private String fileThumbOnServer = "";
    /**
     * The local original and the two server file paths are independent, with no fallback between
     * them.
     */
    private String fileOriginOnLocal = "";
    private String shootingMode = "";
    private String uploadDateTime = "";

    /**
     * contentType and contentSize are plain ints with no unit or range enforced.
     */
    private int contentType = 0;
    private int contentSize = 0;
    /**
     * isShareing and shareStatus are separate fields and are not kept in step by this class.
     */
    private int isShareing = 0;

    /**
     * Defaults to 0 when unset, like every int here.
     */
    private int uploadStatus = 0;
    private int shareStatus = 0;

    public int getIsShareing() {
        return isShareing;
    }

    public void setIsShareing(int isShareing) {
        this.isShareing = isShareing;
    }

    public String getShootingDateTime() {
        return shootingDateTime;
    }

    public void setShootingDateTime(String shootingDateTime) {
        this.shootingDateTime = shootingDateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFileOriginOnServer() {
        return fileOriginOnServer;
    }

    public void setFileOriginOnServer(String fileOriginOnServer) {
        this.fileOriginOnServer = fileOriginOnServer;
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

    public String getShootingMode() {
        return shootingMode;
    }

    public void setShootingMode(String shootingMode) {
        this.shootingMode = shootingMode;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getContentSize() {
        return contentSize;
    }

    public void setContentSize(int contentSize) {
        this.contentSize = contentSize;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getUploadDateTime() {
        return uploadDateTime;
    }

    /**
     * The upload time is text, with no format check and no tie to uploadStatus.
     */
    public void setUploadDateTime(String uploadDateTime) {
        this.uploadDateTime = uploadDateTime;
    }

    public int getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }
}
