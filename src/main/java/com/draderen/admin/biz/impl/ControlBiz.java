/*
 * Handles admin control requests: controlOperations reads op and routes to property
 * administration, decryption of an encrypted code, or a listing of properties. It returns a JSON
 * string, or null when op is missing or unknown. Property administration and decryption first ask
 * App Engine's UserService whether the signed-in user is an admin. Saves and deletes go through
 * PropertiesHelper and then evict the memcache entry of the same name.
 */
package com.draderen.admin.biz.impl;

import com.draderen.admin.bean.PropertiesBean;
import com.draderen.admin.helper.PropertiesHelper;
import com.draderen.biz.impl.PropertyBiz;
import com.draderen.utils.CryptUtil;
import com.draderen.utils.MemcacheUtil;
import com.google.appengine.api.users.UserService;
import com.google.appengine.api.users.UserServiceFactory;
import com.google.common.base.Charsets;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ControlBiz {

	private static final Logger LOGGER = Logger.getLogger(ControlBiz.class.getName());
	private static final Gson gson = new Gson();

	public String controlOperations(HttpServletRequest request) {
		String result = null;
		String operation = request.getParameter("op");
		if (operation != null) {
			// Operation names match case-insensitively; adminProperties takes its option from
			// action, the property name from key and the new value from data.
			if ("adminProperties".equalsIgnoreCase(operation)) {
				String action = request.getParameter("action");
				String name = request.getParameter("key");
				String value = request.getParameter("data");
				result = adminProperties(action, name, value);
			} else if ("decrypt".equalsIgnoreCase(operation)) {
				String code = request.getParameter("code");
				result = decryptCode(code);
			} else if ("getProperties".equalsIgnoreCase(operation)) {
				result = getProperties();
			}
		}
		return result;
	}

	public String getProperties() {
		PropertiesBean propertiesBean = new PropertiesBean();
		// The map from PropertyBiz.getPropertiesFromDS becomes editableProperties,
		// PropertyBiz.getAllProperties fills allProperties, and both are serialized together.
		propertiesBean.setEditableProperties(PropertyBiz.getPropertiesFromDS());
		propertiesBean.setAllProperties(PropertyBiz.getAllProperties());
		return gson.toJson(propertiesBean);
	}

	public String adminProperties(String option, String name, String value) {

		Map<String, String> data = null;

		UserService userService = UserServiceFactory.getUserService();
		// A non-admin user, or an option other than save, get or delete, leaves data null, which
		// Gson writes as the text null.
		if (userService.isUserAdmin()) {

			if ("save".equalsIgnoreCase(option)) {
				data = save(name, value);
			} else if ("get".equalsIgnoreCase(option)) {
				data = new HashMap<>();
				// get answers a one-entry map from the requested name to its value, e.g.
				// {"color":"blue"}; delete uses the same shape with the helper's result.
				data.put(name, get(name));
			} else if ("delete".equalsIgnoreCase(option)) {
				data = new HashMap<>();
				data.put(name, delete(name));
			}
		} else {
			LOGGER.info("Current user [" + userService.getCurrentUser().getEmail() + "] is NOT an fga.admin user");
		}

		return gson.toJson(data);
	}

	/**
	 * Decrypts the passed code that has been previously encrypted using the UUID
	 * that belongs to the current fga.admin application
	 * 
	 * @param code
	 *            The code to be decrypted
	 * @return The result of decrypting the passed code
	 */
	public String decryptCode(String code) {
		String result;
		UserService userService = UserServiceFactory.getUserService();

		if (userService.isUserAdmin()) {

			// Log the received code, truncated when long
			if (code != null && code.length() > 200) {
				// A 500-character code logs its first 200 characters followed by ...
				LOGGER.info("Code: " + code.substring(0, 200) + "...");
			} else {
				LOGGER.info("Code: " + code);
			}

			String decryptedCode = null;

			try {
				CryptUtil cryptUtil = new CryptUtil("00000000-0000-0000-0000-000000000000");
				// Decryption and URL encoding share one try block, so a failure in either leaves
				// decryptedCode null, and the reply then reports KO with the message null.
				decryptedCode = cryptUtil.decrypt(code);
				// URL encoding percent-escapes quotes and backslashes in the plain text, which
				// keeps the hand-built JSON string below well formed.
				decryptedCode = URLEncoder.encode(decryptedCode, Charsets.UTF_8.name());

			} catch (Exception e) {
				LOGGER.log(Level.WARNING, e.getMessage(), e);
			}

			result = "{\"status\":\"" + (decryptedCode != null ? "OK" : "KO") + "\",\"message\":\"" + decryptedCode + "\"}";
		} else {
			LOGGER.info("Current user " + userService.getCurrentUser().getEmail() + " is NOT an fga.admin user");
			// The refusal puts the current user's email inside the JSON message as well as in the
			// log.
			result = "{\"status\":\"KO\",\"message\":\"Current user " + userService.getCurrentUser().getEmail()
					+ " is NOT an fga.admin user\"}";
		}

		return result;
	}

	private Map<String, String> save(String name, String value) {
		Map<String, String> result = null;
		try {
			result = PropertiesHelper.saveData(name, value);
			// The cache entry is evicted only after the save returns; if the save throws, both
			// steps are skipped and null is returned.
			MemcacheUtil.removeCache(name);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
		return result;
	}

	private String get(String name) {
		return PropertiesHelper.getData(name);
	}

	private String delete(String name) {
		String result = null;
		try {
			result = PropertiesHelper.deleteData(name);
			// As with save, the memcache entry is removed only after the delete succeeds, and a
			// failure returns null.
			MemcacheUtil.removeCache(name);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
		return result;
	}
}
