/*
 * Runs the servlet's datastore job (service=datastore, with an op) against the base class's local
 * datastore. Entities are written only through op=update, by store() or inline. They are checked
 * through the datastore API directly or through the JSON of the query, get_properties, new and
 * edit ops. Every test starts with an empty datastore, so a test that reads Thing entities must
 * store them first.
 */
package com.draderen.admin.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.EntityNotFoundException;
import com.google.appengine.api.datastore.FetchOptions;
import com.google.appengine.api.datastore.GeoPt;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.Query;
import com.google.appengine.api.datastore.Text;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Test;

/**
 * The datastore jobs of AdminServlet, on entities stored through op=update.
 */
public class DatastoreJobsTest extends AdminServletTestBase {

    /**
     * The same local datastore the servlet writes to, set up fresh for every test.
     */
    private final DatastoreService datastore = DatastoreServiceFactory.getDatastoreService();

    /**
     * Each _new_properties value names a property whose value, type and index flag come from
     * _<name>_name_value, _name_type and _name_index, and an index of on makes it indexed. body
     * sends no index field, so it is stored unindexed.
     */
    private void store(String name, String count) {
        call("service", "datastore", "op", "update", "kind", "Thing", "key", name,
                "_new_properties", "count", "_count_name_value", count, "_count_name_type", "java.lang.Long",
                "_count_name_index", "on",
                "_new_properties", "tags", "_tags_name_value", "a, b", "_tags_name_type", "java.util.List",
                "_tags_name_index", "on",
                "_new_properties", "body", "_body_name_value", "<p>", "_body_name_type",
                "com.google.appengine.api.datastore.Text");
    }

    private JsonObject json(String... nameValues) {
        return JsonParser.parseString(call(nameValues)).getAsJsonObject();
    }

    @Test
    public void updateCreatesAnEntityWithTypedValues() throws Exception {
        store("alpha", "5");
        // A successful update redirects to the list page rather than writing JSON.
        verify(response).sendRedirect("/fga/admin/datastore-list.html");
        Entity entity = datastore.get(KeyFactory.createKey("Thing", "alpha"));
        // Values are stored in their declared types: "5" becomes 5L and "a, b" becomes a two-item
        // list.
        assertEquals(5L, entity.getProperty("count"));
        assertEquals(Arrays.asList("a", "b"), entity.getProperty("tags"));
        assertEquals(new Text("<p>"), entity.getProperty("body"));
        assertTrue(entity.isUnindexedProperty("body"));
    }

    @Test
    public void updateCreatesFromThePropertyListOfNew() throws Exception {
        store("alpha", "5");
        // The get_properties JSON is passed back verbatim as the properties parameter.
        String properties = call("service", "datastore", "op", "get_properties", "kind", "Thing");
        call("service", "datastore", "op", "update", "kind", "Thing", "key", "beta", "properties", properties,
                "_count_name_value", "7", "_count_name_type", "java.lang.Long", "_count_name_index", "on");
        Entity entity = datastore.get(KeyFactory.createKey("Thing", "beta"));
        assertEquals(7L, entity.getProperty("count"));
        // tags is created from that list even though no value for it is sent.
        assertTrue(entity.hasProperty("tags"));
    }

    @Test
    public void updateByIdEditsAddsAndRemoves() throws Exception {
        store("alpha", "5");
        // An id parameter holds KeyFactory's web-safe key string and selects an existing entity,
        // so no kind or key is sent.
        String id = KeyFactory.keyToString(KeyFactory.createKey("Thing", "alpha"));
        // count comes without _name_index and is stored unindexed; where is added as a GeoPt;
        // _property_remove deletes body.
        call("service", "datastore", "op", "update", "id", id,
                "_count_name_value", "6", "_count_name_type", "java.lang.Long",
                "_new_properties", "where", "_where_name_value", "1.5, 2", "_where_name_type",
                "com.google.appengine.api.datastore.GeoPt", "_where_name_index", "on",
                "_property_remove", "body");
        Entity entity = datastore.get(KeyFactory.createKey("Thing", "alpha"));
        assertEquals(6L, entity.getProperty("count"));
        assertTrue(entity.isUnindexedProperty("count"));
        assertEquals(new GeoPt(1.5f, 2f), entity.getProperty("where"));
        assertFalse(entity.hasProperty("body"));
    }

