/*
 * Reads, saves and deletes string properties through a shared PropertyBiz, logging each key and
 * value it handles.
 */
package com.draderen.admin.helper;

import com.draderen.biz.impl.PropertyBiz;

import java.util.Map;
import java.util.logging.Logger;

public class PropertiesHelper {

	protected static final Logger LOGGER = Logger.getLogger(PropertiesHelper.class.getName());

	private static final PropertyBiz propertyBiz = new PropertyBiz();

	/**
	 * Any exception from the lookup is logged and turned into a null result.
	 */
	public static String getData(String key) {
		String value = null;
		LOGGER.info("Key: " + key);
		try {
			value = propertyBiz.getValue(key);
		} catch (Exception e) {
			LOGGER.warning("No value for key [" + key + "] found");
		}
		return value;
	}

	/**
	 * Returns the whole property map as read after the write, not just the saved entry.
	 */
	public static Map<String, String> saveData(String key, String value) {
		LOGGER.info("Key: " + key);
		LOGGER.info("Value: " + value);

		propertyBiz.putValue(key, value);

		return PropertyBiz.getAllProperties();
	}

	public static String deleteData(String key) {
		LOGGER.info("Key: " + key);
		// Reads the value before deleting so the caller gets the removed value, or null if none
		// was found.
		String value = getData(key);
		propertyBiz.deleteKey(key);
		LOGGER.info("Value: " + value);
		return value;
	}


}
