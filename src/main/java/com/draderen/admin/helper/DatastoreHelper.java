/*
 * Supports a datastore admin screen by listing namespaces, kinds and per-kind properties from the
 * datastore's metadata kinds, and by converting property values to and from editable strings. The
 * static TypeRegistry maps each short type name and each Java class name to a TypeEditor.
 * parseProperty picks an editor by the class name the caller supplies, while formatProperty picks
 * one by the value's runtime class. Keys use a text form, Kind(id) or Kind("name") joined by "/"
 * from root to leaf, which formatKey writes and parseKey reads back. The page-size tables and the
 * empty/contains helpers serve the listing views.
 */
package com.draderen.admin.helper;

import com.draderen.admin.bean.NameBean;
import com.draderen.admin.bean.NameValueBean;
import com.draderen.utils.Base64Util;
import com.google.appengine.api.blobstore.BlobKey;
import com.google.appengine.api.datastore.Blob;
import com.google.appengine.api.datastore.Category;
import com.google.appengine.api.datastore.DatastoreService;
import com.google.appengine.api.datastore.DatastoreServiceFactory;
import com.google.appengine.api.datastore.Email;
import com.google.appengine.api.datastore.Entities;
import com.google.appengine.api.datastore.Entity;
import com.google.appengine.api.datastore.GeoPt;
import com.google.appengine.api.datastore.IMHandle;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.google.appengine.api.datastore.Link;
import com.google.appengine.api.datastore.PhoneNumber;
import com.google.appengine.api.datastore.PostalAddress;
import com.google.appengine.api.datastore.Query;
import com.google.appengine.api.datastore.Rating;
import com.google.appengine.api.datastore.ShortBlob;
import com.google.appengine.api.datastore.Text;
import com.google.appengine.api.users.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatastoreHelper  {

    /**
     * One service instance shared by every metadata query in this class.
     */
    private static final DatastoreService datastoreService = DatastoreServiceFactory.getDatastoreService();

    /**
     * Matches a numeric key part such as "Parent( 5 )", giving kind "Parent" and id "5"; the lazy
     * kind group lets the optional spaces before "(" fall outside the kind.
     */
    private static final Pattern keyIdPattern = Pattern.compile("(.*?)\\s*\\(\\s*(\\d+)\\s*\\)");

    /**
     * Matches a named key part such as Child("a"), giving kind "Child" and name "a"; the quotes
     * are required, so a digit-only id never reaches this pattern.
     */
    private static final Pattern keyNamePattern = Pattern.compile("(.*?)\\s*\\(\\s*\\\"(.+)\\\"\\s*\\)");

    /**
     * Page-size choices keyed by the value a form submits; insertion order is kept so menus list
     * them ascending, and "-1" stands for no limit, labelled "All".
     */
    public static final Map<String, String> pageSizes = new LinkedHashMap<String, String>();

    /**
     * The same choices as an ordered list of name/value beans, filled in the static block below.
     */
    public static final List<NameValueBean> pageSizesList;

    static {
        pageSizes.put("10", "10");
        pageSizes.put("20", "20");
        pageSizes.put("50", "50");
        pageSizes.put("100", "100");
        pageSizes.put("200", "200");
        pageSizes.put("500", "500");
        pageSizes.put("1000", "1000");
        pageSizes.put("-1", "All");

        pageSizesList = new ArrayList<NameValueBean>();
        pageSizesList.add(new NameValueBean("10", "10"));
        pageSizesList.add(new NameValueBean("20", "20"));
        pageSizesList.add(new NameValueBean("50", "50"));
        pageSizesList.add(new NameValueBean("100", "100"));
        pageSizesList.add(new NameValueBean("200", "200"));
        pageSizesList.add(new NameValueBean("500", "500"));
        pageSizesList.add(new NameValueBean("1000", "1000"));
        pageSizesList.add(new NameValueBean("-1", "All"));

    }

    /**
     * Indexes each registered type three ways: class name to short name for menus, short name to
     * Type, and class name to Type.
     */
    public static class TypeRegistry {

        private Map<String, String> types = new LinkedHashMap<String, String>();

        /**
         * Keyed by short name; a later add with the same name replaces the earlier Type here, but
         * its old class-name entries stay in the other two maps.
         */
        private Map<String, Type> typesByName = new LinkedHashMap<String, Type>();

        private Map<String, Type> typesByClass = new LinkedHashMap<String, Type>();

        /**
         * Registers one type in all three maps at once; className and editor may be null, and
         * LinkedHashMap accepts a null key.
         */
        @SuppressWarnings("rawtypes")
        public void add(String name, String className, TypeEditor editor) {
            Type type = new Type(name, className, editor);
            types.put(className, name);
            typesByName.put(name, type);
            typesByClass.put(className, type);
        }

        public Type getType(String name) {
            return typesByName.get(name);
        }

        public Type getTypeByClass(String className) {
            return typesByClass.get(className);
        }

        /**
         * Returns the live class-name-to-short-name map in registration order.
         */
        public Map<String, String> getTypes() {
            return types;
        }
    }

    /**
     * Immutable pairing of a short type name, a Java class name and the editor that converts that
     * class.
     */
    public static class Type {

        private String name;

        private String className;

        @SuppressWarnings("rawtypes")
        private TypeEditor editor;

        @SuppressWarnings("rawtypes")
        public Type(String name, String className, TypeEditor editor) {
            super();
            this.name = name;
            this.className = className;
            this.editor = editor;
        }

        public String getName() {
            return name;
        }

        public String getClassName() {
            return className;
        }

        @SuppressWarnings("rawtypes")
        public TypeEditor getEditor() {
            return editor;
        }
    }

    /**
     * Converts one property class to and from the text shown in a form field.
     */
    public abstract static class TypeEditor<T> {

        /**
         * Editors for bulky values return true so the view can offer a larger input; here that is
         * blob, shortBlob, text and list.
         */
        public boolean needsBigEditor() {
            return false;
        }

        public abstract T parse(String data);

        /**
         * Default text form is toString, which suits the numeric wrapper editors whose parse
         * methods read that same form.
         */
        public String format(T value) {
            return value.toString();
        }
    }

    /**
     * Shared registry that parseProperty and formatProperty consult on every call.
     */
    public static final TypeRegistry types = new TypeRegistry();

    static {
        types.add("blob", "com.google.appengine.api.datastore.Blob", new BlobEditor());
        types.add("blobKey", "com.google.appengine.api.blobstore.BlobKey", new BlobKeyEditor());
        types.add("boolean", "java.lang.Boolean", new BooleanEditor());
        types.add("category", "com.google.appengine.api.datastore.Category", new CategoryEditor());
        types.add("date", "java.util.Date", new DateEditor());
        types.add("double", "java.lang.Double", new DoubleEditor());
        types.add("email", "com.google.appengine.api.datastore.Email", new EmailEditor());
        types.add("float", "java.lang.Float", new FloatEditor());
        types.add("geoPt", "com.google.appengine.api.datastore.GeoPt", new GeoPtEditor());
        types.add("imHandle", "com.google.appengine.api.datastore.IMHandle", new ImHandleEditor());
        types.add("int", "java.lang.Integer", new IntegerEditor());
        types.add("key", "com.google.appengine.api.datastore.Key", new KeyEditor());
        types.add("link", "com.google.appengine.api.datastore.Link", new LinkEditor());
        types.add("long", "java.lang.Long", new LongEditor());
        // The "null" entry has no class and no editor, so it only appears in the type menu;
        // looking up a null class name returns it, and both property methods then find no editor.
        types.add("null", null, null);
        types.add("phoneNumber", "com.google.appengine.api.datastore.PhoneNumber", new PhoneNumberEditor());
        types.add("postalAddress", "com.google.appengine.api.datastore.PostalAddress", new PostalAddressEditor());
        types.add("rating", "com.google.appengine.api.datastore.Rating", new RatingEditor());
        types.add("short", "java.lang.Short", new ShortEditor());
        types.add("shortBlob", "com.google.appengine.api.datastore.ShortBlob", new ShortBlobEditor());
        types.add("string", "java.lang.String", new StringEditor());
        types.add("text", "com.google.appengine.api.datastore.Text", new TextEditor());
        types.add("user", "com.google.appengine.api.users.User", new UserEditor());
        // Registered under the interface name java.util.List, so formatProperty, which looks up
        // the exact runtime class, finds this editor only for a value whose class name is exactly
        // that.
        types.add("list", "java.util.List", new StringListEditor());
    }

    /**
     * Escapes the four characters double quote, ampersand, less-than and greater-than, copying
     * every other character unchanged; null and empty input are returned as given.
     */
    public static String htmlEncode(String html) {
        if(html == null || html.isEmpty()){
            return html;
        }
        // Pre-sizes the builder about 10% above the input length plus 10 to absorb a few
        // multi-character entities without regrowing.
        int preferredBufferSize = (int)(html.length() * 1.1);
        StringBuilder encodedHTML = new StringBuilder(10 + preferredBufferSize);
        int len = html.length();

        for(int i = 0; i < len; ++i) {
            char ch = html.charAt(i);

            switch(ch) {
                case '"':
                    encodedHTML.append("&quot;");
                    break;
                case '&':
                    encodedHTML.append("&amp;");
                    break;
                case '<':
                    encodedHTML.append("&lt;");
                    break;
                case '>':
                    encodedHTML.append("&gt;");
                    break;

                default:
                    encodedHTML.append(ch);
                    break;
            }
        }
        return encodedHTML.toString();
    }

    /**
     * Reads the namespace metadata kind, where each entity's key carries one namespace; the list
     * keeps the order the query returns and is not sorted.
     */
    public static List<NameBean> getNamespaces() {
        Query query = new Query(Entities.NAMESPACE_METADATA_KIND);
        List<NameBean> namespaces = new ArrayList<NameBean>();
        Iterable<Entity> entities = datastoreService.prepare(query).asIterable();
        for (Entity entity : entities) {
            Key key = entity.getKey();
            if(key != null) {
                // key.getName() is null for a key that carries a numeric id rather than a name.
                NameBean namespaceBean = new NameBean(key.getName());
                namespaces.add(namespaceBean);
            }
        }
        return namespaces;
    }

    /**
     * Same as getNamespaces but over the kind metadata kind, so each key name is a kind.
     */
    public static List<NameBean> getKinds() {
        Query query = new Query(Entities.KIND_METADATA_KIND);
        List<NameBean> kinds = new ArrayList<NameBean>();
        Iterable<Entity> entities = datastoreService.prepare(query).asIterable();
        for (Entity entity : entities) {
            Key key = entity.getKey();
            if(key != null) {
                NameBean kindBean = new NameBean(key.getName());
                kinds.add(kindBean);
            }
        }
        return kinds;
    }


    /**
     * Parses the form produced by formatKey, e.g. "Parent(5)/Child(\"a\")". Each "/" outside quotes
     * is read as a separator, and the parent is parsed before the child.
     */
    public static Key parseKey(String name) {
        // Finds the last "/" and, while it lies inside a quoted name, steps back to the previous
        // one. Splitting the prefix on quotes with limit -1 yields pieces = quotes + 1, so an even
        // count means an odd number of quotes, that is, an open quote. For A("x/y") the prefix
        // A("x splits into 2 pieces, so the "/" is skipped and, with none earlier, sep becomes -1.
        int sep = name.lastIndexOf("/");
        while (sep != -1 && name.substring(0, sep).split("\"", -1).length % 2 == 0) {
            sep = name.lastIndexOf("/", sep - 1);
        }
        // The parent path is parsed recursively first, because KeyFactory needs the parent Key
        // when building the child; sep of -1 gives a root key and makes keyPart the whole string.
        Key parent = (sep != -1) ? parseKey(name.substring(0, sep)) : null;
        String keyPart = name.substring(sep + 1);

        // The id form is tried first; a Long.parseLong overflow on an over-long digit string
        // surfaces as NumberFormatException.
        Matcher keyIdMatcher = keyIdPattern.matcher(keyPart);
        if (keyIdMatcher.find()) {
            String kind = keyIdMatcher.group(1);
            long id = Long.parseLong(keyIdMatcher.group(2));
            return KeyFactory.createKey(parent, kind, id);
        }

        Matcher keyNameMatcher = keyNamePattern.matcher(keyPart);
        if (keyNameMatcher.find()) {
            String kind = keyNameMatcher.group(1);
            String keyName = keyNameMatcher.group(2);
            return KeyFactory.createKey(parent, kind, keyName);
        }
        // Reached when neither form matches, for example a bare "Kind" with no parentheses.
        throw new RuntimeException("Invalid key '" + keyPart + "'." + " Examples of valid keys are Kind(id) or Kind(\"name\").");
    }


    /**
     * Writes the name in quotes when the key has one, otherwise the numeric id, then prefixes the
     * parent's text recursively; a child named "a" under Parent id 5 gives Parent(5)/Child("a"),
     * which parseKey reads back.
     */
    public static String formatKey(Key key) {
        String keyPart = key.getKind() + "(" + ((key.getName() != null) ? ("\"" + key.getName() + "\"") : key.getId()) + ")";
        return (key.getParent() != null) ? (formatKey(key.getParent()) + "/" + keyPart) : keyPart;
    }

    /**
     * Property metadata entities are children of the kind's metadata key, so the ancestor filter
     * limits the query to properties of this one kind.
     */
    public static List<NameBean> getProperties(String kind) {
        Query query = new Query(Entities.PROPERTY_METADATA_KIND);
        query.setAncestor(Entities.createKindKey(kind));
        List<NameBean> properties = new ArrayList<NameBean>();
        Iterable<Entity> entities = datastoreService.prepare(query).asIterable();
        for (Entity entity : entities) {
            Key key = entity.getKey();
            if(key != null) {
                NameBean propertyBean = new NameBean(key.getName());
                properties.add(propertyBean);
            }
        }
        // Properties, unlike namespaces and kinds, are returned sorted, which relies on NameBean's
        // natural ordering.
        Collections.sort(properties);
        return properties;
    }


    /**
     * type must be a Java class name such as "java.lang.Long", not a short name like "long", since
     * lookup goes through typesByClass.
     */
    public static Object parseProperty(String type, String value) {
        // An empty form field means no value, so no editor is asked to parse "".
        if (value == null || value.isEmpty()) {
            return null;
        }
        Type typeObj = types.getTypeByClass(type);
        @SuppressWarnings("rawtypes")
        TypeEditor editor = (typeObj != null) ? typeObj.getEditor() : null;
        // An unknown class name gives null rather than an error, while an editor's own parse
        // exceptions, such as NumberFormatException, reach the caller.
        return (editor != null) ? editor.parse(value) : null;
    }


    /**
     * Renders a stored value for display, using nullValue for a null value and for an editor that
     * formats to null, as UserEditor does.
     */
    public static String formatProperty(Object value, String nullValue) {
        if (value == null) {
            return nullValue;
        }

        // Uses the exact runtime class name, so a value whose class was not registered, such as
        // java.util.ArrayList, finds no editor.
        Type typeObj = types.getTypeByClass(value.getClass().getName());
        @SuppressWarnings({ "unchecked", "rawtypes" })
        TypeEditor editor = (typeObj != null) ? typeObj.getEditor() : null;
        // Unregistered classes fall back to toString; an ArrayList of "a" and "b" becomes "[a,
        // b]", which StringListEditor.parse can still read.
        String formatted = (editor != null) ? editor.format(value) : value.toString();
        return (formatted != null) ? formatted : nullValue;
    }




    /**
     * Any text other than "true", compared ignoring case, parses to FALSE, so "yes" or "1" become
     * false.
     */
    public static class BooleanEditor extends TypeEditor<Boolean> {

        @Override
        public Boolean parse(String value) {
            if (Boolean.parseBoolean(value)) {
                return Boolean.TRUE;
            } else if (!Boolean.parseBoolean(value)) {
                return Boolean.FALSE;
            } else {
                throw new IllegalArgumentException("Invalid boolean " + value);
            }
        }
    }

    /**
     * Shows the blob's bytes as Base64Util output and parses that encoding back into a Blob.
     */
    public static class BlobEditor extends TypeEditor<Blob> {

        @Override
        public boolean needsBigEditor() {
            return true;
        }

        @Override
        public Blob parse(String value) {
            return new Blob(Base64Util.decodeBase64(value));
        }

        @Override
        public String format(Blob value) {
            return Base64Util.encodeBase64(value.getBytes());
        }
    }

    /**
     * A blobstore key travels as its key string in both directions.
     */
    public static class BlobKeyEditor extends TypeEditor<BlobKey> {

        @Override
        public BlobKey parse(String value) {
            return new BlobKey(value);
        }

        @Override
        public String format(BlobKey value) {
            return value.getKeyString();
        }
    }

    public static class CategoryEditor extends TypeEditor<Category> {

        @Override
        public Category parse(String value) {
            return new Category(value);
        }

        @Override
        public String format(Category value) {
            return value.getCategory();
        }
    }

    public static class DateEditor extends TypeEditor<Date> {

        /**
         * SimpleDateFormat is not thread-safe, which is why parse and format are synchronized on
         * the shared editor instance.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        /**
         * Order matters: DateFormat.parse may stop before the end of the text, so date-only were
         * it first would accept "01/02/2020 10:00:00" and drop the time. Time-only input gives
         * that time on 1 January 1970 in the default time zone.
         */
        private SimpleDateFormat dateFormats[] = new SimpleDateFormat[] {
            new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"),
            new SimpleDateFormat("dd/MM/yyyy"), new SimpleDateFormat("HH:mm:ss") };

        @Override
        public synchronized Date parse(String value) {
            for (int i = 0; i < dateFormats.length; i++) {
                try {
                    return dateFormats[i].parse(value);
                } catch (ParseException e) {
                    // try the next format
                }
            }
            throw new IllegalArgumentException("Invalid date " + value);
        }

        @Override
        public synchronized String format(Date value) {
            return dateFormat.format(value);
        }
    }

    public static class DoubleEditor extends TypeEditor<Double> {

        @Override
        public Double parse(String value) {
            return Double.parseDouble(value);
        }
    }

    public static class EmailEditor extends TypeEditor<Email> {

        @Override
        public Email parse(String value) {
            return new Email(value);
        }

        @Override
        public String format(Email value) {
            return value.getEmail();
        }
    }

    public static class FloatEditor extends TypeEditor<Float> {

        @Override
        public Float parse(String value) {
            return Float.parseFloat(value);
        }
    }

    /**
     * Splits at the first comma and trims each side, so "12.5, -3" gives latitude 12.5 and
     * longitude -3.0; format writes the same comma-separated form.
     */
    public static class GeoPtEditor extends TypeEditor<GeoPt> {

        @Override
        public GeoPt parse(String value) {
            int sep = value.indexOf(",");
            if (sep == -1) {
                throw new IllegalArgumentException("Invalid GeoPt " + value);
            }
            float latitude = Float.parseFloat(value.substring(0, sep).trim());
            float longitude = Float.parseFloat(value.substring(sep + 1).trim());
            return new GeoPt(latitude, longitude);
        }

        @Override
        public String format(GeoPt value) {
            return value.getLatitude() + "," + value.getLongitude();
        }
    }

    /**
     * Text is the protocol, one space, then the address, matching what format writes.
     */
    public static class ImHandleEditor extends TypeEditor<IMHandle> {

        @Override
        public IMHandle parse(String value) {
            // Limit 2 keeps any further spaces inside the address.
            String values[] = value.split(" ", 2);
            try {
                // The first word is tried as a Scheme constant name; valueOf throws
                // IllegalArgumentException for any other word, which leads to the URL attempt.
                return new IMHandle(IMHandle.Scheme.valueOf(values[0]), values[1]);
            } catch (IllegalArgumentException e) {
                try {
                    // A word that is neither a scheme name nor a valid URL ends with
                    // IllegalArgumentException carrying the URL error as its cause.
                    return new IMHandle(new URL(values[0]), values[1]);
                } catch (MalformedURLException e2) {
                    throw new IllegalArgumentException("Invalid IMHandle " + value, e2);
                }
            }
        }

        @Override
        public String format(IMHandle value) {
            return value.getProtocol() + " " + value.getAddress();
        }
    }

    public static class IntegerEditor extends TypeEditor<Integer> {

        @Override
        public Integer parse(String value) {
            return Integer.parseInt(value);
        }
    }

    /**
     * Uses the same text form as the key fields, Kind(id) or Kind("name") with "/" between
     * ancestors.
     */
    public static class KeyEditor extends TypeEditor<Key> {

        @Override
        public Key parse(String value) {
            return parseKey(value);
        }

        @Override
        public String format(Key value) {
            return formatKey(value);
        }
    }

    public static class LinkEditor extends TypeEditor<Link> {

        @Override
        public Link parse(String value) {
            return new Link(value);
        }

        @Override
        public String format(Link value) {
            return value.getValue();
        }
    }

    public static class LongEditor extends TypeEditor<Long> {

        @Override
        public Long parse(String value) {
            return Long.parseLong(value);
        }
    }

    public static class PhoneNumberEditor extends TypeEditor<PhoneNumber> {

        @Override
        public PhoneNumber parse(String value) {
            return new PhoneNumber(value);
        }

        @Override
        public String format(PhoneNumber value) {
            return value.getNumber();
        }
    }

    public static class PostalAddressEditor extends TypeEditor<PostalAddress> {

        @Override
        public PostalAddress parse(String value) {
            return new PostalAddress(value);
        }

        @Override
        public String format(PostalAddress value) {
            return value.getAddress();
        }
    }

    /**
     * Rating travels as its integer; non-numeric text throws NumberFormatException from
     * Integer.parseInt.
     */
    public static class RatingEditor extends TypeEditor<Rating> {

        @Override
        public Rating parse(String value) {
            return new Rating(Integer.parseInt(value));
        }

        @Override
        public String format(Rating value) {
            return Integer.toString(value.getRating());
        }
    }

    public static class ShortEditor extends TypeEditor<Short> {

        @Override
        public Short parse(String value) {
            return Short.parseShort(value);
        }
    }

    public static class ShortBlobEditor extends TypeEditor<ShortBlob> {

        @Override
        public boolean needsBigEditor() {
            return true;
        }

        @Override
        public ShortBlob parse(String value) {
            return new ShortBlob(Base64Util.decodeBase64(value));
        }

        @Override
        public String format(ShortBlob value) {
            return Base64Util.encodeBase64(value.getBytes());
        }
    }

    /**
     * Strings pass through unchanged both ways.
     */
    public static class StringEditor extends TypeEditor<String> {

        @Override
        public String parse(String value) {
            return value;
        }
    }

    public static class TextEditor extends TypeEditor<Text> {

        @Override
        public boolean needsBigEditor() {
            return true;
        }

        @Override
        public Text parse(String value) {
            return new Text(value);
        }

        @Override
        public String format(Text value) {
            return value.getValue();
        }
    }

    /**
     * Both directions return null, so parseProperty yields null for user values and formatProperty
     * shows nullValue.
     */
    public static class UserEditor extends TypeEditor<User> {

        @Override
        public User parse(String value) {
            return null;
        }

        @Override
        public String format(User value) {
            return null;
        }
    }

    /**
     * Reads and writes a list of strings as one comma-separated line.
     */
    public static class StringListEditor extends TypeEditor<List> {

        @Override
        public boolean needsBigEditor() {
            return true;
        }

        @Override
        public List<String> parse(String value) {
            List<String> list = new ArrayList<String>();
            if(value != null) {
                // Stripping brackets and folding ", " to "," lets toString output be read too:
                // "[a, b]" becomes "a,b" and then ["a", "b"].
                value = value.replace("[", "");
                value = value.replace("]", "");
                value = value.replace(", ", ",");
                // An empty string after stripping splits into one empty token, giving a
                // one-element list; parseProperty never gets that far because it returns null for
                // empty input.
                String[] tokens = value.split(",");
                Collections.addAll(list, tokens);
            }
            return list;
        }

        @Override
        public String format(List list) {
            String result = "";
            if(list != null) {
                for (int i=0;i<list.size();i++) {
                    result += list.get(i) + ",";
                }
                // Drops the comma appended after the last element.
                if (result.length() > 0) result = result.substring(0, result.length() - 1);
            }
            return result;
        }
    }

    /* UTILITY METHODS */

    public static boolean contains(Object object, Object value) {
        // An empty filter value (null or "") matches everything; otherwise object must be non-null
        // and its toString must contain value's toString.
        return isEmpty(value) || object != null && object.toString().contains(value.toString());
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isNotEmpty(Object value) {
        // Dispatches on the runtime type, so a String held in an Object variable still counts ""
        // as empty.
        return value instanceof String ? isNotEmpty((String)value) : value != null;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Object value) {
        // Same runtime check as isNotEmpty(Object): "" and null are empty, any other object is
        // not.
        return value instanceof String ? isEmpty((String)value) : value == null;
    }

    /**
     * Builds one bean per entry in the map's own iteration order, so a LinkedHashMap such as
     * pageSizes keeps its order.
     */
    public static List<NameValueBean> toList(Map<String, String> data) {
        List<NameValueBean> nameValueList = new ArrayList<NameValueBean>();
        for(String key : data.keySet()) {
            NameValueBean nameValueBean = new NameValueBean(key, data.get(key));
            nameValueList.add(nameValueBean);
        }
        return nameValueList;
    }

}
