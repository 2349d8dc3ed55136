/*
 * Extends the machine type record with a list of ChildMachineType entries. It parcels type_id,
 * pid, type_name and then the list, and restores them in that same order.
 */
package com.wang.bean_and_tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 父类机型实体类，包含其子类机型列表
 */
public class SuperMachineType extends MachineType {
    public static final Parcelable.Creator<SuperMachineType> CREATOR = new Parcelable.Creator<SuperMachineType>() {
        @Override
        public SuperMachineType createFromParcel(Parcel source) {
            SuperMachineType superMachineType = new SuperMachineType();
            superMachineType.setType_id(source.readInt());
            superMachineType.setPid(source.readInt());
            superMachineType.setType_name(source.readString());
            // Parcel.readList appends into an existing list, so a fresh one must be in place
            // before reading.
            superMachineType.list = new ArrayList<ChildMachineType>();
            // Each element is rebuilt through ChildMachineType.CREATOR, which is found using this
            // class loader.
            source.readList(superMachineType.list, ChildMachineType.class.getClassLoader());
            return superMachineType;
        }

        @Override
        public SuperMachineType[] newArray(int size) {
            return new SuperMachineType[size];
        }
    };
    public List<ChildMachineType> list;

    public SuperMachineType() {
        list = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getType_id());
        dest.writeInt(getPid());
        dest.writeString(getType_name());
        // writeList stores each child as a Parcelable value, which calls its writeToParcel. It
        // must stay last to match the read order in CREATOR.
        dest.writeList(list);
    }
}
