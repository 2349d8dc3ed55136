/*
 * Plain holder for one machine listing. MyResourceAdapter reads id, logo, name, usetime, address,
 * time, pp_id, type_id and isRentOut to draw a row, and its rentData sets isRentOut after the
 * server accepts a change; uid and model have only setters here.
 */
package com.wang.bean_and_tools;

/**
 * 机械信息实体类
 */
public class MachineBean {
    private long id;
    private long uid;
    private String logo;
    private String name;
    private String model;
    private String usetime;
    private String address;
    private String time;
    /**
     * Matched against Brand.getPp_id to find the brand name shown in the listing.
     */
    private int pp_id;
    /**
     * Matched against MachineType.getType_id to find the type name.
     */
    private int type_id;
    /**
     * 1 means rented out; the adapter treats every other value as not rented.
     */
    private int isRentOut;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getUsetime() {
        return usetime;
    }

    public void setUsetime(String usetime) {
        this.usetime = usetime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getPp_id() {
        return pp_id;
    }

    public void setPp_id(int pp_id) {
        this.pp_id = pp_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getIsRentOut() {
        return isRentOut;
    }

    public void setIsRentOut(int isRentOut) {
        this.isRentOut = isRentOut;
    }
}
