/*
 * Carries one child's record as plain String fields with getters and setters and no validation or
 * conversion. No field has an initializer, so every getter returns null until its setter is
 * called. StudentAdapter reads the name, class name, photo and childInfoID from it and passes the
 * whole object to ChildMainActivity as an intent extra.
 */
package com.ralteto.HjzLsd.MainActivity.Entity;

import com.lorsalin.framelibs.Global.AbstractClass.AbstractBaseEntity;

public class ChildEntity extends AbstractBaseEntity
{
    /**
     * Passed on its own as the "childInfoID" intent extra when a row is tapped, alongside the full
     * entity.
     */
    private String childInfoID;
    private String inYear;
    private String childName;
    private String childSex;
    /**
     * Stored as text with no format enforced, and currentAge is a separate field rather than being
     * computed from it.
     */
    private String birthDateTime;
    /**
     * currentGrade and currentClass are kept apart from classId and className; StudentAdapter
     * displays className, not currentClass.
     */
    private String currentGrade;
    private String currentClass;

    private String classTeacherName;
    private String classTeacherMobile;
    private String currentAge;
    private String currentProvince;
    private String currentCity;
    private String currentCounties;
    private String childNickName;
    /**
     * StudentAdapter treats a value that Global.isEmpty accepts as "no photo" and shows the
     * placeholder. Any other value is turned into a URL by MyApplication.InitUrl.
     */
    private String childPhoto;
    private String parentName;
    private String parentMobile;
    /**
     * The two ID-card fields are set independently; neither is derived from the other.
     */
    private String iDCardNumber;
    private String iDCard4w;
    private String studyPlaceNumber;

    /**
     * These four fields, like the rest, are stored exactly as set.
     */
    private String ksh;
    private String zkzNumber;
    private String focusCode;
    private String registerDateTime;

    private String schoolId;
    private String schoolName;
    private String classId;
    /**
     * Displayed in the row's class label; it must be non-null at bind time because the adapter
     * calls toString() on it.
     */
    private String className;
    private String isFlag;

    /**
     * Setters accept any value, including null, and do not check the values against one another.
     */
    public String getParentMobile() {
        return parentMobile;
    }

    public void setParentMobile(String parentMobile) {
        this.parentMobile = parentMobile;
    }

    public String getChildInfoID() {
        return childInfoID;
    }

    public void setChildInfoID(String childInfoID) {
        this.childInfoID = childInfoID;
    }

    public String getInYear() {
        return inYear;
    }

    public void setInYear(String inYear) {
        this.inYear = inYear;
    }

    /**
     * StudentAdapter calls toString() on this result, so a row bound while the name is still null
     * throws NullPointerException.
     */
    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getChildSex() {
        return childSex;
    }

    public void setChildSex(String childSex) {
        this.childSex = childSex;
    }

    public String getBirthDateTime() {
        return birthDateTime;
    }

    public void setBirthDateTime(String birthDateTime) {
        this.birthDateTime = birthDateTime;
    }

    public String getCurrentGrade() {
        return currentGrade;
    }

    public void setCurrentGrade(String currentGrade) {
        this.currentGrade = currentGrade;
    }

    public String getCurrentClass() {
        return currentClass;
    }

    public void setCurrentClass(String currentClass) {
        this.currentClass = currentClass;
    }

    public String getClassTeacherName() {
        return classTeacherName;
    }

    public void setClassTeacherName(String classTeacherName) {
        this.classTeacherName = classTeacherName;
    }

    public String getClassTeacherMobile() {
        return classTeacherMobile;
    }

    public void setClassTeacherMobile(String classTeacherMobile) {
        this.classTeacherMobile = classTeacherMobile;
    }

    public String getCurrentAge() {
        return currentAge;
    }

    public void setCurrentAge(String currentAge) {
        this.currentAge = currentAge;
    }

    public String getCurrentProvince() {
        return currentProvince;
    }

    public void setCurrentProvince(String currentProvince) {
        this.currentProvince = currentProvince;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public String getCurrentCounties() {
        return currentCounties;
    }

    public void setCurrentCounties(String currentCounties) {
        this.currentCounties = currentCounties;
    }

    public String getChildNickName() {
        return childNickName;
    }

    public void setChildNickName(String childNickName) {
        this.childNickName = childNickName;
    }

    public String getChildPhoto() {
        return childPhoto;
    }

    public void setChildPhoto(String childPhoto) {
        this.childPhoto = childPhoto;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    /**
     * Accessor names keep the field's lowercase "i", so the getter is getiDCardNumber rather than
     * getIdCardNumber.
     */
    public String getiDCardNumber() {
        return iDCardNumber;
    }

    public void setiDCardNumber(String iDCardNumber) {
        this.iDCardNumber = iDCardNumber;
    }

    public String getiDCard4w() {
        return iDCard4w;
    }

    public void setiDCard4w(String iDCard4w) {
        this.iDCard4w = iDCard4w;
    }

    public String getStudyPlaceNumber() {
        return studyPlaceNumber;
    }

    public void setStudyPlaceNumber(String studyPlaceNumber) {
        this.studyPlaceNumber = studyPlaceNumber;
    }

    public String getKsh() {
        return ksh;
    }

    public void setKsh(String ksh) {
        this.ksh = ksh;
    }

    public String getZkzNumber() {
        return zkzNumber;
    }

    public void setZkzNumber(String zkzNumber) {
        this.zkzNumber = zkzNumber;
    }

    public String getFocusCode() {
        return focusCode;
    }

    public void setFocusCode(String focusCode) {
        this.focusCode = focusCode;
    }

    public String getRegisterDateTime() {
        return registerDateTime;
    }

    public void setRegisterDateTime(String registerDateTime) {
        this.registerDateTime = registerDateTime;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * Returns null until set, as every accessor in this class does.
     */
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getIsFlag() {
        return isFlag;
    }

    public void setIsFlag(String isFlag) {
        this.isFlag = isFlag;
    }
}
