/*
 * Holds a slash-separated path as an ordered list of name elements plus an absolute flag. A path
 * is built either by parse or by the add methods, and is read back through get, size and the
 * sub-path methods. toString joins the elements with "/" and caches the result in pathAsString.
 * Every method that changes the elements or the flag clears that cache, so a new mutator must do
 * the same, or toString, hashCode and compareTo will report a stale path. Equality compares the
 * elements one by one plus the flag, while hashCode and compareTo work on the joined string.
 */
package com.sap.vmc.util.collection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/*
 * Works like a java File.
 */
public class NodePath implements Serializable, Cloneable, Comparable
{

    public static final String PATH_SEPARATOR = "/";

    /**
     * Only add(String) and the path-copying adds fill this list, so every element is a String and
     * the cast in get holds.
     */
    private List elements = new ArrayList();
	private boolean absolute;

	/**
	 * Cached result of toString; null means it must be rebuilt on the next call.
	 */
	private String pathAsString;

    public NodePath()
    {
    }

	/**
	 * Copies the elements from index to the end into a new relative path. An index at or past size
	 * gives an empty path, while a negative index fails in get.
	 */
	public NodePath getSubPath(int index)
	{
		NodePath path = new NodePath();
		int size = elements.size();
		for (int i = index; i < size; i++)
		{
			path.add(this.get(i));
		}
		return path;
	}

	public NodePath getSubPath(int startIndex, int endIndex)
	{
		NodePath path = new NodePath();
		int lastIndex = elements.size() - 1;
		// endIndex is inclusive and clamped to the last element, so on a/b/c getSubPath(1, 10)
		// yields b/c. startIndex is not clamped, and the result is never absolute.
		lastIndex = endIndex > lastIndex ? lastIndex : endIndex;
		for (int i = startIndex; i <= lastIndex; i++)
		{
			path.add(this.get(i));
		}
		return path;
	}

	public NodePath add(String name)
	{
		elements.add(name);
        pathAsString = null;
		return this;
	}

    /**
     * A position at or beyond size appends instead of throwing, so add(7, "x") on a two-element
     * path puts x last.
     */
    public NodePath add(int position, String name)
    {
        if (position < elements.size())
        {
            elements.add(position, name);
        }
        else
            elements.add(name);

        pathAsString = null;
        return this;
    }

    public NodePath add(int position, NodePath path)
    {
        int sizeElements = elements.size();
        int sizePath = path.size();
        if (position < sizeElements)
        {
            // Builds a new list from the elements before position, then all of path, then the
            // rest, so inserting x/y at 1 into a/b gives a/x/y/b.
            List result = new ArrayList(elements.size() + path.size());
            for (int i=0; i<position; i++)
            {
                result.add(elements.get(i));
            }
            for (int i=0; i<sizePath; i++)
            {
                result.add(path.get(i));
            }
            for (int i=position; i<sizeElements; i++)
            {
                result.add(elements.get(i));
            }

            elements = result;
        }
        else
        {
            // Positions at or past the end append the whole given path.
            add(path);
        }

        pathAsString = null;

        return this;
    }

    public String get(int index)
    {
        return (String) elements.get(index);
    }

	public int size()
	{
		return elements.size();
	}

    /**
     * Example: "/aa/bb/cc" --> get(0) = aa, get(1) = bb, get(2) = cc
     */
    public static NodePath parse(String pathToParse)
    {
        NodePath path = new NodePath();

        // A leading slash only sets the flag, so "/aa/bb" and "aa/bb" give the same elements.
        if (pathToParse.startsWith(PATH_SEPARATOR))
        {
            path.setAbsolute(true);
            pathToParse = pathToParse.substring(1);
        }
        else
            path.setAbsolute(false);

        // only slashes are separators!
        StringTokenizer st = new StringTokenizer(pathToParse, PATH_SEPARATOR);
        // StringTokenizer skips empty tokens, so "a//b" and "a/b/" both yield a and b, and "/"
        // alone gives an absolute path with no elements.
        while (st.hasMoreTokens())
        {
            path.add(st.nextToken());
        }
        return path;
    }

    /**
     * Appends the elements of path but leaves this path's absolute flag as it was.
     */
    public NodePath add(NodePath path)
    {
        for (int i=0, size = path.size(); i<size; i++)
            elements.add(path.get(i));

        pathAsString = null;
        return this;
    }

	public void clear()
	{
        pathAsString = null;
		elements.clear();
	}

    public String toString()
    {
        if (pathAsString == null)
        {
            StringBuffer result = new StringBuffer();
            // Absolute paths get a leading slash, so toString of parse("/aa/bb") gives back
            // "/aa/bb", though "a//b" comes back as "a/b".
            if (absolute)
            	result.append('/');
            int size = elements.size();

            for (int i=0; i<size - 1; i++)
            {
                result.append(this.get(i));
                result.append(PATH_SEPARATOR);
            }

            if (size > 0)
                result.append(this.get(size-1));

            pathAsString = result.toString();
        }

	    return pathAsString;
	}

    public boolean equals(Object o)
    {
        if (o == null) return false;
        if (o == this) return true;
	    if (o instanceof NodePath)
        {
            return equals((NodePath) o);
        }
        return false;
    }

    public boolean equals(NodePath path)
    {
        if (path == null) return false;
        if (path == this) return true;
        
        // Paths with the same names but different flags are unequal, which agrees with hashCode
        // because their strings differ by the leading slash.
        if (path.size() != this.size() || path.absolute != absolute)
            return false;
        for (int i=0, size = this.size(); i<size; i++)
        {
            if (!this.get(i).equals(path.get(i)))
                return false;
        }

        return true;
    }

    public int hashCode()
    {
	    return toString().hashCode();
    }

	/**
	 * The end index is inclusive, so getPrefix(0) on a/b is a, not an empty path.
	 */
	public NodePath getPrefix(int position)
	{
		return getSubPath(0, position);
	}

	public NodePath getSuffix(int position)
	{
		// getSubPath clamps the end, so this returns the elements from position through the last
		// one.
		return getSubPath(position, this.size());
	}

	public Object clone()
	{
		NodePath copy = new NodePath();
		copy.add(this);
		copy.setAbsolute(absolute);
		return copy;
	}

	public boolean isAbsolute()
	{
		return absolute;
	}

	public void setAbsolute(boolean absolute)
	{
		this.absolute = absolute;
		pathAsString = null;
	}

	public int compareTo(Object o)
	{
		NodePath other = (NodePath) o;

		// Orders by the joined string, so any argument that is not a NodePath fails with
		// ClassCastException.
		return this.toString().compareTo(other.toString());
	}
}
