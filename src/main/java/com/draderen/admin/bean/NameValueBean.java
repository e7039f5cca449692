/*
 * A name with its value, as one pair in an option list.
 */
package com.draderen.admin.bean;

public class NameValueBean {
    private String name;
    private String value;

    public NameValueBean(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
