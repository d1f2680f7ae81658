/*
 * Holds the data for a request that adds or edits a member. Every field is a nullable reference
 * with a plain getter and setter. Nothing is validated, derived or defaulted here, so the object
 * carries exactly what callers set, and any field left unset stays null.
 */
package com.lib.common.entity;

/**
 * 添加/修改实有人员的请求内容（以 info 提交）
 */
public class AddMemberRequst {

    private String name;
    private String phone;
    /**
     * Both codes are kept as raw strings, and this class does not check them against any code
     * table.
     */
    private String relationCode;
    private String authCode;
    /**
     * identityCardNum through sex hold identity card details as plain text, and no format for
     * birthday or validDate is enforced here.
     */
    private String identityCardNum;
    private String address;
    private String birthday;
    private String issueOrg;
    private String validDate;
    private String nation;
    private String sex;
    /**
     * ownerUuid and familyMemberUuid are separate fields, and nothing here relates one to the
     * other.
     */
    private String ownerUuid;
    private String familyMemberUuid;
    /**
     * The three image fields hold ids rather than image bytes or Base64 text.
     */
    private String faceImageId;
    private String identityFrontImageId;
    private String identityBackImageId;
    /**
     * Boxed Long lets the validity times stay null when unset, instead of defaulting to 0 as a
     * primitive long would. Nothing here keeps them consistent with the validDate text.
     */
    private Long validityStartTime;
    private Long validityEndTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRelationCode() {
        return relationCode;
    }

    public void setRelationCode(String relationCode) {
        this.relationCode = relationCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getIdentityCardNum() {
        return identityCardNum;
    }

    public void setIdentityCardNum(String identityCardNum) {
        this.identityCardNum = identityCardNum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIssueOrg() {
        return issueOrg;
    }

    public void setIssueOrg(String issueOrg) {
        this.issueOrg = issueOrg;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getOwnerUuid() {
        return ownerUuid;
    }

    public void setOwnerUuid(String ownerUuid) {
        this.ownerUuid = ownerUuid;
    }

    public String getFamilyMemberUuid() {
        return familyMemberUuid;
    }

    public void setFamilyMemberUuid(String familyMemberUuid) {
        this.familyMemberUuid = familyMemberUuid;
    }

    public String getFaceImageId() {
        return faceImageId;
    }

    public void setFaceImageId(String faceImageId) {
        this.faceImageId = faceImageId;
    }

    public String getIdentityFrontImageId() {
        return identityFrontImageId;
    }

    public void setIdentityFrontImageId(String identityFrontImageId) {
        this.identityFrontImageId = identityFrontImageId;
    }

    public String getIdentityBackImageId() {
        return identityBackImageId;
    }

    public void setIdentityBackImageId(String identityBackImageId) {
        this.identityBackImageId = identityBackImageId;
    }

    /**
     * The getters return the boxed value, and unboxing a null start or end time into a primitive
     * long throws NullPointerException.
     */
    public Long getValidityStartTime() {
        return validityStartTime;
    }

    public void setValidityStartTime(Long validityStartTime) {
        this.validityStartTime = validityStartTime;
    }

    public Long getValidityEndTime() {
        return validityEndTime;
    }

    public void setValidityEndTime(Long validityEndTime) {
        this.validityEndTime = validityEndTime;
    }
}
