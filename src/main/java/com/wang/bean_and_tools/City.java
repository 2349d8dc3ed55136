/*
 * Parcelable prefecture-level city with its list of Area districts; a Province holds a list of
 * these, and parcelling a Province writes each City together with its areas.
 */
package com.wang.bean_and_tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 地级市实体类，包含其区县列表
 */
public class City implements Parcelable {
    public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            City city = new City();
            city.setId(source.readInt());
            city.setName(source.readString());
            // readList appends into the list the field initializer already created, using Area's
            // class loader to find the CREATOR for each element.
            source.readList(city.areas, Area.class.getClassLoader());
            return city;
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
    private int id;
    private String name;
    /**
     * Starts empty so getAreas never returns null; callers add districts to this same list.
     */
    private List<Area> areas = new ArrayList<Area>();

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

    public List<Area> getAreas() {
        return areas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeList(areas);
    }
}
