/*
 * A name that sorts in String order; compareTo throws NullPointerException when either name is
 * null.
 */
package com.draderen.admin.bean;

public class NameBean implements Comparable<NameBean> {
    private String name;

    public NameBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(NameBean other) {
        return name.compareTo(other.name);
    }
}
