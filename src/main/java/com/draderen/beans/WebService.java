package com.draderen.beans;

import java.util.List;

/**
 * A JAX-RS service class: its @Path, the regexp that its path gives, and its methods by verb.
 */
public class WebService {
    private String className;
    private String path;
    private String regexp;
    private List<MethodWs> get;
    private List<MethodWs> post;
    private List<MethodWs> put;
    private List<MethodWs> delete;

    public void setClassName(String className) {
        this.className = className;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRegexp() {
        return regexp;
    }

    public void setRegexp(String regexp) {
        this.regexp = regexp;
    }

    public void setGet(List<MethodWs> get) {
        this.get = get;
    }

    public void setPost(List<MethodWs> post) {
        this.post = post;
    }

    public void setPut(List<MethodWs> put) {
        this.put = put;
    }

    public void setDelete(List<MethodWs> delete) {
        this.delete = delete;
    }

    /**
     * One method of the service: its name, its own @Path and the full regexp it answers.
     */
    public static class MethodWs {
        private String name;
        private String path;
        private String regexp;

        public void setName(String name) {
            this.name = name;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setRegexp(String regexp) {
            this.regexp = regexp;
        }
    }
}
