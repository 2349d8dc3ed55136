/*
 * Profile of the logged-in user; MyResourceAdapter sends id as the uid parameter when it deletes a
 * machine.
 */
package com.wang.bean_and_tools;

/**
 * 用户个人资料实体类
 */
public class PersonalDataBean {
    private long id;
    private String phone_number;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
}
