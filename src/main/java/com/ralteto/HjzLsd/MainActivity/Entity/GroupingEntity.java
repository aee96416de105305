package com.ralteto.HjzLsd.MainActivity.Entity;

import java.util.List;

/**
 * 按分享日期分组：一个分享日期和这一天的 MyPhotoWall 记录（本地组成，不存储也不解析）
 */
public class GroupingEntity {

    private String shareDate;       //分享日期 yyyy-MM-dd
    private String shareDateTime;   //分享时间 yyyy-MM-dd HH:mm:ss
    private String uid;             //登录用户id
    /**
     * May be null when the query of that date gives no rows.
     */
    private List<MyPhotoWallEntity> myPhotoEntities;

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

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<MyPhotoWallEntity> getMyPhotoEntities() {
        return myPhotoEntities;
    }

    /**
     * Keeps the list given, not a copy; null is allowed and means that date had no rows.
     */
    public void setMyPhotoEntities(List<MyPhotoWallEntity> myPhotoEntities) {
        this.myPhotoEntities = myPhotoEntities;
    }
}
