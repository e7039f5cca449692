/*
 * Gathers a request's query string, method, remote user and address, headers, parameters and
 * attributes for the request job's JSON, each field under its own name.
 */
package com.draderen.admin.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestBean {
    private String queryString;
    private String method;
    private String remoteUser;
    private String remoteAddress;
    /**
     * A header name added twice keeps only its last value.
     */
    private Map<String, String> headers = new LinkedHashMap<>();
    /**
     * A list, not a map, so entries stay in the order added and a repeated parameter name can
     * appear more than once.
     */
    private List<AttributesBean> parameters = new ArrayList<>();
    private List<AttributesBean> attributes = new ArrayList<>();

    public void addAttribute(String name, String className, String value) {
        attributes.add(new AttributesBean(name, className, value));
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addParameter(String name, String className, String value) {
        parameters.add(new AttributesBean(name, className, value));
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRemoteUser(String remoteUser) {
        this.remoteUser = remoteUser;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }
}
