package com.ralteto.HjzLsd.ChildMainActivity.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * Data holder for one photo wall item; all fields are plain values with no checks in the setters.
 */
public class ChildPhotoWallEntity extends AbstractBaseEntity{
	private String id;
    private String fileOriginOnServer;
    private String fileThumbOnServer;
    /**
     * Starts with an upper-case letter, unlike the other fields; its getter and setter still use
     * the usual shareName form.
     */
    private String ShareName;
    private String shareWord;
    private String fileOriginOnLocal;
    private String shootingMode;
    private String shootingDateTime;
    /**
     * An int, unlike the other fields, which are all strings.
     */
    private int contentType;
    private String contentSize;
    private String uploadStatus;
    private String uploadDateTime;
    
    /**
     * 获取 id
     * 
     * @return 返回 id
     */
    public String getId() {
        return id;
    }

    /**
     * 设置 id
     * 
     * @param id 对 id 进行赋值
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取 fileOriginOnServer
     * 
     * @return 返回 fileOriginOnServer
     */
    public String getFileOriginOnServer() {
        return fileOriginOnServer;
    }

    /**
     * 设置 fileOriginOnServer
     * 
     * @param fileOriginOnServer 对 fileOriginOnServer 进行赋值
     */
    public void setFileOriginOnServer(String fileOriginOnServer) {
        this.fileOriginOnServer = fileOriginOnServer;
    }

    /**
     * 获取 fileThumbOnServer
     * 
     * @return 返回 fileThumbOnServer
     */
    public String getFileThumbOnServer() {
        return fileThumbOnServer;
    }

    /**
     * 设置 fileThumbOnServer
     * 
     * @param fileThumbOnServer 对 fileThumbOnServer 进行赋值
     */
    public void setFileThumbOnServer(String fileThumbOnServer) {
        this.fileThumbOnServer = fileThumbOnServer;
    }

    /**
     * 获取 ShareName
     * 
     * @return 返回 ShareName
     */
    public String getShareName() {
        return ShareName;
    }

    /**
     * 设置 ShareName
     * 
     * @param shareName 对 ShareName 进行赋值
     */
    public void setShareName(String shareName) {
        // Assigns the upper-case field; the parameter has a different name, so no this prefix is
        // needed.
        ShareName = shareName;
    }

    /**
     * 获取 shareWord
     * 
     * @return 返回 shareWord
     */
    public String getShareWord() {
        return shareWord;
    }

    /**
     * 设置 shareWord
     * 
     * @param shareWord 对 shareWord 进行赋值
     */
    public void setShareWord(String shareWord) {
        this.shareWord = shareWord;
    }

    /**
     * 获取 fileOriginOnLocal
     * 
     * @return 返回 fileOriginOnLocal
     */
    public String getFileOriginOnLocal() {
        return fileOriginOnLocal;
    }

    /**
     * 设置 fileOriginOnLocal
     * 
     * @param fileOriginOnLocal 对 fileOriginOnLocal 进行赋值
     */
    public void setFileOriginOnLocal(String fileOriginOnLocal) {
        this.fileOriginOnLocal = fileOriginOnLocal;
    }

    /**
     * 获取 shootingMode
     * 
     * @return 返回 shootingMode
     */
    public String getShootingMode() {
        return shootingMode;
    }

    /**
     * 设置 shootingMode
     * 
     * @param shootingMode 对 shootingMode 进行赋值
     */
    public void setShootingMode(String shootingMode) {
        this.shootingMode = shootingMode;
    }

    /**
     * 获取 shootingDateTime
     * 
     * @return 返回 shootingDateTime
     */
    public String getShootingDateTime() {
        return shootingDateTime;
    }

    /**
     * 设置 shootingDateTime
     * 
     * @param shootingDateTime 对 shootingDateTime 进行赋值
     */
    public void setShootingDateTime(String shootingDateTime) {
        this.shootingDateTime = shootingDateTime;
    }

    /**
     * 获取 contentType
     * 
     * @return 返回 contentType
     */
    public int getContentType() {
        return contentType;
    }

    /**
     * 设置 contentType
     * 
     * @param contentType 对 contentType 进行赋值
     */
    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /**
     * 获取 contentSize
     * 
     * @return 返回 contentSize
     */
    public String getContentSize() {
        return contentSize;
    }

    /**
     * 设置 contentSize
     * 
     * @param contentSize 对 contentSize 进行赋值
     */
    public void setContentSize(String contentSize) {
        this.contentSize = contentSize;
    }

    /**
     * 获取 uploadStatus
     * 
     * @return 返回 uploadStatus
     */
    public String getUploadStatus() {
        return uploadStatus;
    }

    /**
     * 设置 uploadStatus
     * 
     * @param uploadStatus 对 uploadStatus 进行赋值
     */
    public void setUploadStatus(String uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /**
     * 获取 uploadDateTime
     * 
     * @return 返回 uploadDateTime
     */
    public String getUploadDateTime() {
        return uploadDateTime;
    }

    /**
     * 设置 uploadDateTime
     * 
     * @param uploadDateTime 对 uploadDateTime 进行赋值
     */
    public void setUploadDateTime(String uploadDateTime) {
        this.uploadDateTime = uploadDateTime;
    }
    

}
