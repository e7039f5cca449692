/*
 * Parses task XML with the SAX parser factory of TasksHtmlGenerate and a TasksReader handler, then
 * hands the resulting map to a TasksHtmlGenerate to check the option list and form rows it builds.
 * Tasks are keyed by their url text, and params keep document order. The last test checks that
 * FormatUtils falls back to the given default.
 */
package com.draderen.admin.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draderen.admin.util.FormatUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The task XML, the form rows that it gives, and the number defaults of the enqueue job.
 */
public class TasksTest {

    /**
     * The three params cover a required String with text, an optional int with empty text, and a
     * required xml type, one per kind of row.
     */
    private static final String XML = "<tasks><task name=\"report\"><url>/cron/report</url><params>"
            + "<param name=\"title\" type=\"String\" required=\"yes\">Monthly</param>"
            + "<param name=\"days\" type=\"int\" required=\"no\"></param>"
            + "<param name=\"body\" type=\"xml\" required=\"yes\">Dear all</param>"
            + "</params></task></tasks>";

    private static Tasks read(String xml) throws Exception {
        TasksReader reader = new TasksReader();
        // The reader serves as the SAX handler; its tasks field is read only after parse returns.
        TasksHtmlGenerate.spf.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), reader);
        return reader.tasks;
    }

    private TasksHtmlGenerate generate() throws Exception {
        TasksHtmlGenerate generate = new TasksHtmlGenerate();
        // Reparses XML on every call, so each test call works on fresh objects.
        generate.setTasksMap(read(XML).getTasksMap());
        return generate;
    }

    @Test
    public void readerKeysTasksByUrlWithTheirParams() throws Exception {
        Task task = generate().getTasksMap().get("/cron/report");
        assertEquals("report", task.getName());
        assertEquals(3, task.getTasksParam().size());
        assertEquals("Monthly", task.getTasksParam().get(0).getValue());
        // Both the option value and its label use the task name, not its URL.
        assertEquals("<option value=\"report\">report</option>", generate().generateComboListTask());
    }

    @Test
    public void readerKeepsTextThatComesInSeveralChunks() throws Exception {
        // The &amp; entities can make SAX deliver text in several chunks; the reader must join
        // them both in the url key and in the param value.
        Task task = read("<tasks><task name=\"r\"><url>/cron/r?a=1&amp;b=2</url><params>"
                + "<param name=\"q\">x &amp; y</param></params></task></tasks>").getTasksMap().get("/cron/r?a=1&b=2");
        assertEquals("x & y", task.getTasksParam().get(0).getValue());
    }

    @Test
    public void paramsGetATextBoxForStringAndIntAndATextAreaOtherwise() throws Exception {
        String rows = generate().generateParamsForTask("/cron/report");
        // Element ids count params from 0 in order; required "yes" shows a bold star, while "no"
        // shows blank parentheses.
        assertTrue(rows.contains("<input id=\"element_0\" type=\"text\" value=\"Monthly\" name=\"title\" size=\"10\">"
                + "  [String]  (<b>*</b>)"));
        assertTrue(rows.contains("<input id=\"element_1\" type=\"text\" value=\"\" name=\"days\" size=\"10\">  [int]  ( )"));
        // The xml type gets a textarea instead of a text box.
        assertTrue(rows.contains("<textarea style='width:500px; height:180px;' id=\"element_2\" name=\"body\""));
        assertTrue(rows.contains("Dear all</textarea>  [xml]  (<b>*</b>)"));
    }

    @Test
    public void numbersFallBackToTheirDefaults() {
        assertEquals(7, FormatUtils.parseInt("7", 0));
        assertEquals(0, FormatUtils.parseInt(null, 0));
        assertEquals(5, FormatUtils.parseInt("five", 5));
        // A number beyond the long range falls back to the default 1L.
        assertEquals(1L, FormatUtils.parseLong("99999999999999999999", 1L));
    }
}
