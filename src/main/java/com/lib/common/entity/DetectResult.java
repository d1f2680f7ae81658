/*
 * Generic result wrapper. It holds a response code, its description, a comparison score, and two
 * payloads of the same type T for face and ID-card data. Only the exact code string "0" counts as
 * success.
 */
package com.lib.common.entity;

public class DetectResult<T> {
    private String code;/*返回码*/
    private String description;/*返回码解释*/
    private double compare_score;/*图片对比服务对比结果*/
    private T face;  /*人脸信息*/
    private T idcard; /*身份信息*/

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getCompare_score() {
        return compare_score;
    }

    public void setCompare_score(double compare_score) {
        this.compare_score = compare_score;
    }

    public T getFace() {
        return face;
    }

    public void setFace(T face) {
        this.face = face;
    }

    public T getIdcard() {
        return idcard;
    }

    public void setIdcard(T idcard) {
        this.idcard = idcard;
    }

    /**
     * The constant comes first in the equals call, so a null code returns false rather than
     * throwing. Values such as "00" or " 0" also count as failure.
     */
    public boolean isSuccessful(){
        return "0".equals(code);
    }
}
