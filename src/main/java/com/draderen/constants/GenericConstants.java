/*
 * Content type for JSON responses with UTF-8 text.
 */
package com.draderen.constants;

public class GenericConstants {

    public static final String CT_JSON_UTF8 = "application/json; charset=UTF-8";
}
