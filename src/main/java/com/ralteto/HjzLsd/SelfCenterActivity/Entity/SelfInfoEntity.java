/*
 * Holds the user's profile fields as strings, and every field starts as empty text. Every field
 * except username has a getter and a setter. username has a getter only, so no code in this class
 * ever sets it. The object is passed between the profile screen and the edit screens.
 */
package com.ralteto.HjzLsd.SelfCenterActivity.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

/**
 * 个人资料实体类；在个人资料和修改页面之间通过 Intent 传递
 * Strings start as empty text, because the edit screens call equals on them.
 */
public class SelfInfoEntity extends AbstractBaseEntity {

    private String photo = "";          //头像
    private String username = "";       //用户名
    private String mobilenumber = "";   //手机号码
    private String nickName = "";       //昵称
    private String provinceName = "";   //省
    private String cityName = "";       //市
    private String countiesName = "";   //县

    public String getPhoto() {
        return photo;
    }

    /**
     * Each setter stores whatever it is given, including null, and null would replace the
     * empty-text default that the class comment relies on.
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUsername() {
        return username;
    }

    public String getMobilenumber() {
        // Empty text and not null until it is set, so on a new object getMobilenumber().equals("")
        // is true.
        return mobilenumber;
    }

    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountiesName() {
        return countiesName;
    }

    public void setCountiesName(String countiesName) {
        this.countiesName = countiesName;
    }
}
