/*
 * Carries one pushed message as strings. Only the id, the text and the creation time can be read,
 * and only the creation time can be changed.
 */
package com.ralteto.HjzLsd.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 推送消息实体类；字段就是表 ServiceMessage 的列
 */
public class PushMessage extends AbstractBaseEntity {

    private String id;          //消息id
    private String message;     //消息内容
    private String sound;
    private String param;
    private String module;
    /**
     * 毫秒数的字符串，消息列表用 Long.parseLong 读取
     */
    private String createDate;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * The value must be a number of milliseconds as text, for example "1500", or the list's
     * Long.parseLong fails.
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
