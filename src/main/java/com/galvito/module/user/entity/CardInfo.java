/*
 * Ten string fields with getters only and no setters or constructor. Being Serializable with only
 * String fields lets it travel whole inside an intent extra.
 */
package com.galvito.module.user.entity;

import java.io.Serializable;

/**
 * 身份证信息（/api-pre/user/getIdCardInfo 返回），作为 "idcardInfo" 传给 IDCardUploadActivity
 */
public class CardInfo implements Serializable {
    private String name;
    private String identity_card_num; //身份证号
    private String sex;
    private String birthday;
    private String address;
    private String regist_institution; //签发机关
    private String valid_start_date; //有效期开始
    private String valid_end_date; //有效期结束
    /**
     * Only ids are held as text; no image data is kept here.
     */
    private String identity_front_image_id; //证件正面id
    private String identity_back_image_id; //证件反面id

    public String getName() {
        return name;
    }

    public String getIdentity_card_num() {
        return identity_card_num;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getRegist_institution() {
        return regist_institution;
    }

    public String getValid_start_date() {
        return valid_start_date;
    }

    public String getValid_end_date() {
        return valid_end_date;
    }

    public String getIdentity_front_image_id() {
        return identity_front_image_id;
    }

    public String getIdentity_back_image_id() {
        return identity_back_image_id;
    }
}
