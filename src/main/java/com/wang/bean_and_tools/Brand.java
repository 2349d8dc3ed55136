/*
 * Parcelable brand record. pp_id is the key MyResourceAdapter matches against MachineBean.getPp_id
 * to show a brand name; GuideActivity fills it from each reply element's id and pp_name fields.
 */
package com.wang.bean_and_tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 品牌实体类
 */
public class Brand implements Parcelable {
    /**
     * Field order must match writeToParcel: pp_id first, then name.
     */
    public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel source) {
            Brand brand = new Brand();
            brand.setPp_id(source.readInt());
            brand.setName(source.readString());
            return brand;
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };
    private int pp_id;
    private String name;

    public int getPp_id() {
        return pp_id;
    }

    public void setPp_id(int pp_id) {
        this.pp_id = pp_id;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pp_id);
        dest.writeString(name);
    }
}
