/*
 * Describes the current HTTP request as JSON: request attributes, the query string, method, remote
 * user and address, headers and parameters are copied into a RequestBean and serialized with HTML
 * escaping disabled. Attribute values are URL-decoded as UTF-8, with the raw text kept when
 * decoding fails, while headers and parameters are stored as the container returns them.
 */
package com.draderen.admin.biz.impl;

import com.draderen.admin.bean.RequestBean;
import com.google.common.base.Charsets;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RequestBiz {
	protected static final Logger LOGGER = Logger.getLogger(RequestBiz.class.getName());
	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	public String getRequestInfo(HttpServletRequest request) {

		RequestBean requestBean = new RequestBean();

		// Load variables from HttpServletRequest
		Enumeration<String> attributeNamesList = request.getAttributeNames();
		while (attributeNamesList.hasMoreElements()) {
			String name = attributeNamesList.nextElement();
			Object attribute = request.getAttribute(name);
			String className = attribute.getClass().getName();
			if (request.getAttribute(name) != null) {
				try {
					// A malformed escape such as %zz throws IllegalArgumentException, which is
					// caught below so the raw toString value is stored with its class name.
					String attributeDecoded = URLDecoder.decode(attribute.toString(), Charsets.UTF_8.name());
					if (attributeDecoded != null) {
						requestBean.addAttribute(name, className, attributeDecoded);
					}
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					LOGGER.warning(e.getMessage());
					requestBean.addAttribute(name, className, attribute.toString());
				}
			}
		}

		// The query string is kept exactly as sent, with no decoding, unlike the attribute values.
		requestBean.setQueryString(request.getQueryString());

		requestBean.setMethod(request.getMethod());

		requestBean.setRemoteUser(request.getRemoteUser());

		requestBean.setRemoteAddress(request.getRemoteAddr());

		Enumeration<String> headerNamesList = request.getHeaderNames();
		while (headerNamesList.hasMoreElements()) {
			String name = headerNamesList.nextElement();
			// getHeader returns only the first value of a header that repeats.
			String header = request.getHeader(name);
			if (header != null) {
				requestBean.addHeader(name, header);
			}
		}

		Enumeration<String> parameterNamesList = request.getParameterNames();
		while (parameterNamesList.hasMoreElements()) {
			String name = parameterNamesList.nextElement();
			// getParameter returns only the first value of a repeated parameter, so ?a=1&a=2
			// records 1; the recorded class name is that of the value, java.lang.String.
			String parameter = request.getParameter(name);
			String className = parameter.getClass().getName();
			if (parameter != null) {
				requestBean.addParameter(name, className, parameter);
			}
		}

		return gson.toJson(requestBean);
	}
}
