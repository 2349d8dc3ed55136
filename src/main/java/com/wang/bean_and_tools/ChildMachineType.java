/*
 * Makes the machine type record Parcelable by writing type_id, pid and type_name in that order,
 * and by reading them back in the same order into a new instance.
 */
package com.wang.bean_and_tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 子类机型实体类
 */
public class ChildMachineType extends MachineType {
    public static final Parcelable.Creator<ChildMachineType> CREATOR = new Parcelable.Creator<ChildMachineType>() {
        @Override
        public ChildMachineType createFromParcel(Parcel source) {
            ChildMachineType childMachineType = new ChildMachineType();
            childMachineType.setType_id(source.readInt());
            childMachineType.setPid(source.readInt());
            childMachineType.setType_name(source.readString());
            return childMachineType;
        }

        @Override
        public ChildMachineType[] newArray(int size) {
            return new ChildMachineType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this write order the same as the read order in CREATOR, or each field would be
        // restored with another field's value.
        dest.writeInt(getType_id());
        dest.writeInt(getPid());
        dest.writeString(getType_name());
    }
}
