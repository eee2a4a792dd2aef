package com.sap.vmc.monitor.jarm.impl;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of at most a fixed number of entries, ordered by value, the highest first. An entry is
 * taken only when its value reaches the list's minimum value and, once the list is full, exceeds
 * the lowest value listed; of equal values the earlier entry ranks first.
 */
public class TopList implements Serializable {

    private TopStruct[] elems;
    private int count;
    private long minValue;

    protected TopList(int size, long minValue) {
        this.elems = new TopStruct[size];
        this.minValue = minValue;
    }

    /**
     * Inserts a copy of the entry. Returns the entry given when it is not taken, the entry that
     * dropped out of a full list, or an empty entry when the list still had room; the object of
     * the returned entry is no longer held by the list.
     */
    protected TopStruct insertElem(TopStruct elem) {
        TopStruct freed;
        int pos;

        // An entry below the minimum value is never taken, even while the list still has room.
        if (elem.value < minValue) {
            return elem;
        }
        // While there is room the entry starts at the end. Once the list is full it can replace
        // only the last (lowest) entry, and only with a strictly higher value, so an equal value
        // keeps the entry already listed.
        if (count < elems.length) {
            freed = new TopStruct();
            pos = count++;
        } else if (count > 0 && elem.value > elems[count - 1].value) {
            freed = elems[count - 1];
            pos = count - 1;
        } else {
            return elem;
        }
        // Moves lower entries down one place. The strict comparison leaves an equal, earlier entry
        // above the new one. Example: with room for 4 and values 9,5,5, inserting 7 ends at index
        // 1, giving 9,7,5,5. Inserting another 5 stays at index 3.
        while (pos > 0 && elems[pos - 1].value < elem.value) {
            elems[pos] = elems[pos - 1];
            pos--;
        }
        // The list keeps a new entry of its own, so the entry passed in is never held.
        elems[pos] = new TopStruct(elem.obj, elem.objName, elem.value);
        return freed;
    }

    /**
     * Returns the objects of the first maxResults entries whose name matches the pattern: null or
     * "*" matches every name, a pattern ending in '*' the names with that prefix, any other
     * pattern the name itself.
     */
    protected Object[] searchElems(String namePattern, int maxResults) {
        ArrayList result = new ArrayList();
        boolean all = namePattern == null || namePattern.equals("*");
        boolean prefix = !all && namePattern.endsWith("*");
        String name = prefix ? namePattern.substring(0, namePattern.length() - 1) : namePattern;

        // Stops after maxResults matches. Zero or a negative maxResults gives an empty array.
        for (int i = 0; i < count && result.size() < maxResults; i++) {
            String objName = elems[i].objName;
            // An entry without a name matches only null or "*".
            if (all || (objName != null
                        && (prefix ? objName.startsWith(name) : objName.equals(name)))) {
                result.add(elems[i].obj);
            }
        }
        return result.toArray();
    }

    /**
     * Returns the entry at the given rank, or null beyond the last entry.
     */
    protected TopStruct getElem(int index) {
        return (index >= 0 && index < count) ? elems[index] : null;
    }

    /**
     * Whether an entry of the list holds the object.
     */
    protected boolean contains(Object obj) {
        for (int i = 0; i < count; i++) {
            if (elems[i].obj.equals(obj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the list and gives it the new size.
     */
    protected void resetAll(int size) {
        // The minimum value is kept.
        elems = new TopStruct[size];
        count = 0;
    }
}
