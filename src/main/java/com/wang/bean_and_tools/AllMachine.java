/*
 * Holds a mutable list of MachineBean records, starting as an empty ArrayList, which callers read
 * or replace as a whole.
 */
package com.wang.bean_and_tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储所有机械信息的实体类
 */
public class AllMachine {

    private List<MachineBean> allMachine = new ArrayList<MachineBean>();

    public List<MachineBean> getAllMachine() {
        return allMachine;
    }

    public void setAllMachine(List<MachineBean> allMachine) {
        this.allMachine = allMachine;
    }
}
