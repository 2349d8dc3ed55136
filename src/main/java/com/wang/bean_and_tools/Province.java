/*
 * A province with an id, a name and a list of cities, carried through a Parcel: writeToParcel
 * writes the id, the name and then the list, and CREATOR reads them back in that same order into a
 * new instance whose list starts empty.
 */
package com.wang.bean_and_tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份实体类，包含其地级市列表
 */
public class Province implements Parcelable {
    public static final Parcelable.Creator<Province> CREATOR = new Parcelable.Creator<Province>() {
        @Override
        public Province createFromParcel(Parcel source) {
            Province province = new Province();
            // The reads must follow the write order (int, string, list); swapping any two would
            // misread the parcel.
            province.setId(source.readInt());
            province.setName(source.readString());
            source.readList(province.citys, City.class.getClassLoader());
            return province;
        }

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }
    };
    private int id;
    private String name;
    private List<City> citys = new ArrayList<City>();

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

    public List<City> getCitys() {
        return citys;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeList(citys);
    }
}
