/*
 * One datastore entity as a page shows it: its id, its key and its attributes by property name.
 */
package com.draderen.admin.bean;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityBean {
    private String id;
    private String key;
    /**
     * Putting a name again replaces the attribute but keeps its place.
     */
    private Map<String, AttributesBean> attributes = new LinkedHashMap<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void put(AttributesBean attribute) {
        attributes.put(attribute.getName(), attribute);
    }
}
