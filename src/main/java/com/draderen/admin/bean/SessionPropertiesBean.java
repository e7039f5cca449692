/*
 * Carries the state of one datastore page into its JSON. It holds the namespaces, kinds and
 * property names to choose from, the page sizes and value types on offer, the chosen namespace and
 * kind, the paging settings, and the page of entities found. Fields left null, such as entities
 * when no kind is given, are missing from the JSON, as DatastoreJobsTest checks.
 */
package com.draderen.admin.bean;

import java.util.List;

public class SessionPropertiesBean {
    private List<NameBean> namespaces;
    private String namespace;
    private List<NameBean> kinds;
    private List<NameValueBean> pageSizes;
    private List<NameValueBean> typesList;
    private String kind;
    private List<NameBean> properties;
    private int offset;
    private int pageSize;
    private boolean count;
    private List<EntityBean> entities;
    /**
     * An Integer rather than an int, so it can stay null and be left out.
     */
    private Integer entityCount;

    public void setNamespaces(List<NameBean> namespaces) {
        this.namespaces = namespaces;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setKinds(List<NameBean> kinds) {
        this.kinds = kinds;
    }

    public void setPageSizes(List<NameValueBean> pageSizes) {
        this.pageSizes = pageSizes;
    }

    public void setTypesList(List<NameValueBean> typesList) {
        this.typesList = typesList;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setProperties(List<NameBean> properties) {
        this.properties = properties;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCount(boolean count) {
        this.count = count;
    }

    public void setEntities(List<EntityBean> entities) {
        this.entities = entities;
    }

    public void setEntityCount(Integer entityCount) {
        this.entityCount = entityCount;
    }
}
