/*
 * Door entry data (id, door name, community name and online flag) that can be passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor must stay in step: fields
 * are written and read in the same order, three strings then one int.
 */
package com.galvito.app_baselib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 门禁信息
 */
public class DoorInfo implements Parcelable {

    private String doorId;
    private String doorName;
    private String communityName;
    /**
     * 0 离线，1 在线
     */
    private int onlineOfflineStatus;

    public String getDoorId() {
        return doorId;
    }

    public String getDoorName() {
        return doorName;
    }

    public String getCommunityName() {
        return communityName;
    }

    public int getOnlineOfflineStatus() {
        return onlineOfflineStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.doorId);
        dest.writeString(this.doorName);
        dest.writeString(this.communityName);
        dest.writeInt(this.onlineOfflineStatus);
    }

    public DoorInfo() {
    }

    /**
     * Reads must mirror writeToParcel exactly. Swapping two readString calls would put the door
     * name into doorId without any error.
     */
    protected DoorInfo(Parcel in) {
        this.doorId = in.readString();
        this.doorName = in.readString();
        this.communityName = in.readString();
        this.onlineOfflineStatus = in.readInt();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances.
     */
    public static final Creator<DoorInfo> CREATOR = new Creator<DoorInfo>() {
        @Override
        public DoorInfo createFromParcel(Parcel source) {
            return new DoorInfo(source);
        }

        @Override
        public DoorInfo[] newArray(int size) {
            return new DoorInfo[size];
        }
    };
}
