package com.draderen.admin.biz.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * SystemBiz class operator System management.
 *
 */
public class SystemBiz {

    private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Returns a string representation of the system properties.
     */
    public String getSystemInfo() {

        Properties systemProperties = System.getProperties();

        SortedMap<?, ?> sortedSystemProperties = new TreeMap<Object, Object>(systemProperties);

        return gson.toJson(sortedSystemProperties);
    }

}
