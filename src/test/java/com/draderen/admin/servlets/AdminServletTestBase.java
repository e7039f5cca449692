/*
 * Each test starts fresh local datastore, memcache, task queue and user services, initialises the
 * servlet with a mocked config, and routes the request mock's parameter lookups to a map. call()
 * only refills that map and clears the body buffer before invoking service. A test can therefore
 * serve several requests in a row and stub extra mock answers before any of them.
 */
package com.draderen.admin.servlets;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.google.appengine.tools.development.testing.LocalDatastoreServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalMemcacheServiceTestConfig;
import com.google.appengine.tools.development.testing.LocalServiceTestHelper;
import com.google.appengine.tools.development.testing.LocalTaskQueueTestConfig;
import com.google.appengine.tools.development.testing.LocalUserServiceTestConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;

/**
 * Calls AdminServlet.service as the container does, with App Engine's local services behind it
 * and an admin signed in.
 */
public abstract class AdminServletTestBase {

    protected final LocalServiceTestHelper helper = new LocalServiceTestHelper(
            new LocalDatastoreServiceTestConfig(), new LocalMemcacheServiceTestConfig(),
            new LocalTaskQueueTestConfig().setDisableAutoTaskExecution(true), new LocalUserServiceTestConfig())
            .setEnvIsLoggedIn(true).setEnvEmail("admin@example.com").setEnvAuthDomain("example.com")
            .setEnvIsAdmin(true);

    protected final AdminServlet servlet = new AdminServlet();
    protected final ServletConfig config = mock(ServletConfig.class);
    protected final ServletContext context = mock(ServletContext.class);
    protected final HttpServletRequest request = mock(HttpServletRequest.class);
    protected final HttpServletResponse response = mock(HttpServletResponse.class);
    protected final HttpSession session = mock(HttpSession.class);
    /**
     * A LinkedHashMap, so getParameterNames lists the names in the order call received them.
     */
    private final Map<String, String[]> parameters = new LinkedHashMap<>();
    private final StringWriter body = new StringWriter();

    @Before
    public void setUpServlet() throws Exception {
        helper.setUp();
        // Stubbed before init so the servlet can reach the context while it initialises.
        when(config.getServletContext()).thenReturn(context);
        servlet.init(config);
        // getParameter gives a name's first value, or null if the name was not passed.
        when(request.getParameter(anyString())).thenAnswer(call -> {
            String[] values = parameters.get(call.getArgument(0));
            return values == null ? null : values[0];
        });
        when(request.getParameterValues(anyString())).thenAnswer(call -> parameters.get(call.getArgument(0)));
        // thenAnswer builds a new enumeration for each call, so a second lookup is not left with a
        // used-up one.
        when(request.getParameterNames()).thenAnswer(call -> Collections.enumeration(parameters.keySet()));
        // Empty rather than null, until a test stubs its own.
        when(request.getAttributeNames()).thenReturn(Collections.emptyEnumeration());
        when(request.getHeaderNames()).thenReturn(Collections.emptyEnumeration());
        when(request.getSession(false)).thenReturn(session);
        when(request.getSession(true)).thenReturn(session);
        when(session.getAttributeNames()).thenReturn(Collections.emptyEnumeration());
        // Each writer wraps the same StringWriter, so everything written lands in body.
        when(response.getWriter()).thenAnswer(call -> new PrintWriter(body));
    }

    @After
    public void tearDownServlet() {
        helper.tearDown();
    }

    /**
     * Serves a request with the given parameters, name and value in turn (a name may repeat), and
     * returns the body written.
     */
    protected String call(String... nameValues) {
        parameters.clear();
        body.getBuffer().setLength(0);
        // Names and values alternate, and a repeated name gets one more value, so id, a, id, b
        // gives id = [a, b].
        for (int i = 0; i < nameValues.length; i += 2) {
            String[] old = parameters.getOrDefault(nameValues[i], new String[0]);
            String[] values = Arrays.copyOf(old, old.length + 1);
            values[old.length] = nameValues[i + 1];
            parameters.put(nameValues[i], values);
        }
        servlet.service(request, response);
        return body.toString();
    }
}
