/*
 * Carries the values the app gets at launch: four t/f flags, the server time, a version string, an
 * address and a maintenance value. All are kept as raw strings behind getter and setter pairs,
 * with no conversion or checks.
 */
package com.ralteto.HjzLsd.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public class LaunchEntity extends AbstractBaseEntity {

    /**
     * The flags hold the text t or f rather than booleans, so callers must compare strings. Every
     * field stays null until its setter runs.
     */
    private String news;       //指通知消息,t,f.t:指有最新通知消息，此时显示即时通知信息。f:指无最新通知
    private String scoreline;  //指成绩查询,t,f.t:指表示成绩为最新阶段成绩，此时显示即时成绩信息。f:指无最新阶段成绩
    private String queer;      //指疑答解惑,t,f.t:指表示有最新几条咨询的答案
    private String isOpenBookinMobile;    //指预约上课是否开放,t,f。载入页：指预约上课模块是否开放，f指不开放，t指开放
    private String serverTime;         //服务器当前时间
    private String ver;                //版本
    private String url;                //网络地址
    private String stay;                //是否维护


    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public String getScoreline() {
        return scoreline;
    }

    public void setScoreline(String scoreline) {
        this.scoreline = scoreline;
    }

    public String getQueer() {
        return queer;
    }

    public void setQueer(String queer) {
        this.queer = queer;
    }

    public String getIsOpenBookinMobile() {
        return isOpenBookinMobile;
    }

    public void setIsOpenBookinMobile(String isOpenBookinMobile) {
        this.isOpenBookinMobile = isOpenBookinMobile;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStay() {
        return stay;
    }

    public void setStay(String stay) {
        this.stay = stay;
    }
}
