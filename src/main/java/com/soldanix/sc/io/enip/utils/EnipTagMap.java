package com.soldanix.sc.io.enip.utils;

import java.util.HashMap;
import java.util.List;

/**
 * An <code>EnipTagMap</code> is a simple platform-independent utility class for storing
 * <code>List</code> values by <code>String</code> key.
 */
public class EnipTagMap extends HashMap {

    // ++++++++++ METHODS ++++++++++

    /**
     * Gets the <code>List</code> value associated with a given key. If the key does not exist,
     * <code>null</code> is returned.
     *
     * <p>This method is thread-safe.
     *
     * @param key The key for which the associated <code>List</code> should be retrieved.
     * @return The <code>List</code> associated with the specified key, or <code>null</code> if it
     * does not exist.
     */
    public synchronized List getList(String key) {
        // Only these four methods lock on the map. Inherited HashMap methods such as get, put and
        // iteration take no lock. A stored value that is not a List makes this cast throw
        // ClassCastException.
        return (List) super.get(key);
    }

    /**
     * Puts a <code>List</code> value into the map, and returns any old value associated with the
     * given key if the key already exists. If the key does not exist, <code>null</code> is
     * returned.
     *
     * <p>This method is thread-safe.
     *
     * @param key   The key for which the <code>List</code> should be associated.
     * @param value The <code>List</code> to be associated with the specified key.
     * @return The old <code>List</code> associated with the specified key, or <code>null</code> if
     * the key does not exist.
     */
    public synchronized List putList(String key, List value) {
        return (List) super.put(key, value);
    }

    /**
     * Checks if the map contains a value for the given key. If the key does not exist,
     * <code>false</code> is returned.
     *
     * <p>This method is thread-safe.
     *
     * @param key The key to check for existence in the map.
     * @return <code>true</code> if the map contains a value for the given key;
     * <code>false</code> otherwise.
     */
    public synchronized boolean hasList(String key) {
        // This is true even when the stored value is null, so hasList can be true while getList
        // returns null.
        return super.containsKey(key);
    }

    /**
     * Removes the <code>List</code> value associated with a given key, and returns the value if it
     * existed. If the key does not exist, <code>null</code> is returned.
     *
     * <p>This method is thread-safe.
     *
     * @param key The key for which the associated <code>List</code> should be removed.
     * @return The <code>List</code> previously associated with the specified key, or
     * <code>null</code> if it did not exist.
     */
    public synchronized List removeList(String key) {
        return (List) super.remove(key);
    }
}
