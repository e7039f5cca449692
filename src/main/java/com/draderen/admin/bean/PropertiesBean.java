/*
 * Carries two string-to-string maps, editable properties and all properties, as one object that
 * ControlBiz serializes to JSON.
 */
package com.draderen.admin.bean;

import java.util.HashMap;
import java.util.Map;

public class PropertiesBean {
    /**
     * Both maps start empty, so a fresh bean serializes as two empty objects; the setters keep the
     * caller's map itself, without copying it.
     */
    private Map<String, String> editableProperties = new HashMap<>();
    private Map<String, String> allProperties = new HashMap<>();

    public Map<String, String> getEditableProperties() {
        return editableProperties;
    }

    public void setEditableProperties(Map<String, String> editableProperties) {
        this.editableProperties = editableProperties;
    }

    public Map<String, String> getAllProperties() {
        return allProperties;
    }

    public void setAllProperties(Map<String, String> allProperties) {
        this.allProperties = allProperties;
    }
}
