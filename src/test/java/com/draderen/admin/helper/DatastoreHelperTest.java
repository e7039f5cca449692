/*
 * Checks DatastoreHelper's static parse and format methods on fixed inputs, running each test in a
 * fresh local App Engine environment. Each test pins one rule and, for refused input, the exact
 * exception message.
 */
package com.draderen.admin.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.appengine.api.datastore.Blob;
import com.google.appengine.api.datastore.GeoPt;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.tools.development.testing.LocalServiceTestHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The key form and the type editors that the datastore jobs read and write values with.
 */
public class DatastoreHelperTest {

    // Keys need an App Engine environment for their application id.
    private final LocalServiceTestHelper helper = new LocalServiceTestHelper();

    /**
     * Runs before each test, so every key is made inside a fresh environment.
     */
    @Before
    public void setUp() {
        helper.setUp();
    }

    @After
    public void tearDown() {
        helper.tearDown();
    }

    @Test
    public void keysRoundTripWithParentNameAndId() {
        Key parent = KeyFactory.createKey("Parent", 5);
        Key child = KeyFactory.createKey(parent, "Child", "a b");
        // Ids print bare and names in double quotes, ancestors first, joined by a slash.
        assertEquals("Parent(5)/Child(\"a b\")", DatastoreHelper.formatKey(child));
        // Spaces inside the parentheses around an id are accepted.
        assertEquals(child, DatastoreHelper.parseKey("Parent( 5 )/Child(\"a b\")"));
        // parseProperty given the Key class name reads the same text form.
        assertEquals(parent, DatastoreHelper.parseProperty("com.google.appengine.api.datastore.Key", "Parent(5)"));
    }

    @Test
    public void aKeyWithoutIdOrQuotedNameIsRefused() {
        try {
            // An unquoted, non-numeric value is neither an id nor a name.
            DatastoreHelper.parseKey("Kind(abc)");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Invalid key 'Kind(abc)'. Examples of valid keys are Kind(id) or Kind(\"name\").", e.getMessage());
        }
    }

    @Test
    public void datesParseInEachFormatAndFormatInTheFullOne() throws Exception {
        // The expected dates use this pattern in the JVM's default time zone, the same zone the
        // parsed values get.
        SimpleDateFormat full = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        assertEquals(full.parse("01/02/2020 10:11:12"), DatastoreHelper.parseProperty("java.util.Date", "01/02/2020 10:11:12"));
        // A date alone parses to midnight of that day.
        assertEquals(full.parse("03/04/2021 00:00:00"), DatastoreHelper.parseProperty("java.util.Date", "03/04/2021"));
        // A time alone falls on 1 January 1970 and formats back in the full pattern.
        Date time = (Date) DatastoreHelper.parseProperty("java.util.Date", "13:14:15");
        assertEquals("01/01/1970 13:14:15", DatastoreHelper.formatProperty(time, ""));
        try {
            // Text that matches none of the forms raises an IllegalArgumentException naming the
            // input.
            DatastoreHelper.parseProperty("java.util.Date", "yesterday");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid date yesterday", e.getMessage());
        }
    }

    @Test
    public void geoPtsSplitAtTheComma() {
        // A space after the comma is accepted; the formatted form has none.
        assertEquals(new GeoPt(12.5f, -3.25f), DatastoreHelper.parseProperty("com.google.appengine.api.datastore.GeoPt", "12.5, -3.25"));
        assertEquals("12.5,-3.25", DatastoreHelper.formatProperty(new GeoPt(12.5f, -3.25f), ""));
        try {
            // Without a comma there is no longitude, so the value is refused.
            DatastoreHelper.parseProperty("com.google.appengine.api.datastore.GeoPt", "12.5");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid GeoPt 12.5", e.getMessage());
        }
    }

    @Test
    public void listsReadTheirOwnPrintedForm() {
        // The bracketed form that formatProperty writes parses back, and a trailing comma adds no
        // empty item.
        assertEquals(Arrays.asList("a", "b"), DatastoreHelper.parseProperty("java.util.List", "[a, b]"));
        assertEquals(Arrays.asList("a", "b"), DatastoreHelper.parseProperty("java.util.List", "a,b,"));
        assertEquals("[a, b]", DatastoreHelper.formatProperty(Arrays.asList("a", "b"), ""));
        // StringListEditor.format writes bare commas, unlike the bracketed form of formatProperty.
        assertEquals("a,b", new DatastoreHelper.StringListEditor().format(Arrays.asList("a", "b")));
    }

    @Test
    public void booleansAreTrueOnlyForTrue() {
        // Case is ignored for true; any other word, even yes, gives false.
        assertEquals(Boolean.TRUE, DatastoreHelper.parseProperty("java.lang.Boolean", "TRUE"));
        assertEquals(Boolean.FALSE, DatastoreHelper.parseProperty("java.lang.Boolean", "yes"));
    }

    @Test
    public void unknownTypesAndEmptyValuesGiveNull() {
        // A type with no editor gives null, not an exception.
        assertNull(DatastoreHelper.parseProperty("java.lang.Thread", "x"));
        assertNull(DatastoreHelper.parseProperty("java.lang.Long", ""));
        // The second argument is what a null value formats as.
        assertEquals("-", DatastoreHelper.formatProperty(null, "-"));
        // A value of no known type formats through its toString.
        assertEquals("x", DatastoreHelper.formatProperty(new StringBuilder("x"), ""));
    }

    @Test
    public void blobsRoundTripThroughBase64() {
        // Base64 text becomes a Blob and formats back to the same text.
        Blob blob = (Blob) DatastoreHelper.parseProperty("com.google.appengine.api.datastore.Blob", "AAEC/w==");
        assertEquals("AAEC/w==", DatastoreHelper.formatProperty(blob, ""));
    }

    @Test
    public void htmlEncodeReplacesQuotesAmpersandsAndBrackets() {
        // Angle brackets, double quotes and ampersands are escaped; the apostrophe is left as it
        // is.
        assertEquals("&lt;a href=&quot;x&quot;&gt;R&amp;D's&lt;/a&gt;", DatastoreHelper.htmlEncode("<a href=\"x\">R&D's</a>"));
        assertNull(DatastoreHelper.htmlEncode(null));
    }
}
