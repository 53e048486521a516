package com.dralatia;

import java.util.ArrayList;

/**
 * A group of the More screen's list: its title and its recently viewed hotels.
 */
public class MenuPOJO {

    private String name;
    private ArrayList<RecentlyViewPojo> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null until setList is called.
     */
    public ArrayList<RecentlyViewPojo> getList() {
        return list;
    }

    public void setList(ArrayList<RecentlyViewPojo> list) {
        this.list = list;
    }
}
