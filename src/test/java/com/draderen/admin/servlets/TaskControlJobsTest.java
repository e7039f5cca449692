/*
 * Drives AdminServlet through the inherited call helper, sending name/value pairs for the "task"
 * and "adminControl" services and checking the JSON or text that comes back. The task tests then
 * read the local App Engine task queue to confirm what enqueueTask placed there. The property
 * tests chain save, get and delete calls, so later assertions within a test depend on earlier
 * writes. The decrypt test builds its own AES ciphertext so that the servlet's decryption and URL
 * encoding can be compared with a known input.
 */
package com.draderen.admin.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draderen.utils.Base64Util;
import com.google.appengine.api.taskqueue.dev.LocalTaskQueue;
import com.google.appengine.api.taskqueue.dev.QueueStateInfo.TaskStateInfo;
import com.google.appengine.tools.development.testing.LocalTaskQueueTestConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The task and admin-control jobs of AdminServlet.
 */
public class TaskControlJobsTest extends AdminServletTestBase {

    /**
     * Parses the raw response as a JSON object; a reply that is not a JSON object makes
     * getAsJsonObject throw and fails the test.
     */
    private JsonObject json(String... nameValues) {
        return JsonParser.parseString(call(nameValues)).getAsJsonObject();
    }

    /**
     * Always targets the adminProperties op; get and delete calls pass null as data.
     */
    private String property(String action, String key, String data) {
        return call("service", "adminControl", "op", "adminProperties", "action", action, "key", key, "data", data);
    }

    private List<TaskStateInfo> defaultQueue() {
        LocalTaskQueue queue = LocalTaskQueueTestConfig.getLocalTaskQueue();
        // Reads the dev server's state for the "default" queue, which is where enqueueTask is
        // expected to place tasks.
        return queue.getQueueStateInfo().get("default").getTaskInfo();
    }

    @Test
    public void comboListOffersTheDefaultTask() {
        assertEquals("<option value=\"default\">default</option>",
                json("service", "task", "op", "comboList").get("taskList").getAsString());
    }

    @Test
    public void paramsForTaskGivesTheLimitAndUrlRows() {
        String rows = json("service", "task", "op", "paramsForTask", "queueName", "default").get("paramList").getAsString();
        assertTrue(rows.contains("Retry Limit"));
        assertTrue(rows.contains("Age Limit"));
        assertTrue(rows.contains("value=\"/cron/url\" name=\"url\""));
    }

    @Test
    public void enqueueTaskPutsTheTaskOnTheQueue() {
        // The form values RLimit 3 and ALimit 60 should become a retry limit of 3 and an age limit
        // of 60 seconds on the queued task.
        JsonObject json = json("service", "task", "op", "enqueueTask", "url", "/cron/url", "RLimit", "3", "ALimit", "60");
        assertEquals("OK", json.get("status").getAsString());
        // The test expects this enqueue to be the only task, so it is at index 0 and its generated
        // name must appear in the reply message.
        TaskStateInfo task = defaultQueue().get(0);
        assertEquals("Task '" + task.getTaskName() + "' enqueued for execution", json.get("message").getAsString());
        assertEquals("/cron/url", task.getUrl());
        assertEquals(3, task.getRetryParameters().getRetryLimit());
        assertEquals(60, task.getRetryParameters().getAgeLimitSec());
    }

    @Test
    public void enqueueTaskFallsBackToTheDefaultQueueAndNeedsAUrl() {
        assertEquals("OK", json("service", "task", "op", "enqueueTask", "url", "/a", "queueName", "missing")
                .get("status").getAsString());
        assertEquals("KO", json("service", "task", "op", "enqueueTask").get("status").getAsString());
        // One task after one OK and one KO call shows that the unknown queue name "missing" fell
        // back to default and that the call without a url added nothing.
        assertEquals(1, defaultQueue().size());
    }

    @Test
    public void adminPropertiesSaveGetAndDelete() {
        assertEquals("red", JsonParser.parseString(property("save", "color", "red")).getAsJsonObject()
                .get("color").getAsString());
        property("save", "size", "big");
        // A get returns only the requested key as a one-entry object, even though two keys are
        // stored.
        assertEquals("{\"color\":\"red\"}", property("get", "color", null));
        assertEquals("{\"size\":\"big\"}", property("get", "size", null));
        property("save", "color", "blue");
        assertEquals("{\"color\":\"blue\"}", property("get", "color", null));
        // A delete replies with the key and value it removed.
        assertEquals("{\"size\":\"big\"}", property("delete", "size", null));
        assertEquals("{}", property("get", "size", null));
        // A key that is absent, whether deleted or never saved, gives an empty object rather than
        // an error.
        assertEquals("{}", property("get", "never.saved", null));
    }

    @Test
    public void adminPropertiesAndDecryptRefuseAUserWhoIsNotAdmin() {
        property("save", "color", "red");
        helper.setEnvIsAdmin(false);
        // Once the environment is not admin, get replies with the literal text null, not a JSON
        // status.
        assertEquals("null", property("get", "color", null));
        assertEquals("KO", json("service", "adminControl", "op", "decrypt", "code", "x").get("status").getAsString());
    }

    @Test
    public void decryptGivesTheUrlEncodedText() throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
        String code = Base64Util.encodeBase64(cipher.doFinal("a b&ñ".getBytes(StandardCharsets.UTF_8)));
        JsonObject json = json("service", "adminControl", "op", "decrypt", "code", code);
        assertEquals("OK", json.get("status").getAsString());
        // "a b&ñ" traced through URL encoding: the space becomes +, & becomes %26, and ñ's UTF-8
        // bytes C3 B1 become %C3%B1.
        assertEquals("a+b%26%C3%B1", json.get("message").getAsString());
        // A code that does not decrypt still produces a reply, whose message is the text null.
        assertEquals("null", json("service", "adminControl", "op", "decrypt", "code", "QUJD").get("message").getAsString());
    }

    @Test
    public void getPropertiesPutsStoredValuesOverTheFile() {
        property("save", "admin.page.size", "20");
        JsonObject json = json("service", "adminControl", "op", "getProperties");
        // editableProperties holds only stored values, while allProperties lays stored values over
        // those from the properties file.
        assertEquals("{\"admin.page.size\":\"20\"}", json.get("editableProperties").toString());
        JsonObject all = json.getAsJsonObject("allProperties");
        assertEquals("20", all.get("admin.page.size").getAsString());
        // This key is never saved here, so its presence shows file values are included.
        assertTrue(all.has("error.null.field"));
        property("delete", "admin.page.size", null);
        // After the stored value is deleted, get falls back to the file's value of 10.
        assertEquals("{\"admin.page.size\":\"10\"}", property("get", "admin.page.size", null));
    }
}
