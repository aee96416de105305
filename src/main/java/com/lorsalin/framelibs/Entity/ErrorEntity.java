/*
 * Holds one error report as plain strings: device and system details, free memory and storage,
 * network usage, user identifiers, app and module versions, and the error text. Every field starts
 * null and is set and read only through its getter and setter pair. No value is parsed, validated
 * or converted here.
 */
package com.lorsalin.framelibs.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public class ErrorEntity extends AbstractBaseEntity {

	/**
	 * Any string is accepted; the 0 and 1 platform codes in the note are a convention and are not
	 * checked here.
	 */
	private String OS; // 平台（0：IOS，1：Android）

	private String OSVer; // 系统版本

	private String dvid; // 设备Id

	private String phoneModel; // 手机型号

	private String freeMem; // 可用内存

	private String freeSDcard; // 可用SD

	/**
	 * Free text, so the sender decides the time format.
	 */
	private String dateTime; // 请求时间

	/**
	 * Both usage fields pack upload and download figures into one string, in a format set by the
	 * caller.
	 */
	private String wifiUsed; // 网络（wifi，上行下行）

	private String mobileUsed; // 网络（mobile，上行下行）

	private String uid; // uid

	private String rid; // rid

	/**
	 * The version code is kept as text, so ordering releases requires parsing it to a number
	 * first.
	 */
	private String VerCode; // 版本号
	private String VerName; // 版本名字

	private String modulesVer; // 模块版本

	private String applicationsVer; // 应用软件版本

	private String noticeMsgVer; // 消息推送版本

	/**
	 * The error message or trace text, stored exactly as given.
	 */
	private String errLog; // 错误信息

	public String getOS() {
		return OS;
	}

	public void setOS(String OS) {
		this.OS = OS;
	}

	public String getOSVer() {
		return OSVer;
	}

	public void setOSVer(String OSVer) {
		this.OSVer = OSVer;
	}

	public String getDvid() {
		return dvid;
	}

	public void setDvid(String dvid) {
		this.dvid = dvid;
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public String getFreeMem() {
		return freeMem;
	}

	public void setFreeMem(String freeMem) {
		this.freeMem = freeMem;
	}

	public String getFreeSDcard() {
		return freeSDcard;
	}

	public void setFreeSDcard(String freeSDcard) {
		this.freeSDcard = freeSDcard;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getWifiUsed() {
		return wifiUsed;
	}

	public void setWifiUsed(String wifiUsed) {
		this.wifiUsed = wifiUsed;
	}

	public String getMobileUsed() {
		return mobileUsed;
	}

	public void setMobileUsed(String mobileUsed) {
		this.mobileUsed = mobileUsed;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getVerCode() {
		return VerCode;
	}

	public void setVerCode(String verCode) {
		VerCode = verCode;
	}

	public String getVerName() {
		return VerName;
	}

	public void setVerName(String verName) {
		VerName = verName;
	}

	public String getModulesVer() {
		return modulesVer;
	}

	public void setModulesVer(String modulesVer) {
		this.modulesVer = modulesVer;
	}

	public String getApplicationsVer() {
		return applicationsVer;
	}

	public void setApplicationsVer(String applicationsVer) {
		this.applicationsVer = applicationsVer;
	}

	public String getNoticeMsgVer() {
		return noticeMsgVer;
	}

	public void setNoticeMsgVer(String noticeMsgVer) {
		this.noticeMsgVer = noticeMsgVer;
	}

	public String getErrLog() {
		return errLog;
	}

	public void setErrLog(String errLog) {
		this.errLog = errLog;
	}

}
