package com.draderen.admin.bean;

public class AttributesBean {
    private String name;
    private String value;
    private String type;
    // Left null, and so out of the JSON, for attributes that are not datastore properties.
    private Boolean indexed;

    public AttributesBean() {
    }

    public AttributesBean(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }
}
