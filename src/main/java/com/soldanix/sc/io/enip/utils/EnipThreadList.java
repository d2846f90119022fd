package com.soldanix.sc.io.enip.utils;

import java.util.ArrayList;

/**
 * An <code>EnipThreadList</code> is a simple platform-independent utility class for storing
 * <code>Thread</code> objects.
 *
 * <p>Implementation:
 *
 * <p>The list is extended with synchronized accessor methods to be thread safe.
 *
 */
public class EnipThreadList extends ArrayList {

    // ++++++++++ METHODS ++++++++++
    
    /**
     * Gets the <code>Thread</code> value at a given index.
     *
     * <p>This method is thread-safe.
     *
     * @param index The index of the Thread to retrieve.
     * @return The <code>Thread</code> at the specified index.
     */
    public synchronized Thread getThread(int index) {
        // Only these three methods lock on the list; inherited ArrayList methods do not. An index
        // outside the list throws IndexOutOfBoundsException.
        return (Thread) super.get(index);
    }

    /**
     * Add a <code>Thread</code> to the list
     *
     * <p>This method is thread-safe.
     *
     * @param t The <code>Thread</code> to be added to the list
     * @return <code>true</code> if added successfully; <code>false</code> otherwise.
     */
    public synchronized boolean addThread(Thread t) {
        return super.add(t);
    }

    /**
     * Removes the <code>Thread</code>
     *
     * <p>This method is thread-safe.
     *
     * @param t The <code>Thread</code> to remove.
     * @return <code>true</code> if removed; <code>false</code> otherwise.
     */
    public synchronized boolean removeThread(Thread t) {
        // Removes only the first entry equal to t, so a thread added twice stays listed once.
        return super.remove(t);
    }
}
