/*
 * Removes one key from the default memcache service.
 */
package com.draderen.utils;

import com.google.appengine.api.memcache.MemcacheServiceFactory;

public class MemcacheUtil {

    public static void removeCache(String key) {
        MemcacheServiceFactory.getMemcacheService().delete(key);
    }
}
