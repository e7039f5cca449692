/*
 * getAllProperties lays the stored values over the file's, and getValue reads one key through
 * memcache before trying the datastore and then the file. putValue and deleteKey write only the
 * datastore and never touch memcache. A value that getValue has cached is therefore still returned
 * after a change, until that memcache key is removed, as MemcacheUtil.removeCache does.
 */
package com.draderen.biz.impl;

import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.EntityNotFoundException;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.Query;
import com.google.appengine.api.memcache.MemcacheService;
import com.google.appengine.api.memcache.MemcacheServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The application's properties: those of application.properties, and the editable ones stored in
 * the datastore (one entity of kind Property a property, keyed by its name), which stand over them.
 */
public class PropertyBiz {

	private static final String KIND = "Property";
	private static final String VALUE = "value";
	private static final String FILE = "/application.properties";

	private static final DatastoreService datastoreService = DatastoreServiceFactory.getDatastoreService();
	private static final MemcacheService memcacheService = MemcacheServiceFactory.getMemcacheService();

	public static Map<String, String> getPropertiesFromDS() {
		Map<String, String> properties = new TreeMap<>();
		// A TreeMap keeps the names sorted; an entity without a value property maps to null.
		for (Entity entity : datastoreService.prepare(new Query(KIND)).asIterable()) {
			properties.put(entity.getKey().getName(), (String) entity.getProperty(VALUE));
		}
		return properties;
	}

	public static Map<String, String> getAllProperties() {
		Map<String, String> properties = new TreeMap<>();
		for (Map.Entry<Object, Object> entry : getFileProperties().entrySet()) {
			properties.put((String) entry.getKey(), (String) entry.getValue());
		}
		// This runs after the file copy so that a stored value replaces the file's: file a=1 and
		// stored a=2 give a=2.
		properties.putAll(getPropertiesFromDS());
		return properties;
	}

	/**
	 * The stored value, else the file's; read through memcache.
	 */
	public String getValue(String key) {
		String value = (String) memcacheService.get(key);
		if (value == null) {
			try {
				// An entity that exists but has no value property yields null here and does not
				// fall back to the file.
				value = (String) datastoreService.get(KeyFactory.createKey(KIND, key)).getProperty(VALUE);
			} catch (EntityNotFoundException e) {
				value = getFileProperties().getProperty(key);
			}
			// Null is never cached, so a key found nowhere goes to the datastore again on each
			// call.
			if (value != null) {
				memcacheService.put(key, value);
			}
		}
		return value;
	}

	public void putValue(String key, String value) {
		// A new entity under the same key overwrites the stored one whole.
		Entity entity = new Entity(KIND, key);
		entity.setProperty(VALUE, value);
		datastoreService.put(entity);
	}

	public void deleteKey(String key) {
		datastoreService.delete(KeyFactory.createKey(KIND, key));
	}

	private static Properties getFileProperties() {
		Properties properties = new Properties();
		// The file is read again on every call; an IOException becomes an IllegalStateException.
		try (InputStream in = PropertyBiz.class.getResourceAsStream(FILE)) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(FILE + " can not be read", e);
		}
		return properties;
	}
}
