package com.sap.vmc.util.collection;

import java.io.Serializable;

/**
 * An item of an intrusive, circular, doubly linked list. An item that is in no list is linked to
 * itself ("alone"); a list is usually kept as a head item whose successors are the elements.
 */
public class DListItem implements Serializable
{
    /**
     * A new item is alone: both links point to itself, so unlinking it changes nothing.
     */
    private DListItem next = this;
    private DListItem prev = this;

    /**
     * @return the successor of this item; the item itself if it is alone.
     */
    public DListItem getNext()
    {
        return next;
    }

    /**
     * @return whether this item is in no list.
     */
    public boolean isAlone()
    {
        return next == this;
    }

    /**
     * Links this item into the list of <code>target</code>, just before it. Inserting before a
     * list's head appends to the list.
     * @param target an item of the list
     */
    public void insertBefore(DListItem target)
    {
        // Unlinking first lets an item move within a list or between lists. Inserting an item
        // before or after itself leaves it alone.
        unlink();
        next = target;
        // Order matters: target.prev is read here, before it is overwritten with this item.
        prev = target.prev;
        prev.next = this;
        target.prev = this;
    }

    /**
     * Links this item into the list of <code>target</code>, just after it.
     * @param target an item of the list
     */
    public void insertAfter(DListItem target)
    {
        unlink();
        prev = target;
        next = target.next;
        next.prev = this;
        target.next = this;
    }

    /**
     * Unlinks this item from its list; it is alone afterwards.
     */
    public void remove()
    {
        unlink();
    }

    /**
     * Unlinks this item; not overridable, so that an insert does not run what a subclass adds to
     * <code>remove</code>.
     */
    private void unlink()
    {
        // This also holds for an alone item, where both assignments write this onto itself.
        prev.next = next;
        next.prev = prev;
        next = this;
        prev = this;
    }
}
