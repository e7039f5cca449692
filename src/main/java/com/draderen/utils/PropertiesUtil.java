package com.draderen.utils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of the application.properties file on the classpath.
 */
public class PropertiesUtil {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("application");

    /**
     * The message under key, with {0}, {1}... replaced by args.
     */
    public static String getString(String key, String[] args) {
        return MessageFormat.format(BUNDLE.getString(key), (Object[]) args);
    }
}
