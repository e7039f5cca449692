/*
 * Serves an admin view over App Engine Datastore: datastoreOperations reads the op request
 * parameter and routes to query, property listing, new-entity form data, edit, update or delete
 * handlers, most of which answer with Gson-serialized beans. Entities become EntityBeans through
 * transform, which turns each property into a named, HTML-encoded, typed value with its index
 * flag. Property lists come either from DatastoreHelper for a whole kind or from an entity's own
 * properties through getPropertiesForEntity. The Datastore service and Gson instance are static
 * fields shared by every call, and sessionRemover separately clears stored session entities.
 */
package com.draderen.admin.biz.impl;

import com.draderen.admin.bean.AttributesBean;
import com.draderen.admin.bean.EntityBean;
import com.draderen.admin.bean.NameBean;
import com.draderen.admin.bean.SessionPropertiesBean;
import com.draderen.admin.helper.DatastoreHelper;
import com.draderen.exceptions.FGAException;
import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.EntityNotFoundException;
import com.google.appengine.api.datastore.FetchOptions;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.PreparedQuery;
import com.google.appengine.api.datastore.Query;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DatastoreBiz {
	private static final Logger LOGGER = Logger.getLogger(DatastoreBiz.class.getName());

	/**
	 * Created once when the class loads and shared by every request handler and by the static
	 * sessionRemover.
	 */
	private static final DatastoreService datastoreService = DatastoreServiceFactory.getDatastoreService();
	private static final Gson gson = new Gson();

	/**
	 * A missing or unrecognized op only logs and returns the empty string; update also returns the
	 * empty string, because its answer is a redirect back to the listing page. Any exception from
	 * a handler is logged and rethrown as FGAException carrying the same message.
	 */
	public String datastoreOperations(HttpServletRequest request, HttpServletResponse response) throws FGAException {
		String result = "";
		try {
			String operation = request.getParameter("op");
			LOGGER.info("Operation: " + operation);
			if ("query".equalsIgnoreCase(operation)) {
				result = doQuery(request);
			} else if ("get_properties".equalsIgnoreCase(operation)) {
				result = doGetProperties(request);
			} else if ("new".equalsIgnoreCase(operation)) {
				result = doNew(request);
			} else if ("edit".equalsIgnoreCase(operation)) {
				result = doEdit(request);
			} else if ("update".equalsIgnoreCase(operation)) {
				doUpdate(request);
				response.sendRedirect("/fga/admin/datastore-list.html");
			} else if ("delete".equalsIgnoreCase(operation)) {
				result = doDelete(request);
			} else {
				LOGGER.info("Operation [" + operation + "] not allowed");
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, ex.getMessage(), ex);
			throw new FGAException(ex.getMessage(), ex.getCause());
		}
		return result;
	}

	/**
	 * Queries the entities of the requested kind using the paging and filter
	 * parameters present in the request object
	 * 
	 * @param request
	 *            The http servlet request object
	 * @return The string that contains the JSON representation of the
	 *         SessionPropertiesBean
	 */
	private String doQuery(HttpServletRequest request) {
		int offset, pageSize;

		SessionPropertiesBean spb = new SessionPropertiesBean();

		String namespace = request.getParameter("namespace");
		String kind = request.getParameter("kind");

		String sOffset = request.getParameter("offset");
		try {
			// Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric
			// value, so absent paging falls back to offset 0 and page size 10.
			offset = Integer.parseInt(sOffset);
		} catch (NumberFormatException nfe) {
			offset = 0;
		}

		String sPageSize = request.getParameter("pageSize");
		try {
			pageSize = Integer.parseInt(sPageSize);
		} catch (NumberFormatException nfe) {
			pageSize = 10;
		}

		String sCount = request.getParameter("count");
		boolean count = false;
		if (sCount != null && !sCount.isEmpty()) {
			// parseBoolean yields true only for "true" in any letter case; anything else, such as
			// "yes", leaves count false.
			count = Boolean.parseBoolean(sCount);
		}

		String propertyName = request.getParameter("propertyName");
		String propertyValue = request.getParameter("propertyValue");
		String filterOperator = request.getParameter("filterOperator");

		// Dump information about current request
		LOGGER.info("Namespace: " + namespace);
		LOGGER.info("Kind: " + kind);
		LOGGER.info("Offset: " + offset);
		LOGGER.info("Page size: " + pageSize);
		LOGGER.info("Count: " + count);
		LOGGER.info("Property name: " + propertyName);
		LOGGER.info("Property value: " + propertyValue);
		LOGGER.info("Filter operator: " + filterOperator);

		List<NameBean> properties = null;
		// A null kind leaves properties null in the bean; an empty kind is still looked up here
		// but skips the query below.
		if (kind != null) {
			properties = DatastoreHelper.getProperties(kind);
		}

		// The reply always carries namespaces, kinds, page sizes and type names for the page
		// controls, even when no kind is chosen.
		spb.setNamespaces(DatastoreHelper.getNamespaces());
		spb.setNamespace(namespace);
		spb.setKinds(DatastoreHelper.getKinds());
		spb.setPageSizes(DatastoreHelper.pageSizesList);
		spb.setTypesList(DatastoreHelper.toList(DatastoreHelper.types.getTypes()));
		spb.setKind(kind);
		spb.setProperties(properties);
		spb.setOffset(offset);
		spb.setPageSize(pageSize);
		spb.setCount(count);

		// Entities are fetched only for a non-empty kind; otherwise the entity list and count keep
		// the bean's defaults.
		if (kind != null && !kind.isEmpty()) {
			Query query = new Query(kind);

			// A page size of -1 means no limit: with offset 20 and page size 10 the fetch returns
			// the 21st to 30th entities, while -1 returns every entity from the 21st on.
			FetchOptions fetchOptions = FetchOptions.Builder.withOffset(offset);
			if (pageSize != -1) {
				fetchOptions.limit(pageSize);
			}

			if (propertyName != null && !propertyName.isEmpty() && propertyValue != null && !propertyValue.isEmpty()) {
				// valueOf needs the exact enum constant name, such as EQUAL or GREATER_THAN; any
				// other text throws, and the caller receives it as FGAException. The filter value
				// is passed as the raw request string.
				Query.FilterOperator operator = Query.FilterOperator.valueOf(filterOperator);
				Query.Filter filter = new Query.FilterPredicate(propertyName, operator, propertyValue);
				query.setFilter(filter);
			}

			PreparedQuery preparedQuery = datastoreService.prepare(query);
			Iterable<Entity> entities = preparedQuery.asIterable(fetchOptions);
			// The count uses its own fetch options without the offset, so it reports every entity
			// that matches the kind and filter, not just the size of the page.
			Integer entityCount = preparedQuery.countEntities(FetchOptions.Builder.withLimit(Integer.MAX_VALUE));

			List<EntityBean> entityList = new ArrayList<>();
			for (Entity entity : entities) {
				// false makes transform list the kind's properties from DatastoreHelper, so every
				// row shows the same columns; a property an entity lacks shows with type null.
				boolean unindexedProperties = false;
				EntityBean entityBean = transform(entity, unindexedProperties);
				entityList.add(entityBean);
			}

			spb.setEntities(entityList);
			spb.setEntityCount(entityCount);
		}

		return gson.toJson(spb);
	}

	/**
	 * Retrieves the entity properties from the given kind configuration
	 * 
	 * @param request
	 *            The http servlet request object
	 * @return The string that contains the JSON representation of the list of
	 *         NameBean objects
	 */
	private String doGetProperties(HttpServletRequest request) {
		// Without a kind the reply is Gson's serialization of null, the text null.
		String kind = request.getParameter("kind");

		// Dump information about current request
		LOGGER.info("Kind: " + kind);

		List<NameBean> properties = null;
		if (kind != null) {
			properties = DatastoreHelper.getProperties(kind);
		}

		return gson.toJson(properties);
	}

	/**
	 * Returns the properties of the given kind configuration, needed to create a
	 * new entity, in a SessionPropertiesBean object
	 * 
	 * @param request
	 *            The http servlet request object
	 * @return The string that contains the JSON representation of the
	 *         SessionPropertiesBean
	 */
	private String doNew(HttpServletRequest request) {
		// Builds form data only; no entity is created or written here.
		SessionPropertiesBean spb = new SessionPropertiesBean();

		String kind = request.getParameter("kind");

		// Dump information about current request
		LOGGER.info("Kind: " + kind);

		List<NameBean> properties = null;
		if (kind != null) {
			properties = DatastoreHelper.getProperties(kind);
		}

		spb.setNamespaces(DatastoreHelper.getNamespaces());
		spb.setKinds(DatastoreHelper.getKinds());
		spb.setTypesList(DatastoreHelper.toList(DatastoreHelper.types.getTypes()));
		spb.setKind(kind);
		spb.setProperties(properties);

		return gson.toJson(spb);
	}

	/**
	 * Retrieves the entity identified by the request id and returns the
	 * properties of the entity in a SessionPropertiesBean object
	 * 
	 * @param request
	 *            The http servlet request object
	 * @return The string that contains the JSON representation of the
	 *         SessionPropertiesBean
	 */
	private String doEdit(HttpServletRequest request) {
		SessionPropertiesBean spb = new SessionPropertiesBean();

		String id = request.getParameter("id");

		// Dump information about current request
		LOGGER.info("Id: " + id);

		// The id is the string that transform produced with KeyFactory.keyToString, so it turns
		// back into the full key, including its kind and any parent.
		Key key = KeyFactory.stringToKey(id);

		List<EntityBean> entityList = new ArrayList<>();
		List<NameBean> propertiesList = null;
		try {
			Entity entity = datastoreService.get(key);
			// true makes transform use this entity's own property names, so properties missing
			// from the kind-level list still appear.
			boolean unindexedProperties = true;
			EntityBean entityBean = transform(entity, unindexedProperties);
			entityList.add(entityBean);
			propertiesList = getPropertiesForEntity(entity);
		} catch (EntityNotFoundException e) {
			// A missing entity still yields a reply: the kind comes from the key, the entity list
			// is empty and the properties are null.
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}

		spb.setProperties(propertiesList);

		spb.setKind(key.getKind());
		spb.setEntities(entityList);
		spb.setTypesList(DatastoreHelper.toList(DatastoreHelper.types.getTypes()));

		return gson.toJson(spb);
	}

	/**
	 * Update (edit) a datastore entity using the request data, creating it when
	 * it does not exist yet
	 * 
	 * @param request
	 *            The servlet request object which contains all the request
	 *            parameters and the associated values
	 */
	private void doUpdate(HttpServletRequest request) {
		String kind = request.getParameter("kind");
		String id = request.getParameter("id");
		String sKey = request.getParameter("key");
		String[] new_properties = request.getParameterValues("_new_properties");
		String[] properties_remove = request.getParameterValues("_property_remove");

		// Dump information about current request
		LOGGER.info("Kind: " + kind);
		LOGGER.info("Id: " + id);
		LOGGER.info("Key: " + sKey);

		Key key = null;
		// An encoded id wins over a key name; with only a key name, a new named key of the given
		// kind is built, e.g. kind Person with name bob. With neither, nothing is written.
		if (id != null && !id.isEmpty()) {
			key = KeyFactory.stringToKey(id);
		} else if (sKey != null && !sKey.isEmpty()) {
			key = KeyFactory.createKey(kind, sKey);
		}

		if (key != null) {
			List<NameBean> properties;

			Entity entity;
			try {
				// An existing entity supplies its current property names; a missing one takes its
				// property list from the JSON properties parameter and starts empty under the
				// chosen key.
				entity = datastoreService.get(key);
				properties = getPropertiesForEntity(entity);
			} catch (EntityNotFoundException ex) {
				LOGGER.warning("Entity not found in datastore. New entity will be created!");
				String sProperties = request.getParameter("properties");
				Type type = new TypeToken<List<NameBean>>() {
				}.getType();
				properties = gson.fromJson(sProperties, type);

				entity = new Entity(key);
			}

			if (properties != null) {
				for (NameBean property : properties) {
					String propertyName = property.getName();
					// Each property is read from three request fields named after it: for age
					// these are _age_name_value, _age_name_type and _age_name_index, and the
					// checkbox value on stores it indexed.
					String val = request.getParameter("_" + propertyName + "_name_value");
					String type = request.getParameter("_" + propertyName + "_name_type");
					Object value = DatastoreHelper.parseProperty(type, val);
					boolean indexed = "on".equalsIgnoreCase(request.getParameter("_" + propertyName + "_name_index"));

					if (indexed) {
						entity.setProperty(propertyName, value);
					} else {
						entity.setUnindexedProperty(propertyName, value);
					}
				}
			}

			// New properties use the same three-field naming and are applied after the existing
			// ones, so a name that appears in both lists ends with the new value.
			if (new_properties != null) {
				for (String property : new_properties) {
					String val = request.getParameter("_" + property + "_name_value");
					String type = request.getParameter("_" + property + "_name_type");
					Object value = DatastoreHelper.parseProperty(type, val);
					boolean indexed = "on".equalsIgnoreCase(request.getParameter("_" + property + "_name_index"));

					if (indexed) {
						entity.setProperty(property, value);
					} else {
						entity.setUnindexedProperty(property, value);
					}
				}
			}

			// Removals run last, so a property that is both edited and marked for removal is
			// absent from the saved entity.
			if (properties_remove != null) {
				for (String property : properties_remove) {
					entity.removeProperty(property);
				}
			}

			// One put writes the whole entity, replacing any stored version under the same key.
			datastoreService.put(entity);
		}
	}

	/**
	 * Delete entities from a Google App Engine Kind
	 * 
	 * @param request
	 *            The http servlet request object
	 * @return The JSON representation of the kind
	 */
	private String doDelete(HttpServletRequest request) {

		String kind = request.getParameter("kind");
		String[] ids = request.getParameterValues("id");

		LOGGER.info("Kind: " + kind);

		// The id parameter may repeat, and each listed entity is deleted in turn; each value is a
		// key name or a digit string, not the encoded id that edit uses.
		for (String id : ids) {
			Key key = KeyFactory.createKey(kind, id);
			// The listing shows a numeric id as its digits: with no entity of that name, the id is meant.
			if (id.matches("\\d+") && datastoreService.get(Collections.singleton(key)).isEmpty()) {
				// A get on a collection returns entries only for keys that were found, so an empty
				// map means no entity has these digits as its name; e.g. 42 then becomes numeric
				// id 42.
				key = KeyFactory.createKey(kind, Long.parseLong(id));
			}
			datastoreService.delete(key);
			LOGGER.info("Entity deleted ID: " + id);
		}

		// Returns just the kind as a JSON string, e.g. "Person" with its quotes.
		return gson.toJson(kind);
	}

	/**
	 * Deletes all the stored HTTP sessions from the datastore
	 */
	public static void sessionRemover() {
		Query query = new Query("_ah_SESSION");
		// A keys-only query loads no property data; the transformed iterable maps each result to
		// its key lazily as delete consumes it, so all stored sessions are passed to a single
		// delete call.
		PreparedQuery preparedQuery = datastoreService.prepare(query.setKeysOnly());
		Iterable<Entity> sessions = preparedQuery.asIterable();
		Iterable<Key> sessionKeys = Iterables.transform(sessions, new Function<Entity, Key>() {
			@Override
			public Key apply(Entity entity) {
				return entity.getKey();
			}
		});
		datastoreService.delete(sessionKeys);
	}

	private EntityBean transform(Entity entity, boolean unindexedProperties) {
		EntityBean entityBean = new EntityBean();

		if (entity != null) {
			String keyName = null;
			if (entity.getKey() != null) {
				// id holds the encoded key string used by edit, while key shows the key name or,
				// for numerically identified entities, the id digits, e.g. 42.
				String id = KeyFactory.keyToString(entity.getKey());
				entityBean.setId(id);
				keyName = entity.getKey().getName();
				if (keyName == null) {
					Long keyId = entity.getKey().getId();
					keyName = Long.toString(keyId);
				}
			}
			entityBean.setKey(keyName);
			List<NameBean> properties;
			if (unindexedProperties) {
				properties = getPropertiesForEntity(entity);
			} else {
				properties = DatastoreHelper.getProperties(entity.getKind());
			}

			for (NameBean property : properties) {
				String propName = property.getName();
				Object obj = entity.getProperty(propName);
				AttributesBean attributeBean = new AttributesBean();
				attributeBean.setName(propName);
				// Each value is formatted by DatastoreHelper and then HTML-encoded before it goes
				// into the bean.
				attributeBean.setValue(DatastoreHelper.htmlEncode(DatastoreHelper.formatProperty(obj, "")));
				boolean indexed = !entity.isUnindexedProperty(property.getName());
				attributeBean.setIndexed(indexed);

				try {
					// A missing or null property makes getClass throw NullPointerException,
					// recorded as type null; otherwise the simple class name is lower-cased, e.g.
					// Long becomes long and ArrayList becomes list.
					String type = entity.getProperty(property.getName()).getClass().getSimpleName();
					if (type.equalsIgnoreCase(ArrayList.class.getSimpleName())) {
						type = List.class.getSimpleName();
					}
					attributeBean.setType(type.toLowerCase());
				} catch (NullPointerException e) {
					attributeBean.setType("null");
				}

				entityBean.put(attributeBean);
			}
		}
		return entityBean;
	}

	private List<NameBean> getPropertiesForEntity(Entity entity) {
		List<NameBean> propertyList = new ArrayList<>();
		Collection<String> properties = entity.getProperties().keySet();
		for (String property : properties) {
			NameBean nameBean = new NameBean(property);
			propertyList.add(nameBean);
		}
		// Sorted with NameBean's natural ordering, not the order of the entity's property map.
		Collections.sort(propertyList);
		return propertyList;
	}
}
