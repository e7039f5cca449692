/*
 * Collects a servlet context's name, version numbers, real path and server info, plus its
 * attributes and init parameters, for the context job's JSON. AdminServletTest reads serverInfo,
 * attributes and initParameters back under these field names.
 */
package com.draderen.admin.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContextBean {
    private String name;
    private String majorVersion;
    private String minorVersion;
    private String realPath;
    private String serverInfo;
    private List<AttributesBean> attributes = new ArrayList<>();
    /**
     * Insertion order is kept, and adding a name that is already there replaces its value in
     * place.
     */
    private Map<String, String> initParameters = new LinkedHashMap<>();

    /**
     * The className argument is stored as the attribute's type.
     */
    public void addAttribute(String name, String className, String value) {
        attributes.add(new AttributesBean(name, className, value));
    }

    public void addInitParameter(String name, String value) {
        initParameters.put(name, value);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMajorVersion(String majorVersion) {
        this.majorVersion = majorVersion;
    }

    public void setMinorVersion(String minorVersion) {
        this.minorVersion = minorVersion;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public void setServerInfo(String serverInfo) {
        this.serverInfo = serverInfo;
    }
}
