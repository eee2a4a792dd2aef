package com.sap.vmc.util.collection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Custom implementation of a list class supporting specialized list operations for the Node class.
 * 
 */
public class NodeList
    implements Serializable, Iterable<Node>
{
    private List<Node> list;

    /**
     * Wraps the given list without copying, so changes go to the list given in.
     */
    private NodeList(List<Node> list)
    {
        this.list = list;
    }

    public NodeList()
    {
        list = new ArrayList<Node>();
    }

    public NodeList(int initialCapacity)
    {
        list = new ArrayList<Node>(initialCapacity);
    }

    public int size()
    {
        return list.size();
    }

    public boolean isEmpty()
    {
        return list.isEmpty();
    }

    public boolean contains(Node o)
    {
        return list.contains(o);
    }

    /**
     * Look for nodes in the tree with the same key as the argument.
     * @param key key to search for.
     * @return the node with the same key being search for or null if node was not found.
     */
    public Node findNodeByKey(Object key)
    {
        int size = list.size();

        for (int i = 0; i < size; i++)
        {
            Node node = list.get(i);

            // Depth-first search: each node and its whole subtree are searched before the next
            // sibling.
            Node found = node.findNodeByKey(key);
            if (found != null)
                return found;
        }

        return null;
    }

    /*
     * @see Collection#iterator()
     */
    public Iterator<Node> iterator()
    {
        return list.iterator();
    }

    /**
     * Gives access to the backing list.
     * @return the backing list as a collection.
     */
    public Collection toCollection()
    {
        // The backing list itself is returned, so changes through it change this list.
        return list;
    }
    
    /*
     * @see Collection#toArray()
     */
    public Node[] toArray()
    {
        Node[] result = new Node[list.size()];
        // Passing an array of exactly the right size makes the list fill and return that array,
        // with no second array made.
        return list.toArray(result);
    }

    /*
     * @see Collection#toArray(Object[])
     */
    public Node[] toArray(Node[] a)
    {
        return list.toArray(a);
    }

    /*
     * @see Collection#toArray(Object[])
     */
    public Object[] toArray(Object[] a)
    {
        return list.toArray(a);
    }

    /*
     * @see Collection#add(Object)
     */
    public boolean add(Node o)
    {
        return list.add(o);
    }
    
    /**
     * Appends all nodes of the given list.
     * @param listToAdd list of nodes to append.
     */
    public void add(NodeList listToAdd)
    {
    	int size = listToAdd.size();
    	for (int i = 0; i < size; i++)
    	{
    		// Reads the size first, so adding a list to itself doubles it once instead of looping
    		// forever.
    		list.add(listToAdd.get(i));
    	}
    }

    /*
     * @see Collection#remove(Object)
     */
    public boolean remove(Node o)
    {
        return list.remove(o);
    }

    /*
     * @see Collection#containsAll(Collection)
     */
    public boolean containsAll(NodeList c)
    {
        return list.containsAll(c.list);
    }

    /*
     * @see Collection#addAll(Collection)
     */
    public boolean addAll(NodeList c)
    {
        return list.addAll(c.list);
    }

    /*
     * @see List#addAll(int, Collection)
     */
    public boolean addAll(int index, NodeList c)
    {
        return list.addAll(index, c.list);
    }

    /*
     * @see Collection#removeAll(Collection)
     */
    public boolean removeAll(NodeList c)
    {
        return list.removeAll(c.list);
    }

    /*
     * @see Collection#retainAll(Collection)
     */
    public boolean retainAll(NodeList c)
    {
        return list.retainAll(c.list);
    }

    public NodeList getReversedList()
    {
        NodeList result = new NodeList();

        for (int i = list.size() - 1; i >= 0; i--)
            result.add(list.get(i));

        return result;
    }

    /*
     * @see Collection#clear()
     */
    public void clear()
    {
        list.clear();
    }

    /*
     * @see Collection#equals(Object)
     */
    public boolean equals(Object o)
    {
        // Another NodeList is compared by its backing list; anything else is compared with the
        // backing list directly.
        if (o instanceof NodeList)
            return list.equals(((NodeList) o).list);
        return list.equals(o);
    }

    /*
     * @see Collection#hashCode()
     */
    public int hashCode()
    {
        return list.hashCode();
    }

    /*
     * @see Object#toString()
     */
    public String toString()
    {
        return list.toString();
    }

    /*
     * @see List#get(int)
     */
    public Node get(int index)
    {
        return list.get(index);
    }

    /**
     * Find the first node with the given name.
     * @param name name to search for.
     * @return the first node with the given name or null if there's none.
     */
    public Node get(String name)
    {
        int size = list.size();

        for (int i = 0; i < size; i++)
        {
            Node node = list.get(i);

            // Calling name.equals lets a node with a null name be skipped, but a null name
            // argument throws NullPointerException.
            if (name.equals(node.getName()))
                return node;
        }

        return null;
    }

    /**
     * Find all notes matching the given name.
     * @param name name to search for.
     * @return the node list of all matches or empty list if there was no match at all.
     */
    public NodeList getElementsWithName(String name)
    {
        NodeList result = new NodeList();

        int size = list.size();
        for (int i = 0; i < size; i++)
        {
            Node actualNode = list.get(i);
            if (name.equals(actualNode.getName()))
                result.add(actualNode);
        }

        return result;
    }

    /*
     * @see List#set(int, Object)
     */
    public Node set(int index, Node element)
    {
        return list.set(index, element);
    }

    /*
     * @see List#add(int, Object)
     */
    public void add(int index, Node element)
    {
        list.add(index, element);
    }

    /*
     * @see List#remove(int)
     */
    public Node remove(int index)
    {
        return list.remove(index);
    }

    /*
     * @see List#indexOf(Object)
     */
    public int indexOf(Node o)
    {
        return list.indexOf(o);
    }

    /*
     * @see List#lastIndexOf(Object)
     */
    public int lastIndexOf(Node o)
    {
        return list.lastIndexOf(o);
    }
    
    /**
     * Return the index of the next node from pos with the given name.
     * <p>Special handling is made for node names of the type "job_*":
     * these are matched against the composite names of the nodes, so that
     * job nodes can be viewed as separate nodes during comparison.
     * @param pos the position to start searching at.
     * @param name the name of the node we're looking for.
     * @return index of the node we've been looking for, or -1 if there is none.
     */
    public int indexOf(int pos, String name)
    {
        // special handling of names "job_*"
        boolean isJobNode = name.startsWith("job_");

        int size = list.size();
        // A pos at or past the size gives -1 without any check, which the tree comparison uses to
        // search past the last match.
        for (; pos < size; pos++)
        {
            Node node = list.get(pos);

            if (isJobNode)
            {
                String nodeName = node.getCompositeName();
                if (name.equals(nodeName))
                    return pos;
            }
            else if (name.equals(node.getName()))
                return pos;
        }

        return -1;
    }

    /*
     * @see List#listIterator()
     */
    public ListIterator listIterator()
    {
        return list.listIterator();
    }

    /*
     * @see List#listIterator(int)
     */
    public ListIterator listIterator(int index)
    {
        return list.listIterator(index);
    }

    /*
     * @see List#subList(int, int)
     */
    public NodeList subList(int fromIndex, int toIndex)
    {
        List<Node> sublist = list.subList(fromIndex, toIndex);

        // The sublist shares storage with this list, so changes through either show in the other.
        return new NodeList(sublist);
    }

    /**
     * Build a NodePath object from this list of Nodes.
     * @return the NodePath for this list of Nodes.
     */
    public NodePath toPath()
    {
        int size = list.size();
        NodePath path = new NodePath();

        for (int i = 0; i < size; i++)
            path.add(list.get(i).getName());

        return path;
    }
}
