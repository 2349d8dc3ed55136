/*
 * Fields shared by all machine types. GuideActivity builds SuperMachineType entries whose pid is 0
 * and ChildMachineType entries whose pid is their parent's type_id; the subclasses supply the
 * Parcelable methods.
 */
package com.wang.bean_and_tools;

import android.os.Parcelable;

/**
 * 机型实体类，父类机型和子类机型的共同部分
 */
public abstract class MachineType implements Parcelable {
    private int type_id;
    private int pid;
    private String type_name;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
