/*
 * Holds a user's profile, identity-card data and record counts as plain string properties, each
 * exposed through a getter and setter with no validation or conversion. No constructor is
 * declared, so the implicit one leaves all 22 fields null until set, and toString prints every one
 * of them.
 */
package com.galvito.app_baselib.entity;

public class UserInfoEntity {
    /**
     * Birthday and sex are strings with no format check; birthday holds whatever text the setter
     * received.
     */
    private String birthday;
    private String email;

    //人脸
    private String face_image_id;
    /**
     * Counts such as this, tenant_menbers_number and msg_count are kept as strings, so callers
     * parse them before arithmetic and must handle null or non-numeric text themselves.
     */
    private String family_members_number; //家庭成员数量
    private String tenant_menbers_number; //租客数量
    private String owner_auth_menbers_number;
    private String head_pic;
    /**
     * Unlike the other fields this one is public, so it can be read or written directly as well as
     * through its accessors.
     */
    public String identity_back_image_id;
    private String identity_front_image_id;
    private String msg_count; //消息数量
    private String name;
    private String nickname;
    private String openid;
    private String phone;
    private String relation_code;
    private String sex;
    private String unionid;
    private String visit_record_count; //开门记录数量

    private String address;//身份证地址

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Reads validDate, which is declared further down; field order matters in Java only for
     * initializers, not for methods.
     */
    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getRegist_institution() {
        return regist_institution;
    }

    public void setRegist_institution(String regist_institution) {
        this.regist_institution = regist_institution;
    }

    /**
     * Declared after the accessors that use them; each starts null and its setter stores whatever
     * reference it is given.
     */
    private String identity_card_num;//识别号码
    private String validDate;//身份证有效期
    private String regist_institution;//签发机构

    public String getIdentity_card_num() {
        return identity_card_num;
    }

    public void setIdentity_card_num(String identity_card_num) {
        this.identity_card_num = identity_card_num;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFace_image_id() {
        return face_image_id;
    }

    public void setFace_image_id(String face_image_id) {
        this.face_image_id = face_image_id;
    }

    public String getFamily_members_number() {
        return family_members_number;
    }

    public void setFamily_members_number(String family_members_number) {
        this.family_members_number = family_members_number;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    /**
     * Returns the public field, so a direct write to it is seen here too.
     */
    public String getIdentity_back_image_id() {
        return identity_back_image_id;
    }

    public void setIdentity_back_image_id(String identity_back_image_id) {
        this.identity_back_image_id = identity_back_image_id;
    }

    public String getIdentity_front_image_id() {
        return identity_front_image_id;
    }

    public void setIdentity_front_image_id(String identity_front_image_id) {
        this.identity_front_image_id = identity_front_image_id;
    }

    public String getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(String msg_count) {
        this.msg_count = msg_count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Stored as given; this class does not read or write the phone persisted by UserConfig.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRelation_code() {
        return relation_code;
    }

    public void setRelation_code(String relation_code) {
        this.relation_code = relation_code;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    /**
     * Returns the count string unchanged; e.g. a stored "12" stays "12", and an unset count
     * returns null rather than "0".
     */
    public String getVisit_record_count() {
        return visit_record_count;
    }

    public void setVisit_record_count(String visit_record_count) {
        this.visit_record_count = visit_record_count;
    }

    public String getTenant_menbers_number() {
        return tenant_menbers_number;
    }

    public void setTenant_menbers_number(String tenant_menbers_number) {
        this.tenant_menbers_number = tenant_menbers_number;
    }

    public String getOwner_auth_menbers_number() {
        return owner_auth_menbers_number;
    }

    public void setOwner_auth_menbers_number(String owner_auth_menbers_number) {
        this.owner_auth_menbers_number = owner_auth_menbers_number;
    }

    /**
     * Lists every field in declaration order except that identity_card_num comes last; each value
     * sits in single quotes, and a null field prints as 'null' because string concatenation turns
     * null into "null".
     */
    @Override public String toString() {
        return "UserInfoEntity{" + "birthday='" + birthday + '\'' + ", email='" + email + '\''
                + ", face_image_id='" + face_image_id + '\'' + ", family_members_number='"
                + family_members_number + '\'' + ", tenant_menbers_number='"
                + tenant_menbers_number + '\'' + ", owner_auth_menbers_number='"
                + owner_auth_menbers_number + '\'' + ", head_pic='" + head_pic + '\''
                + ", identity_back_image_id='" + identity_back_image_id + '\''
                + ", identity_front_image_id='" + identity_front_image_id + '\''
                + ", msg_count='" + msg_count + '\'' + ", name='" + name + '\'' + ", nickname='"
                + nickname + '\'' + ", openid='" + openid + '\'' + ", phone='" + phone + '\''
                + ", relation_code='" + relation_code + '\'' + ", sex='" + sex + '\''
                + ", unionid='" + unionid + '\'' + ", visit_record_count='" + visit_record_count
                + '\'' + ", address='" + address + '\'' + ", validDate='" + validDate + '\''
                + ", regist_institution='" + regist_institution + '\'' + ", identity_card_num='"
                + identity_card_num + '\'' + '}';
    }
}
