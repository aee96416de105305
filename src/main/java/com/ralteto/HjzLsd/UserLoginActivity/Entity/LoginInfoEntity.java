/*
 * Holds the signed-in user's record. Most fields are only read here; only the mobile number and
 * nickname can be changed through this class.
 */
package com.ralteto.HjzLsd.UserLoginActivity.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 登录用户信息实体类；字段就是表 LoginUser 的列，所以不能增加或改名
 */
public class LoginInfoEntity extends AbstractBaseEntity {

    private String uid;             //用户id
    private String authCode;        //自动登录码
    private String username;        //用户名
    /**
     * email has no getter or setter in this class.
     */
    private String email;
    private String mobilenumber;    //手机号码
    private String userType;        //用户类型
    private String schoolShortName; //学校简称
    /**
     * photo and openID, like email, have no accessors here.
     */
    private String photo;           //头像
    private String nickname;        //昵称
    private String openID;          //开放登录的openid
    private String sid;             //学校id

    public String getUid() {
        return uid;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getUsername() {
        return username;
    }

    /**
     * No getter pairs with this setter, so nothing in this class reads the number back.
     */
    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }

    public String getUserType() {
        return userType;
    }

    public String getSchoolShortName() {
        return schoolShortName;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * nickname is the only field here with both a getter and a setter.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSid() {
        return sid;
    }
}
