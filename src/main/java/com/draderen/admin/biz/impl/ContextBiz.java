/*
 * Collects the servlet context's attributes, init parameters, name, version, root real path and
 * server info into a ContextBean and returns it as JSON. Attribute values, taken through toString,
 * and init parameters are URL-decoded as UTF-8, and the raw text is kept when decoding fails. Gson
 * is built with HTML escaping disabled, so characters such as < and & appear literally in the
 * JSON.
 */
package com.draderen.admin.biz.impl;

import com.draderen.admin.bean.ContextBean;
import com.google.common.base.Charsets;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

public class ContextBiz {
    protected static final Logger LOGGER = Logger.getLogger(ContextBiz.class.getName());
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public String getContextInfo(ServletContext context) {
        ContextBean contextBean = new ContextBean();
        Enumeration<String> attributeNameList = context.getAttributeNames();
        while (attributeNameList.hasMoreElements()) {
            String name = attributeNameList.nextElement();
            Object attribute = context.getAttribute(name);
            String className = attribute.getClass().getName();
            if (attribute != null) {
                try {
                    // URLDecoder turns + into a space and %XX escapes into UTF-8 bytes, so a+b%20c
                    // becomes a b c; a malformed escape such as %zz throws
                    // IllegalArgumentException, and the catch below stores the undecoded string
                    // instead.
                    String attributeDecoded = URLDecoder.decode(attribute.toString(), Charsets.UTF_8.name());
                    if (attributeDecoded != null) {
                        contextBean.addAttribute(name, className, attributeDecoded);
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    LOGGER.warning(e.getMessage());
                    // The class name is still recorded on this fallback path, so every attribute
                    // keeps its type whether or not it decoded.
                    contextBean.addAttribute(name, className, attribute.toString());
                }
            }
        }

        // Init parameters follow the same decode-or-fallback rule but carry no class name, since
        // they are always strings.
        Enumeration<String> initParameterNameList = context.getInitParameterNames();
        while (initParameterNameList.hasMoreElements()) {
            String name = initParameterNameList.nextElement();
            String initParameter = context.getInitParameter(name);
            if (initParameter != null) {
                try {
                    String initParameterDecoded = URLDecoder.decode(initParameter, Charsets.UTF_8.name());
                    if (initParameterDecoded != null) {
                        contextBean.addInitParameter(name, initParameterDecoded);
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    LOGGER.warning(e.getMessage());
                    contextBean.addInitParameter(name, initParameter);
                }
            }
        }

        contextBean.setName(context.getServletContextName());
        // The version numbers are stored as strings, e.g. major 3 and minor 1 become "3" and "1".
        contextBean.setMajorVersion(String.valueOf(context.getMajorVersion()));
        contextBean.setMinorVersion(String.valueOf(context.getMinorVersion()));

        // Maps the context root "/" to a filesystem path as reported by the container.
        contextBean.setRealPath(context.getRealPath("/"));

        contextBean.setServerInfo(context.getServerInfo());

        return gson.toJson(contextBean);
    }
}
