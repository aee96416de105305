package com.ralteto.HjzLsd.Global;

import com.lorsalin.framelibs.Global.Other.BaseWebAPI;

/**
 * Endpoint paths relative to the server base. Several, such as common, photoShare and
 * delPhotoWall, share one handler, and the action parameter picks the operation.
 */
public class HttpWebAPI extends BaseWebAPI {
    /**
     * 共用接口
     */
    public String common = "/action/common.ashx";

    /**
     * 修改密码
     */
    public String commonChange = "/action/common.ashx?action=changePassword";

    /**
     * 获取推送信息
     */
    public String pushMessage = "/api/message/";
    /*
    * 获取默认信息
    */
    public String studentDefault = "/api/student/";
    /*
     * 我的照片墙，获取照片墙中已发布的照片信息
     */
    public String myPhotoWall = "/api/account/myPhotoWall.html";

    /*
     * 获取照片墙详情
     */
    public String photoWallDetail = "/api/account/photoWallDetail.html";
    /**
     * 分享照片
     */
    public String photoShare = "/action/common.ashx";
    /*
     * 访客分享照片
     */
    public String photoShareNOA = "/action/common.ashx?action=sharePhotoWall";
    /*
     * 获取班级信息，获取当前用户的班级信息列表。
     */
    public String className = "/api/student/class.html";

    /*
     * 获取班级数据信息
     */
    public String classData = "/api/student/list.html";

    /*
     * 获取分享对象
     */
    public String shareTarget = "/api/student/shareTarget.html";


    /*
     * 获取照片墙内容
     */
    public String gcContent = "/api/photoWall/default.html";

    /*
     * 共享照片墙
     */
    public String shareToChild = "/api/student/sharePhotoWall.html";

    /*
     * 获取权限功能列表
     */
    public String myfunction = "/api/account/function.html";

    /*
     * 删除我的照片墙
     */
    public String delPhotoWall = "/action/common.ashx";

    /*
     * 删除照片墙记录
     */
    public String delGroupId = "/api/photoWall/delete.html";

    /*
     * 获取学校默认数据
     */
    public String schoolDefault = "/api/school/default.html";


}
