package com.ralteto.HjzLsd.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

import java.util.List;

/**
 * 展览墙实体类：一条展览墙内容，images 里的每一项也是一个 GcEntity（一张图片、一段视频或一段声音）。
 * The fields are the columns of table gcContentData and the JSON keys of the server, so a field
 * must not be renamed or added.
 */
public class GcEntity extends AbstractBaseEntity {

    private String id;                  //图片或内容id
    private String pid;                 //所属展览墙id
    private String sid;                 //学校id
    private String uid;                 //发布人id
    private String name;                //发布人名称
    private String fileOriginOnServer;  //服务器上的原文件
    private String fileThumbOnServer;   //服务器上的缩略图
    private String fileOriginOnLocal;   //本地原文件
    private String shootingMode;
    private String shootingDateTime;
    /**
     * 1 图片，2 视频，3 声音
     */
    private int contentType;
    private String contentSize;
    private String uploadStatus;
    private String uploadDateTime;
    private int shareStatus;
    private int shareMode;
    private String shareDateTime;       //分享时间 yyyy-MM-dd HH:mm:ss
    private String shareWord;           //分享的文字
    private String shareRemark;
    private int contentStatus;
    private int photoCounts;
    private List<GcEntity> images;      //这条展览墙的图片
    private String msg;

    /**
     * No setters: the fields are written only when filled from table gcContentData or from the
     * server's JSON.
     */
    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public String getFileOriginOnServer() {
        return fileOriginOnServer;
    }

    public String getFileThumbOnServer() {
        return fileThumbOnServer;
    }

    public String getFileOriginOnLocal() {
        return fileOriginOnLocal;
    }

    /**
     * Decides whether an item is shown as picture, video or sound; other values match none of the
     * three.
     */
    public int getContentType() {
        return contentType;
    }

    public String getShareDateTime() {
        return shareDateTime;
    }

    public String getShareWord() {
        return shareWord;
    }

    /**
     * Returns the list itself, not a copy; null when no images were filled in.
     */
    public List<GcEntity> getImages() {
        return images;
    }
}
