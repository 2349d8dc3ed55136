/*
 * Parcelable district record with an id and a name, so it can travel in Intents and inside a City.
 */
package com.wang.bean_and_tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 区县实体类
 */
public class Area implements Parcelable {
    /**
     * Reads the id first and then the name, the same order writeToParcel writes them; changing one
     * order without the other would mix up the fields.
     */
    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel source) {
            Area area = new Area();
            area.setId(source.readInt());
            area.setName(source.readString());
            return area;
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
        dest.writeInt(id);
        dest.writeString(name);
    }
}
