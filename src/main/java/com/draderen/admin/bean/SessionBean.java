/*
 * Holds a session's id, times and attributes for the session job's JSON. The times and the
 * inactive interval are kept as ready-made strings, and addAttribute appends in call order with no
 * check for repeated names.
 */
package com.draderen.admin.bean;

import java.util.ArrayList;
import java.util.List;

public class SessionBean {
    private String id;
    private String creationTime;
    private String lastAccessTime;
    private String maxInactiveInterval;
    private List<AttributesBean> attributes = new ArrayList<>();

    public void addAttribute(String name, String className, String value) {
        attributes.add(new AttributesBean(name, className, value));
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public void setLastAccessTime(String lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public void setMaxInactiveInterval(String maxInactiveInterval) {
        this.maxInactiveInterval = maxInactiveInterval;
    }
}
