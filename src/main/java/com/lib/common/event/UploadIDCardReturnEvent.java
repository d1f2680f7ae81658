/*
 * Carries the ID-card number, holder name and front and back image ids returned after an ID card
 * upload. It is Parcelable, so it can be passed in an Intent or Bundle. writeToParcel and the
 * Parcel constructor must use the same field order: front id, back id, name, number.
 */
package com.lib.common.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 上传身份证后返回的相关信息
 */
public class UploadIDCardReturnEvent implements Parcelable {
    /**
     * The parameter order (frontId, backId, name, no) differs from the field declaration order.
     * frontId and backId fill the image id fields, and no fills idcard_num.
     */
    public UploadIDCardReturnEvent(String frontId, String backId, String name, String no) {
        this.identity_front_image_id = frontId;
        this.identity_back_image_id = backId;
        this.name = name;
        this.idcard_num = no;
    }

    private String idcard_num;
    private String identity_front_image_id;
    private String identity_back_image_id;
    private String name;

    public String getIdcard_num() {
        return idcard_num;
    }

    /**
     * Despite the parameter name idcode_num, the value is stored in idcard_num.
     */
    public void setIdcard_num(String idcode_num) {
        this.idcard_num = idcode_num;
    }

    public String getIdentity_front_image_id() {
        return identity_front_image_id;
    }

    public void setIdentity_front_image_id(String identity_front_image_id) {
        this.identity_front_image_id = identity_front_image_id;
    }

    public String getIdentity_back_image_id() {
        return identity_back_image_id;
    }

    public void setIdentity_back_image_id(String identity_back_image_id) {
        this.identity_back_image_id = identity_back_image_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the parcel layout. Swapping two writes without making the same change in
     * the Parcel constructor would put values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identity_front_image_id);
        dest.writeString(this.identity_back_image_id);
        dest.writeString(this.name);
        dest.writeString(this.idcard_num);
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them. CREATOR is the only caller.
     */
    protected UploadIDCardReturnEvent(Parcel in) {
        this.identity_front_image_id = in.readString();
        this.identity_back_image_id = in.readString();
        this.name = in.readString();
        this.idcard_num = in.readString();
    }

    /**
     * Required by the Parcelable contract. The framework calls createFromParcel to rebuild an
     * instance and newArray to build typed arrays.
     */
    public static final Creator<UploadIDCardReturnEvent> CREATOR = new Creator<UploadIDCardReturnEvent>() {
        @Override
        public UploadIDCardReturnEvent createFromParcel(Parcel source) {
            return new UploadIDCardReturnEvent(source);
        }

        @Override
        public UploadIDCardReturnEvent[] newArray(int size) {
            return new UploadIDCardReturnEvent[size];
        }
    };
}
