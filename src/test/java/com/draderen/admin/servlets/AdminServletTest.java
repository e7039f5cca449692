/*
 * Runs AdminServlet's non-datastore jobs, each picked by the service parameter, through the base
 * class's call helper. Each test first stubs the mocked session, request or context, then either
 * parses the written body with Gson or verifies calls on the response mock. The signed-in admin
 * comes from the base class's local user environment.
 */
package com.draderen.admin.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.FetchOptions;
import com.google.appengine.api.datastore.Query;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The information, session and web service jobs of AdminServlet.
 */
public class AdminServletTest extends AdminServletTestBase {

    @Test
    public void sessionShowsIdAndDecodedAttributes() {
        // The stored value is percent-encoded, and the job shows it decoded.
        when(session.getId()).thenReturn("s1");
        when(session.getAttributeNames()).thenReturn(Collections.enumeration(Arrays.asList("cart")));
        when(session.getAttribute("cart")).thenReturn("two%20items");
        JsonObject json = JsonParser.parseString(call("service", "session")).getAsJsonObject();
        assertEquals("s1", json.get("id").getAsString());
        assertEquals("two items", json.getAsJsonArray("attributes").get(0).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void requestShowsQueryHeadersAndParameters() {
        // The query string is shown as given, still encoded.
        when(request.getQueryString()).thenReturn("service=request&q=a%2Bb");
        when(request.getHeaderNames()).thenReturn(Collections.enumeration(Arrays.asList("Host")));
        when(request.getHeader("Host")).thenReturn("localhost");
        // The container hands the parameters on decoded, so they are shown as they come.
        JsonObject json = JsonParser.parseString(call("service", "request", "q", "a+b", "discount", "10%")).getAsJsonObject();
        assertEquals("service=request&q=a%2Bb", json.get("queryString").getAsString());
        assertEquals("localhost", json.getAsJsonObject("headers").get("Host").getAsString());
        // This is index 1 because parameters are listed in the order passed, and service, at index
        // 0, is one of them.
        assertEquals("a+b", json.getAsJsonArray("parameters").get(1).getAsJsonObject().get("value").getAsString());
        // A lone percent sign is shown unchanged, so the job does not decode parameter values.
        assertEquals("10%", json.getAsJsonArray("parameters").get(2).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void contextShowsServerAttributesAndInitParameters() {
        when(context.getServerInfo()).thenReturn("dev");
        when(context.getAttributeNames()).thenReturn(Collections.enumeration(Arrays.asList("count")));
        // The type field is the class name of the value, here Integer.
        when(context.getAttribute("count")).thenReturn(3);
        when(context.getInitParameterNames()).thenReturn(Collections.enumeration(Arrays.asList("mode")));
        when(context.getInitParameter("mode")).thenReturn("test");
        JsonObject json = JsonParser.parseString(call("service", "context")).getAsJsonObject();
        assertEquals("dev", json.get("serverInfo").getAsString());
        assertEquals("java.lang.Integer", json.getAsJsonArray("attributes").get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("test", json.getAsJsonObject("initParameters").get("mode").getAsString());
    }

    @Test
    public void systemShowsSystemProperties() {
        // System properties come back as one flat object keyed by property name.
        JsonObject json = JsonParser.parseString(call("service", "system")).getAsJsonObject();
        assertEquals(System.getProperty("java.version"), json.get("java.version").getAsString());
    }

    @Test
    public void cookiesAreListed() {
        // Cookies are listed in the order the request returns them.
        when(request.getCookies()).thenReturn(new Cookie[] {new Cookie("a", "1"), new Cookie("b", "2")});
        JsonArray json = JsonParser.parseString(call("service", "cookie")).getAsJsonArray();
        assertEquals("b", json.get(1).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void userShowsTheSignedInAdmin() {
        // These values come from the env settings of the base class's LocalServiceTestHelper.
        JsonObject json = JsonParser.parseString(call("service", "user")).getAsJsonObject();
        assertEquals("admin@example.com", json.getAsJsonObject("userData").get("email").getAsString());
        assertTrue(json.get("userLoggedIn").getAsBoolean());
        assertTrue(json.get("isUserAdmin").getAsBoolean());
    }

    @Test
    public void removeSessionDeletesEveryStoredSession() {
        // The two _ah_SESSION entities should go, while the Other entity shows that other kinds
        // are left alone.
        DatastoreService datastore = DatastoreServiceFactory.getDatastoreService();
        datastore.put(new Entity("_ah_SESSION", "_ahs1"));
        datastore.put(new Entity("_ah_SESSION", "_ahs2"));
        datastore.put(new Entity("Other", "kept"));
        call("service", "removeSession");
        assertEquals(0, datastore.prepare(new Query("_ah_SESSION")).countEntities(FetchOptions.Builder.withDefaults()));
        assertEquals(1, datastore.prepare(new Query("Other")).countEntities(FetchOptions.Builder.withDefaults()));
    }

    @Test
    public void logoutInvalidatesTheSessionAndRedirectsToLogout() throws Exception {
        // verify only checks that both calls happened, not their order.
        call("service", "logout");
        verify(session).invalidate();
        verify(response).sendRedirect(contains("index.html"));
    }

    @Test
    public void allowedMethodsDescribesTheJaxRsServices() {
        // The job reads the package named by the wspackage init parameter; the first service found
        // there is ItemsResource, with two GET methods and a DELETE method named remove.
        when(config.getInitParameter("wspackage")).thenReturn("com.draderen.testws");
        JsonObject service = JsonParser.parseString(call("service", "allowedMethods")).getAsJsonArray().get(0)
                .getAsJsonObject();
        assertEquals("com.draderen.testws.ItemsResource", service.get("className").getAsString());
        assertEquals(2, service.getAsJsonArray("get").size());
        JsonObject delete = service.getAsJsonArray("delete").get(0).getAsJsonObject();
        assertEquals("remove", delete.get("name").getAsString());
        // The path parameter matches id-1_a.b%20 within one segment, but the regexp does not match
        // /items/a/b, where a slash starts a second segment.
        assertTrue("/items/id-1_a.b%20".matches(delete.get("regexp").getAsString()));
        assertTrue(!"/items/a/b".matches(delete.get("regexp").getAsString()));
    }

    @Test
    public void allowedMethodsWithoutPackageFails() {
        // With no wspackage stubbed, the mock returns null and the job answers 500.
        call("service", "allowedMethods");
        verify(response).setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }

    @Test
    public void unknownServiceRedirectsToTheIndex() throws Exception {
        // A service value with no job redirects to the admin index.
        call("service", "nothing");
        verify(response).sendRedirect("/fga/admin/index.html");
    }
}
