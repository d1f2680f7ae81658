/*
 * Carries the result of ID-card recognition and face matching between screens as a Parcelable,
 * with two nested Parcelables for the recognition result and the card fields. Each level writes
 * its fields to a Parcel in one fixed order, and its Parcel constructor, called through its
 * CREATOR, reads them back in that same order; nested objects are written with writeParcelable and
 * read with the nested class's loader. Getters for nested objects create an empty instance on
 * first call, so callers can chain into them without null checks.
 */
package com.galvito.app_baselib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RecognizeResultInfo implements Parcelable {

    private String result;
    private IdCardResult idCardResult; //身份证识别结果
    private String flag;
    private String image_base64;
    private String idCardPicPath; // 用于保存本地身份证图片信息（正、反面结合）
    private String back_image_id;

    //人脸比对成功之后提交身份证识别的返回值object_id
    private String front_image_id; //提交给后台的关键字段

    private String face_image_id;

    /**
     * Lazy creation stores the new object, so new
     * RecognizeResultInfo().getIdCardResult().getIdCard().setName(n) fills both nested levels and
     * a later writeToParcel writes them; if never touched, null is written and read back, and this
     * getter creates an empty one again.
     */
    public IdCardResult getIdCardResult() {
        if (idCardResult == null) {
            idCardResult = new IdCardResult();
        }
        return idCardResult;
    }

    public void setIdCardResult(IdCardResult idCardResult) {
        this.idCardResult = idCardResult;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getFlag() {
        return flag;
    }

    public String getBack_image_id() {
        return back_image_id;
    }

    public String getFace_image_id() {
        return face_image_id;
    }

    public void setFace_image_id(String face_image_id) {
        this.face_image_id = face_image_id;
    }

    public void setBack_image_id(String back_image_id) {
        this.back_image_id = back_image_id;
    }

    public String getFront_image_id() {
        return front_image_id;
    }

    public void setFront_image_id(String front_image_id) {
        this.front_image_id = front_image_id;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getImage_base64() {
        return image_base64;
    }

    public void setImage_base64(String image_base64) {
        this.image_base64 = image_base64;
    }

    public String getIdCardPicPath() {
        return idCardPicPath;
    }

    public void setIdCardPicPath(String idCardPicPath) {
        this.idCardPicPath = idCardPicPath;
    }

    /**
     * Declared explicitly because the Parcel constructor would otherwise remove Java's implicit
     * no-arg one; every field starts null.
     */
    public RecognizeResultInfo() {
    }

    /**
     * Returns 0 because no field holds a file descriptor, only strings and a nested Parcelable.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * The write order (flag, image_base64, idCardPicPath, result, idCardResult, then the back,
     * front and face ids) differs from the field order and must match the reading constructor
     * exactly; adding a field means inserting it at the same position in both.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.flag);
        dest.writeString(this.image_base64);
        dest.writeString(this.idCardPicPath);
        dest.writeString(this.result);
        // writeParcelable records the object's class name before its data, or a null marker when
        // idCardResult was never created.
        dest.writeParcelable(this.idCardResult, flags);
        dest.writeString(this.back_image_id);
        dest.writeString(this.front_image_id);
        dest.writeString(this.face_image_id);
    }

    protected RecognizeResultInfo(Parcel in) {
        this.flag = in.readString();
        this.image_base64 = in.readString();
        this.idCardPicPath = in.readString();
        this.result = in.readString();
        // Passing the nested class's own loader lets readParcelable resolve the class name written
        // above; a null marker yields null.
        this.idCardResult = in.readParcelable(IdCardResult.class.getClassLoader());
        this.back_image_id = in.readString();
        this.front_image_id = in.readString();
        this.face_image_id = in.readString();
    }

    /**
     * Used by the platform to rebuild instances, e.g. when reading one from an Intent extra;
     * newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<RecognizeResultInfo> CREATOR = new Parcelable.Creator<RecognizeResultInfo>() {
        @Override public RecognizeResultInfo createFromParcel(Parcel source) {
            return new RecognizeResultInfo(source);
        }

        @Override public RecognizeResultInfo[] newArray(int size) {
            return new RecognizeResultInfo[size];
        }
    };

    /**
     * Pairs an int code, 0 until set, and a description with the parsed card fields.
     */
    public static class IdCardResult implements Parcelable {
        private int code;
        private String description;
        private IdCardBean idCard;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Same lazy pattern as getIdCardResult: the first call stores a blank IdCardBean whose
         * fields are all null.
         */
        public IdCardBean getIdCard() {
            if (idCard == null) {
                idCard = new IdCardBean();
            }
            return idCard;
        }

        public void setIdCard(IdCardBean idCard) {
            this.idCard = idCard;
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * Order is code, description, card; the Parcel constructor reads the int before the
         * string, so swapping either side shifts every later value.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.code);
            dest.writeString(this.description);
            dest.writeParcelable(this.idCard, flags);
        }

        /**
         * Needed beside the Parcel constructor for the same reason as the outer no-arg
         * constructor; getIdCardResult relies on it.
         */
        public IdCardResult() {
        }

        protected IdCardResult(Parcel in) {
            this.code = in.readInt();
            this.description = in.readString();
            this.idCard = in.readParcelable(IdCardBean.class.getClassLoader());
        }

        public static final Parcelable.Creator<IdCardResult> CREATOR = new Parcelable.Creator<IdCardResult>() {
            @Override public IdCardResult createFromParcel(Parcel source) {
                return new IdCardResult(source);
            }

            @Override public IdCardResult[] newArray(int size) {
                return new IdCardResult[size];
            }
        };

    }

    //身份证信息结果封装
    public static class IdCardBean implements Parcelable {
        /**
         * valid_date : 国徽面
         * issue_org : 国徽面
         * back_name : 返回上传图片的名字，唯一识别
         * front_name : 返回上传图片的名字，唯一识别
         * reliability : 人像面
         */

        private String idcode;
        private String address;
        private String sex;
        private String nation;
        private String birthday;
        private String name;
        private String valid_date;
        private String issue_org;
        private String reliability;
        private String back_name;
        private String front_name;

        public String getIdcode() {
            return idcode;
        }

        public void setIdcode(String idcode) {
            this.idcode = idcode;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getNation() {
            return nation;
        }

        public void setNation(String nation) {
            this.nation = nation;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValid_date() {
            return valid_date;
        }

        public void setValid_date(String valid_date) {
            this.valid_date = valid_date;
        }

        public String getIssue_org() {
            return issue_org;
        }

        public void setIssue_org(String issue_org) {
            this.issue_org = issue_org;
        }

        public String getReliability() {
            return reliability;
        }

        public void setReliability(String reliability) {
            this.reliability = reliability;
        }

        public String getBack_name() {
            return back_name;
        }

        public void setBack_name(String back_name) {
            this.back_name = back_name;
        }

        public String getFront_name() {
            return front_name;
        }

        public void setFront_name(String front_name) {
            this.front_name = front_name;
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * All eleven fields are Strings written with writeString, which also accepts null, so a
         * partly filled card parcels without checks.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.idcode);
            dest.writeString(this.address);
            dest.writeString(this.sex);
            dest.writeString(this.nation);
            dest.writeString(this.birthday);
            dest.writeString(this.name);
            dest.writeString(this.valid_date);
            dest.writeString(this.issue_org);
            dest.writeString(this.reliability);
            dest.writeString(this.back_name);
            dest.writeString(this.front_name);
        }

        /**
         * Explicit no-arg constructor, required because the Parcel constructor exists; getIdCard
         * calls it to make a blank card.
         */
        public IdCardBean() {
        }

        /**
         * Reads eleven strings in the exact order writeToParcel wrote them, idcode first and
         * front_name last; a null written by writeString comes back as null.
         */
        protected IdCardBean(Parcel in) {
            this.idcode = in.readString();
            this.address = in.readString();
            this.sex = in.readString();
            this.nation = in.readString();
            this.birthday = in.readString();
            this.name = in.readString();
            this.valid_date = in.readString();
            this.issue_org = in.readString();
            this.reliability = in.readString();
            this.back_name = in.readString();
            this.front_name = in.readString();
        }

        /**
         * Serves the outer objects' readParcelable calls, which pass this class's loader, to
         * rebuild the card.
         */
        public static final Parcelable.Creator<IdCardBean> CREATOR = new Parcelable.Creator<IdCardBean>() {
            @Override public IdCardBean createFromParcel(Parcel source) {
                return new IdCardBean(source);
            }

            @Override public IdCardBean[] newArray(int size) {
                return new IdCardBean[size];
            }
        };
    }
}