    @Test
    public void queryPagesCountsAndFilters() {
        store("alpha", "5");
        store("beta", "6");
        store("gamma", "7");
        // Offset 1 with page size 1 over alpha, beta and gamma returns the second in key order,
        // beta.
        JsonObject page = json("service", "datastore", "op", "query", "kind", "Thing", "offset", "1", "pageSize", "1");
        // entityCount counts every match, not just the page.
        assertEquals(3, page.get("entityCount").getAsInt());
        JsonArray entities = page.getAsJsonArray("entities");
        assertEquals(1, entities.size());
        JsonObject beta = entities.get(0).getAsJsonObject();
        assertEquals("beta", beta.get("key").getAsString());
        JsonObject count = beta.getAsJsonObject("attributes").getAsJsonObject("count");
        assertEquals("6", count.get("value").getAsString());
        // Types show in short form, here long for java.lang.Long, and values show as strings.
        assertEquals("long", count.get("type").getAsString());
        assertTrue(count.get("indexed").getAsBoolean());
        // Only indexed property names are listed, sorted; the unindexed body is left out.
        assertEquals("[\"count\",\"tags\"]", names(page.getAsJsonArray("properties")));

        // A page size of -1 returned all three entities.
        assertEquals(3, json("service", "datastore", "op", "query", "kind", "Thing", "pageSize", "-1")
                .getAsJsonArray("entities").size());
        store("delta", "8");
        // Updating delta again with _new_properties replaces its tags list with the single String
        // x.
        call("service", "datastore", "op", "update", "kind", "Thing", "key", "delta",
                "_new_properties", "tags", "_tags_name_value", "x", "_tags_name_type", "java.lang.String",
                "_tags_name_index", "on");
        // An EQUAL filter on tags matches only delta, the one entity holding x.
        JsonArray found = json("service", "datastore", "op", "query", "kind", "Thing", "propertyName", "tags",
                "propertyValue", "x", "filterOperator", "EQUAL").getAsJsonArray("entities");
        assertEquals(1, found.size());
        assertEquals("delta", found.get(0).getAsJsonObject().get("key").getAsString());
    }

    @Test
    public void queryWithoutKindListsNoEntities() {
        // With no kind, the page still offers the value types but has no entities field.
        JsonObject json = json("service", "datastore", "op", "query");
        assertTrue(json.has("typesList"));
        assertFalse(json.has("entities"));
    }

    @Test
    public void getPropertiesListsTheIndexedNamesSorted() {
        store("alpha", "5");
        // get_properties answers with a bare JSON array of name objects.
        assertEquals("[\"count\",\"tags\"]",
                names(JsonParser.parseString(call("service", "datastore", "op", "get_properties", "kind", "Thing"))
                        .getAsJsonArray()));
    }

    @Test
    public void newGivesKindsTypesAndProperties() {
        store("alpha", "5");
        JsonObject json = json("service", "datastore", "op", "new", "kind", "Thing");
        assertEquals("Thing", json.get("kind").getAsString());
        // Only Thing has been stored, so kinds holds just that name.
        assertEquals("[\"Thing\"]", names(json.getAsJsonArray("kinds")));
        assertEquals("[\"count\",\"tags\"]", names(json.getAsJsonArray("properties")));
        assertEquals(24, json.getAsJsonArray("typesList").size());
    }

    @Test
    public void editOpensOneEntityWithAllItsProperties() {
        store("alpha", "5");
        String id = KeyFactory.keyToString(KeyFactory.createKey("Thing", "alpha"));
        JsonObject json = json("service", "datastore", "op", "edit", "id", id);
        assertEquals("Thing", json.get("kind").getAsString());
        JsonObject entity = json.getAsJsonArray("entities").get(0).getAsJsonObject();
        assertEquals(id, entity.get("id").getAsString());
        JsonObject body = entity.getAsJsonObject("attributes").getAsJsonObject("body");
        // Edit escapes the stored Text <p> for HTML and names its type text.
        assertEquals("&lt;p&gt;", body.get("value").getAsString());
        assertEquals("text", body.get("type").getAsString());
        assertFalse(body.get("indexed").getAsBoolean());
        // Unlike query, edit lists every property name of the entity, including the unindexed
        // body.
        assertEquals("[\"body\",\"count\",\"tags\"]", names(json.getAsJsonArray("properties")));
    }

    @Test
    public void deleteRemovesTheNamedEntities() throws Exception {
        store("alpha", "5");
        store("beta", "6");
        store("gamma", "7");
        // A Thing with an allocated numeric id, so the delete call mixes names and a number among
        // its id values.
        long id = datastore.put(new Entity("Thing")).getId();
        // The reply is the kind as a JSON string.
        assertEquals("\"Thing\"", call("service", "datastore", "op", "delete", "kind", "Thing", "id", "alpha",
                "id", "gamma", "id", Long.toString(id)));
        // Only beta survives, so the entity with the numeric id was deleted too.
        assertEquals(1, datastore.prepare(new Query("Thing")).countEntities(FetchOptions.Builder.withDefaults()));
        assertNull(find("alpha"));
        assertNull(find("gamma"));
        assertEquals(6L, find("beta").getProperty("count"));
    }

    /**
     * Null stands for an entity that is not stored.
     */
    private Entity find(String name) {
        try {
            return datastore.get(KeyFactory.createKey("Thing", name));
        } catch (EntityNotFoundException e) {
            return null;
        }
    }

    /**
     * Collects each bean's name into one JSON array string for a compact comparison.
     */
    private static String names(JsonArray beans) {
        JsonArray names = new JsonArray();
        beans.forEach(bean -> names.add(bean.getAsJsonObject().get("name")));
        return names.toString();
    }
}
