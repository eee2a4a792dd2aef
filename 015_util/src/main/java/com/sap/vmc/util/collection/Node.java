package com.sap.vmc.util.collection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This class represents a Node for a tree data structure. Each Node may have a parent Node and any number
 * of child Nodes. Each Node has a string 'name' and may also have an arbitrary 'key' which is an Object.
 * Additionally, multiple string--string pairs of properties may be associated with each Node, similar to
 * java.util.Properties.
 */
public class Node
    implements Serializable, Cloneable
{
    protected NodeList children;

    protected String name;

    protected Node parent;

    protected Properties properties;

    protected Object key;

    /**
     * A constructor which takes a Node name.  Sets up an empty object.
     * @param name name of the node.
     */
    public Node(String name)
    {
        // The key is null for nodes built through this constructor, so findNodeByKey never matches
        // them unless setKey is called later.
        this(null, name);
    }

    /**
     * A constructor which takes a Node key and name. Sets up an empty object.
     * @param key key of the node.
     * @param name name of the node.
     */
    public Node(Object key, String name)
    {
        // Children start empty and the parent starts null, so a new node counts as both a root and
        // a leaf until it is attached or given children.
        children = new NodeList();

        this.name = name;

        parent = null;

        this.key = key;
    }

    /**
     * Gets the child node at the given index. Remember that indices start at 0.
     * @param index index of the child node to be retrieved.
     * @return child node to be retrieved.
     */
    public Node getChild(int index)
    {
        // Throws IndexOutOfBoundsException for an index outside 0 to getNumChildren() - 1; no null
        // is returned.
        return children.get(index);
    }

    /**
     * Gets the first child node matching the name.
     * @param name name of the child node to be retrieved.
     * @return child node to be retrieved or null if unknown name.
     */
    public Node getChild(String name)
    {
        return children.get(name);
    }
    
    /**
     * Gets all child nodes matching the name.
     * @param name name of the child node to be retrieved.
     * @return a list of all child nodes matching the name, empty if there are none.
     */
    public NodeList getChildren(String name)
    {
        // The result is a fresh list, so adding to or removing from it leaves this node's children
        // unchanged.
        return children.getElementsWithName(name);
    }

    /**
     * Gets all children of this node.
     * @return a list with all child nodes.
     */
    public NodeList getChildren()
    {
        // The live child list itself is returned; nodes added through it get no parent pointer,
        // which checkIntegrity later reports as an IllegalStateException.
        return children;
    }

    /**
     * Gets the number of children of this node.
     * @return the number of children.
     */
    public int getNumChildren()
    {
        return children.size();
    }

    /**
     * Adds a new child node to the node specified by the path under this node.
     * @param path absolute or relative path of the node on which the new node should be added.
     * @param node the new node that should get added as a child to the node specified by the path.
     * @return true on success, otherwise false.
     * @see #findNode
     */
    public boolean addNode(NodePath path, Node node)
    {
        // findNode may climb to the root for an absolute path, so the new child can land outside
        // this node's subtree.
        Node nodeToAddTo = findNode(path);
        if (nodeToAddTo != null)
        {
            nodeToAddTo.addChild(node);
            return true;
        }

        return false;
    }

    /**
     * Adds a new child node to the node specified by the path unter this node.
     * @param path absolute or relative path of the node on which the new node should be added.
     * @param node the new node that should get added as a child to the node specified by the path.
     * @return true on success, otherwise false.
     * @see #findNode
     */
    public boolean addNode(String path, Node node)
    {
        return addNode(NodePath.parse(path), node);
    }

    /**
     * Adds a new child node to the node specified by the path under this node.
     * @param path relative path of the node on which the new node should be added.
     * @param node the new node that should get added as a child to the node specified by the path.
     * @return true on success, otherwise false.
     * @see #findSubNode
     */
    public boolean addSubNode(NodePath path, Node node)
    {
        Node nodeToAddTo = findSubNode(path);
        if (nodeToAddTo != null)
        {
            nodeToAddTo.addChild(node);
            return true;
        }

        return false;
    }

    /**
     * Adds a new child node to the node specified by the path unter this node.
     * @param path relative path of the node on which the new node should be added.
     * @param node the new node that should get added as a child to the node specified by the path.
     * @return true on success, otherwise false.
     * @see #findSubNode
     */
    public boolean addSubNode(String path, Node node)
    {
        return addSubNode(NodePath.parse(path), node);
    }
    
    /**
     * Add a child node. It will be added as the last node. Its parent will be
     * set to this node.
     * @param child the child node to be added.
     */
    public void addChild(Node child)
    {
        // The child is appended without being detached from any earlier parent, so a node added
        // twice sits in two child lists and checkIntegrity then rejects the tree.
        children.add(child);

        child.setParent(this);
    }

    /**
     * Add a list of child nodes. They will be added as the last nodes in the same
     * order as they are in the list. They will be added as child nodes of this node.
     * The parent pointer will also be set to this node.
     * @param children list of child nodes to be added.
     */
    public void addChildren(NodeList children)
    {
        int size = children.size();
        // The size is read once before the loop; passing this node's own child list would
        // therefore copy each entry only once instead of looping forever.
        for (int i = 0; i < size; i++)
            addChild(children.get(i));
    }

    /**
     * Add an array of child nodes. They will be added as the last nodes in the same
     * order as they are in the array. They will be added as child nodes of this node.
     * The parent pointer will also be set to this node.
     * @param children array of child nodes to be added.
     */
    public void addChildren(Node[] children)
    {
        int size = children.length;
        for (int i = 0; i < size; i++)
            addChild(children[i]);
    }

    /**
     * Gets the parent node.
     * @return the parent node of this node or null if this node doesn't have a parent node.
     */
    public Node getParent()
    {
        return parent;
    }

    /**
     * Sets the parent node.
     * @param parent the new parent of this node or null if this node shouldn't have any parent node anymore.
     */
    protected void setParent(Node parent)
    {
        this.parent = parent;
    }

    /**
     * Gets the name of this node.
     * @return name of this node.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name of this node.
     * @param name new name of this node.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Gets the key of this node.
     * @return key of this node or null if this node doesn't have a key.
     */
    public Object getKey()
    {
        return key;
    }

    /**
     * Sets the key of the node.
     * @param key key of this node or null if this node shouldn't have any key anymore.
     */
    public void setKey(Object key)
    {
        this.key = key;
    }

    /**
     * Removes a child node. It will be removed and you will be returned a reference to this node, so that
     * you can re-use it if you want.
     * @param index the index of the child node to be removed.
     * @return a reference to the child node which got removed.
     * @see #removeChild(Node)
     */
    public Node removeChild(int index)
    {
        Node child = children.remove(index);
        child.parent = null;
        return child;
    }

    /**
     * Removes a child node specified by a reference to it.
     * @param node the node which should get removed from this node as a child.
     * @return true on success, false otherwise (e.g. node isn't child of this node).
     * @see #deleteNode(NodePath)
     * @see #deleteSubNode(NodePath)
     * @see #removeChild(int)
     */
    public boolean removeChild(Node node)
    {
        // Finds the child by equals, as the list's remove does, so the parent cleared is that of
        // the node removed.
        int index = children.indexOf(node);
        if (index >= 0)
            removeChild(index);
        return index >= 0;
    }

    /**
     * Add a property to the node. If a property with the same key exists, its value
     * will be overwritten.
     * @param name string name of the property.
     * @param value string value of the property.
     */
    public void addProperty(String name, String value)
    {
        //first time we need properties, create it
        synchronized(this)
        {
            // The lock covers only the lazy creation, so two threads adding the first property
            // cannot each create their own Properties and lose the other's value.
            if (properties == null)
                properties = new Properties();
        }

        // Properties is a Hashtable, so a null name or value throws NullPointerException here.
        properties.setProperty(name, value);
    }

    /**
     * Add new string--string (name--value) properties. If a property with the same key exists,
     * its value will be overwritten.
     * @param props properties to add.
     */
    public void addProperties(Properties props)
    {
        for (Enumeration e = props.keys(); e.hasMoreElements(); )
        {
            // The cast throws ClassCastException if props holds a key that is not a String.
            String key = (String) e.nextElement();
            // getProperty also reads the defaults of props, so a default value is copied only when
            // props holds a key for it.
            addProperty(key, props.getProperty(key));
        }
    }

    /**
     * Retrieve the value for the given property.
     * @param name the key for which to retrieve the value.
     * @return the value or null, if there is no property with the given key.
     */
    public String getProperty(String name)
    {
        if (properties != null)
            return properties.getProperty(name);

        return null;
    }

    /**
     * Search for the first occurance of a specific subnode.  If the supplied path is
     * absolute, search starting at the root of this tree.
     * @param path a path string describing the subnode to find.
     * @return the first subnode, or null if the subnode could not be found.
     */
    public Node findSubNode(String path)
    {
        return findSubNode(NodePath.parse(path));
    }

    /**
     * Search for the first occurance of a specific subnode.  If the supplied path is
     * absolute, search starting at the root of this tree.
     * @param path a NodePath object describing the subnode to find.
     * @return the first subnode, or null if the subnode could not be found.
     */
    public Node findSubNode(NodePath path)
    {
        // returns the first subnode, or null if no subnode is found

        NodeList result = findSubNodes(path);

        // findSubNodes never returns null as shown, but the null check also covers an override
        // that does.
        if ((result != null) && (result.size() >= 1))
            return result.get(0);

        return null;
    }

    /**
     * An internal method, provided for performance reasons only.
     * @param path the path object.
     * @return find the nodes with the given path.
     */
    private NodeList findSubNodesInternal(NodePath path)
    {
        // Throws for a null or empty path before path.get(0) is read, so an empty path fails with
        // IllegalArgumentException and not an index error.
        ensurePathIntegrity(path);

        String pathElement = path.get(0);

        // step 1: find all siblings matching the first element
        NodeList matches = children.getElementsWithName(pathElement);

        // Each match is searched with the remaining path and its hits are appended in sibling
        // order, so results come depth-first, left to right.
        NodeList result;

        // are there remaining elements, the children still need to search?
        if (path.size() > 1)
        {
            // step 2: multiple-recursion through all siblings
            path = path.getSubPath(1);

            // step 3: build list
            result = new NodeList();

            for (int i = 0; i < matches.size(); i++)
            {
                Node node = matches.get(i);
                // Appends the nested results one by one instead of nesting lists, keeping the
                // result flat.
                result.add(node.findSubNodesInternal(path));
            }
        }
        else
            result = matches;

        return result;
    }

    /**
     * Search for all occurances of a specific subnode.
     * @param path a NodePath object describing the subnode to find.
     * @return the list of occurances of the subnode.
     */
    public NodeList findSubNodes(NodePath path)
    {
        // step 0: redirect, if absolute path
        if (path.isAbsolute())
            return findNodes(path);

        // A relative path is matched from the children down, so its first element names a child
        // and never this node.
        return findSubNodesInternal(path);
    }

    /**
     * Search for all occurances of a specific subnode.
     * @param path a NodePath object describing the subnode to find.
     * @return the list of occurances of the subnode.
     */
    public NodeList findSubNodes(String path)
    {
        return findSubNodes(NodePath.parse(path));
    }

    /**
     * Find all nodes for the given path.
     * @param path path object to match nodes against.
     * @return list of nodes for path.
     */
    public NodeList findNodes(String path)
    {
        return findNodes(NodePath.parse(path));
    }

    /**
     * Find all nodes for the given path.
     * @param path path object to match nodes against.
     * @return list of nodes for path.
     */
    public NodeList findNodes(NodePath path)
    {
        // path must not be null or empty
        ensurePathIntegrity(path);

        // If we get an absolute path, run the search on the root first.
        if (path.isAbsolute() && !isRoot())
            return findRoot().findNodes(path);

        // end condition?
        if (path.size() == 1 && path.get(0).equals(name))
        {
            // A one-element path names this node itself, so the result holds only this node and no
            // child is searched.
            NodeList result = new NodeList();
            result.add(this);

            return result;
        }
        else if (!path.get(0).equals(name))
            return new NodeList();

        // The first element has matched this node, so the rest is searched as a relative path
        // among its children.
        return findSubNodes(path.getSubPath(1));
    }

    /**
     * Find the first node that matches the given path.
     * @param path the path of the node we're looking for.
     * @return the first node matching the path or null if no node matched the given selector.
     */
    public Node findNode(NodePath path)
    {
        NodeList list = findNodes(path);

        // Only the first hit is used, so with duplicate names the leftmost match in depth-first
        // order wins.
        if ((list != null) && (list.size() >= 1))
            return list.get(0);

        return null;
    }

    /**
     * Find a node that matches the given path. If more than one node matches, the first one is returned.
     * @param path the path of the node we're looking for.
     * @return the first node matching the path or null if no node matched the given selector.
     */
    public Node findNode(String path)
    {
        return findNode(NodePath.parse(path));
    }

    /**
     * Look for nodes in the tree with the same key as the argument.
     * @param key key to search for.
     * @return the node with the same key being search for or null if node was not found.
     */
    public Node findNodeByKey(Object key)
    {
        // A null key on this node is never matched, so searching for null always returns null.
        if (this.key != null && this.key.equals(key))
            return this;

        return children.findNodeByKey(key);
    }

    public boolean isLeaf()
    {
        return children.size() == 0;
    }

    public boolean isRoot()
    {
        return parent == null;
    }

    /**
     * Checks all nodes of the tree to make sure only a tree will result. Prevents wrongly
     * building a mesh or other graph structures. Will thrown an IllegalStateException on failure.
     * @see #checkIntegrity(Map, boolean)
     */
    public final void checkIntegrity()
    {
        // The identity-keyed map makes a node reached twice an error even when equals would call
        // two different nodes equal.
        checkIntegrity(new HashMap(), isRoot());
    }

    /**
     * Checks all nodes of the tree to make sure only a tree will result. Prevents wrongly
     * building a mesh or other graph structures. Will thrown an IllegalStateException on failure.
     * @param visitedNodes nodes currently being visited.
     * @param rootNode true if this node is a root node.
     */
    private void checkIntegrity(Map visitedNodes, boolean rootNode)
    {
        // prevent mesh and graph structures
        Integer hashCode = new Integer(System.identityHashCode(this));
        Object other = visitedNodes.get(hashCode);
        // The identity check guards against two distinct nodes whose identity hash codes collide;
        // such a collision replaces the stored entry instead of failing.
        if (other != null && this == other)
            throw new IllegalStateException("Tree seems to be a mesh. Node '" + name + "' has two nodes referencing it as there child.");
        // Only the node this check starts from may lack a parent; every node reached as a child
        // must point back to a parent, though not checked to be this node.
        visitedNodes.put(hashCode, this);

        // make sure parent is set, except if this is a root node.
        if (!rootNode && parent == null)
            throw new IllegalStateException("Parent value for node '" + name + "' is not correctly set.");

        // Recurse into children
        for (int i = 0; i < children.size(); i++)
        {
            Node child = children.get(i);
            child.checkIntegrity(visitedNodes, false);
        }
    }

    /**
     * Flatten this tree.
     * @return a NodeList object representing the tree in a list structure
     * where the list order represents the tree depth-first, left-right.
     */
    public NodeList flatten()
    {
        // Each recursive flatten call checks its own subtree again, so flattening costs roughly
        // depth times size.
        checkIntegrity();

        NodeList result = new NodeList();
        result.add(this);

        int size = children.size();
        for (int i = 0; i < size; i++)
        {
            Node child = children.get(i);
            NodeList flatChildren = child.flatten();
            result.add(flatChildren);
        }

        return result;
    }

    /**
     * Calculate the absolute path of this node.
     * @return the absolute path to this node.
     */
    public NodePath getAbsolutePath()
    {
        // The list runs from this node up to the root, so it is reversed to read root-first; for c
        // under b under a the path becomes /a/b/c.
        NodeList nodes = findAncestors();
        nodes = nodes.getReversedList();

        // Build the path
        NodePath path = nodes.toPath();

        // Add the absolute switch
        path.setAbsolute(true);

        return path;
    }

    /**
     * Calculate the path from this node to one of its descendants.
     * @param child node to calculate relative path to this node to.
     * @return relative path from this node to the child, or null if it is no descendant.
     */
    public NodePath getPath(Node child)
    {
        NodeList list = findDescendants(child);

        if (list != null)
            return list.toPath();

        return null;
    }

    /**
     * Find the root node of the tree this node belongs to.
     * @return the root node.
     */
    public Node findRoot()
    {
        // The integrity check runs at every level of the climb, so the cost grows with depth times
        // subtree size.
        checkIntegrity();

        if (parent == null)
            return this;

        return parent.findRoot();
    }

    /**
     * To make sure all path operations behave, we've this method that will be called
     * every time to make sure the path submitted is not null and has a non-null size.
     * @param path the path we're working on.
     */
    private void ensurePathIntegrity(NodePath path)
    {
        if (path == null)
            throw new NullPointerException("path");

        if (path.size() == 0)
            throw new IllegalArgumentException("path.size() == 0");
    }

    /**
     * Will delete the subnode specified by the path param.
     * @param path relative path to the node that should get deleted.
     * @return true on success, otherwise false.  Will throw an IllegalArgumentException if deletion failed.
     */
    public boolean deleteSubNode(NodePath path)
    {
        // An absolute path is handed to deleteNode, which searches from the root.
        if (path.isAbsolute())
            return deleteNode(path);

        // Order is important: first we try to find the node to delete.
        // If that fails, no error is to be reported.
        // Now the getParent() operation cannot return null.
        Node nodeToDelete = findSubNode(path);

        boolean success = false;

        if (nodeToDelete != null)
        {
            // A root node cannot get deleted
            if (nodeToDelete.isRoot())
                throw new IllegalArgumentException("cannot delete root nodes");

            // Not null here, since the root case above has already thrown.
            Node parentNode = nodeToDelete.parent;

            // Delete
            parentNode.children.remove(nodeToDelete);
            // Clearing the parent lets the removed node become the root of its own tree so it can
            // be added elsewhere.
            nodeToDelete.parent = null;

            success = true;
        }

        return success;
    }

    /**
     * Will delete the subnode specified by the path param.
     * @param path relative path to the node that should get deleted.
     * @return true on success, false otherwise. Will throw an IllegalArgumentException if deletion failed.
     */
    public boolean deleteSubNode(String path)
    {
        return deleteSubNode(NodePath.parse(path));
    }

    /**
     * Delete the first node matching the given path.
     * @param path the path to the node to delete.
     * @return true on success, false otherwise. Will throw an IllegalArgumentException if deletion failed.
     */
    public boolean deleteNode(NodePath path)
    {
        // path must not be null or empty
        ensurePathIntegrity(path);

        // If we get an absolute path, run the search on the root first.
        if (path.isAbsolute() && !isRoot())
            return findRoot().deleteNode(path);

        // end condition?
        if (path.size() == 1 && path.get(0).equals(name))
        {
            // When this node is a root, a one-element path naming it throws instead of returning
            // false.
            if (isRoot())
                throw new IllegalArgumentException("cannot delete root nodes");

            // delete from parent list
            Node parentNode = parent;
            if (parentNode != null)
                parent.children.remove(this);

            // delete parent pointer
            parent = null;

            return true;
        }
        else if (!path.get(0).equals(name))
            return false;

        // As in findNodes, the first element has matched this node, so the rest is deleted as a
        // relative path below it.
        return deleteSubNode(path.getSubPath(1));
    }

    /**
     * Delete the first node matching the given path.
     * @param path the path to the node to delete.
     * @return true on success, false otherwise. Will throw an IllegalArgumentException if deletion failed.
     */
    public boolean deleteNode(String path)
    {
        return deleteNode(NodePath.parse(path));
    }

    /**
     * Find all ancestors of this Node relative to the provided descendant.
     * @param descendant the descendant to calculate the path to.
     * @return the list of ancestors or null if descendant is no descendant at all.
     */
    public NodeList findDescendants(Node descendant)
    {
        if (descendant == null)
            throw new NullPointerException("descendant == null");

        // Sanity check
        checkIntegrity();

        // The ancestor list runs from the descendant up to this node and is reversed to read from
        // this node down; a node that is not below this one gives null.
        NodeList result = descendant.findAncestors(this);

        if (result == null)
            return null;

        return result.getReversedList();
    }

    /**
     * Find all ancestors of this Node including the node passed in as node.
     * @param ancestor the node to which the ancestors should be calculated to. Must not be null.
     * @return a list with all anchestors, or null if ancestor is no ancestor at all.
     */
    public NodeList findAncestors(Node ancestor)
    {
        if (ancestor == null)
            throw new NullPointerException("ancestor == null");

        // Sanity check
        checkIntegrity();

        // initialize
        NodeList list = new NodeList();

        // let's go!
        return findAncestors(ancestor, list);
    }

    /**
     * Find all ancestors of this Node including the node passed in as node. Ancestors specifies without argument will find
     * all ancestors of this Node to the root Node.
     * @return a list with all anchestors.
     */
    public NodeList findAncestors()
    {
        // Sanity check
        checkIntegrity();

        // initialize
        NodeList list = new NodeList();

        // let's go!
        return findAncestors(null, list);
    }

    /**
     * Find all ancestors of this Node including the node passed in as node.
     * @param ancestor the node to which the ancestors should be calculated to. Can be a descendant or null if the root should be reached.
     * @param list list in which the ancestors will be placed in.
     * @return list of ancestors or null if ancestor was not an ancestor at all.
     */
    private NodeList findAncestors(Node ancestor, NodeList list)
    {
        // Reaching the root without meeting the wanted ancestor means it is no ancestor, so null
        // is returned instead of a partial list.
        if (parent == null && ancestor != this && ancestor != null)
            return null;

        // With no wanted ancestor the walk goes up to the root and includes it.
        if (parent == null && ancestor == null)
        {
            list.add(this);
            return list;
        }

        list.add(this);

        // The wanted ancestor is included as the last entry, so asking a node for itself gives a
        // one-entry list.
        if (ancestor == this)
            return list;

        return parent.findAncestors(ancestor, list);
    }

    /**
     * Returns a list of all tree paths present in the tree, in tree order.  Paths include node names,
     * but never include node properties or keys.
     * <p>Notice: as this method recursively searches for paths to all Nodes in the tree, it can be very expensive
     * to use.
     * @return a possibly empty NodePath array.
     */
    public NodePath[] getPathListing()
    {
        checkIntegrity();

        NodePath currentPath = new NodePath();
        // Only a root gives absolute paths; from an inner node the listing is relative and starts
        // with this node's own name.
        if (isRoot())
            currentPath.setAbsolute(true);

        List result = getPathListing(currentPath, null);

        return (NodePath[]) (NodePath[]) result.toArray(new NodePath[result.size()]);
    }

    //////////////////////////////////////////////////////////////////////////
    // Utility Method(s).
    private List getPathListing(NodePath currentPath, List list)
    {
        if (list == null)
            list = new ArrayList();

        // We get a new NodePath object for each run.
        currentPath = (NodePath) currentPath.clone();

        currentPath.add(name);
        list.add(currentPath);

        for (int i = 0; i < children.size(); i++)
        {
            Node child = children.get(i);
            child.getPathListing(currentPath, list);
        }

        return list;
    }

    /**
     * Will create a detailed diff between two trees. The resulting four lists will be ordered
     * according to the trees they're taken from. The nodes of both trees are added to the lists
     * directly, no copies are made.
     * 
     * @param startNode the current node in the other tree we're comparing. Must have the same name as this node.
     * @param added list of nodes which have been added in other.
     * @param equal list of nodes which are equal.
     * @param removed list of nodes which have been deleted in other.
     * @param changed list of nodes which have been changed in other. Each entry is a Node array holding the node
     * in this tree and the corresponding node in the other tree.
     */
    public void compareTrees(Node startNode, List added, List equal, List removed, List changed)
    {
        if (startNode == null)
            throw new NullPointerException("startNode");

        if (added == null)
            throw new NullPointerException("added");

        if (equal == null)
            throw new NullPointerException("equal");

        if (removed == null)
            throw new NullPointerException("removed");

        if (changed == null)
            throw new NullPointerException("changed");

        // Only makes sense if nodes are equal, because they're only found while traversing
        // in parallel.
        if (!name.equals(startNode.name))
            throw new IllegalArgumentException("Node names do not match, this name is '" + name + "', other node's name is '" + startNode.name + "'.");

        // Call internal method to do real work.
        compareTreesInternal(startNode, added, equal, removed, changed);
    }

    /**
     * Will create a detailed diff between two trees. The nodes of both trees are added to the lists
     * directly, no copies are made.
     * 
     * @param startNode the current node in the other tree we're comparing.
     * @param added list of nodes which have been added in other.
     * @param equal list of nodes which are equal.
     * @param removed list of nodes which have been deleted in other.
     * @param changed list of nodes which have been changed in other. Each entry is a Node array holding the node
     * in this tree and the corresponding node in the other tree.
     */
    private void compareTreesInternal(Node startNode, List added, List equal, List removed, List changed)
    {
        // Add to changed only if something actually changed.
        if (equals(startNode))
        {
            // can't use a copy because it's equal, use this object instead.
            equal.add(this);
        }
        else
        {
            Node n1 = this;

            // We don't take a clone of this node here, to make this operation just a little bit faster.
            // Furthermore, the code working with these lists *knows* that the children, parent and other
            // fields might be untouched.
            changed.add(new Node[] { n1, startNode });
        }

        // Now step down the tree and recursively add to the replies.
        List concurrentNodes = new ArrayList();
        List newNodes = new ArrayList();
        List deletedNodes = new ArrayList();

        compareSubNodes(startNode, concurrentNodes, newNodes, deletedNodes);

        //
        // Let's operate on all the changes.
        //

        // Add all new nodes to added.
        for (int i = newNodes.size() - 1; i >= 0; i--)
        {
            Node node = (Node) newNodes.get(i);
            // The whole subtree of a new node is counted as added, not just its top node.
            added.addAll(node.flatten().toCollection());
        }

        // Add all deleted nodes to deleted.
        for (int i = deletedNodes.size() - 1; i >= 0; i--)
        {
            Node node = (Node) deletedNodes.get(i);
            removed.addAll(node.flatten().toCollection());
        }

        // All concurrent nodes have to be descended.
        for (int i = concurrentNodes.size() - 1; i >= 0; i--)
        {
            Node[] nodes = (Node[]) (Node[]) concurrentNodes.get(i);
            Node thisNode = nodes[0];
            Node otherNode = nodes[1];

            // The public method is used so each pair is checked for matching names again; pairs
            // from compareSubNodes always share a composite name.
            thisNode.compareTrees(otherNode, added, equal, removed, changed);
        }
    }

    /**
     * Pairs same-named children in order: the nth child called x here is matched with the nth
     * child called x in startNode; extra ones here go to deletedNodes and unmatched ones there go
     * to newNodes.
     */
    private void compareSubNodes(Node startNode, List concurrentNodes, List newNodes, List deletedNodes)
    {
        // Use a map, so we don't need to search repeatedly for subnodes.
        HashMap nameToIndex = new HashMap();

        // Go through our nodes and search for matches in startNode.
        int size = children.size();
        for (int i = 0; i < size; i++)
        {
            Node node = children.get(i);
            String name = node.getCompositeName();
            // All children with this name were handled when its first occurrence was met, so later
            // occurrences are skipped.
            if (nameToIndex.containsKey(name))
                continue;

            Node otherNode = null;

            int j = i; // index in children
            int k = -1; // index in startNode.children

            for (;;)
            {
                // Search if any of the children matches, use index of last found node (k).
                k = startNode.children.indexOf(k + 1, name);

                // If none found, we can be sure this node has been removed in other.
                if (k < 0)
                {
                    deletedNodes.add(node);

                    // In fact, we can be sure that all successors of the current node have been deleted, too.
                    while ((j = children.indexOf(j + 1, name)) >= 0)
                        deletedNodes.add(children.get(j));
                }
                else
                {
                    // The current node may have been added or deleted or matched. If a node is found in the newsrc,
                    // we'll find it one time only. Therefore, we'll need to continue searching in thissrc. If there's another
                    // node with 'name' in thissrc, it (or a successor) has been changed.
                    otherNode = startNode.children.get(k);
                    concurrentNodes.add(new Node[] { node, otherNode });

                    // Continue search for next same-named node (j) in this tree children.
                    j = children.indexOf(j + 1, name);

                    // If another same named node was found, match it against the next same named node
                    // of the other tree.
                    if (j >= 0)
                    {
                        node = getChild(j);
                        continue;
                    }

                    // No further names included in this list, start with the nodes following the current
                    // one from the other tree.
                    k = startNode.children.indexOf(k + 1, name);
                }

                // To avoid multiple lookups for the same node, add all results directly to the map.
                // This works, because if we don't find such a node when we search for a node which has successor
                // with the same name, the node has been deleted.
                nameToIndex.put(name, k < 0 ? null : new Integer(k));

                break;
            }
        }

        // We'll need to check for newly added nodes. This can be done by checking if the newly added nodes
        // are present in the map, it they're not, they are new.
        int otherSize = startNode.children.size();
        for (int i = 0; i < otherSize; i++)
        {
            Node otherNode = startNode.children.get(i);
            String name = otherNode.getCompositeName();
            Integer pos = (Integer) nameToIndex.get(name);

            // If name is present, but position is smaller, we have a new node.
            // ... or key is not present in map at all.
            if (pos == null ? !nameToIndex.containsKey(name) : i >= pos.intValue())
                newNodes.add(otherNode);
        }
    }

    /**
     * Returns a composite name that is unique for the purposes of comparing trees. This
     * makes it possible to treat "job" nodes below "auto_java_config" with different "name"
     * properties as different nodes.
     * 
     * @return the (composite) name of this node.
     */
    protected String getCompositeName()
    {
        // Implementation detail for using composite names which
        // are calculated depending on values of popular single
        // occurance nodes.

        String name = getName();

        // A job node under auto_java_config is keyed by its name property too, so such jobs with
        // different name properties are paired as different nodes; a missing property gives the
        // suffix "null".
        if (name.compareTo("job") == 0)
        {
            Node parent = getParent();
            if (parent != null && parent.getName().compareTo("auto_java_config") == 0)
                name = name + "_" + getProperty("name");
        }

        return name;
    }

    /**
     * Merges the properties of the other node into this tree node. Both must have the same name.
     * 
     * @param otherNode the other node with changes. Has to have same name as this node.
     */
    protected void mergeNode(Node otherNode)
    {
        if (otherNode == null)
            throw new NullPointerException("otherNode");

        // Two null names count as equal; otherwise names must match exactly.
        if (name == null && otherNode.name != null || name != null && !name.equals(otherNode.name))
            throw new IllegalArgumentException("Other node has different name, expecting '" + name + "' but has '" + otherNode.name + "'.");

        // The other node's properties are copied over; a node with no properties yet gets them
        // all.
        if (otherNode.properties != null)
            addProperties(otherNode.properties);
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o)
    {
        if (o == null)
            return false;

        if (o == this)
            return true;

        if (o instanceof Node)
        {
            Node other = (Node) o;

            // Children and parent are not compared, so two nodes at different places with the same
            // key, name and properties are equal.
            return (key != null ? key.equals(other.key) : other.key == null)
                        && (name != null ? name.equals(other.name) : other.name == null)
                        && (properties != null ? properties.equals(other.properties) : other.properties == null);
        }

        return false;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Uses the same three fields as equals, so equal nodes get equal hash codes; the fixed
        // numbers stand in for null fields.
        return (key != null ? key.hashCode() : 0) ^ (name != null ? name.hashCode() : 100) ^ (properties != null ? properties.hashCode() : 1000);
    }

    /**
     * @see java.lang.Object#clone()
     */
    public Object clone()
    {
        try
        {
            // The copy gets copies of this node's children in a list of its own and no parent, so
            // changing its children leaves this node's children unchanged.
            Node copy = (Node) super.clone();

            copy.parent = null;
            copy.children = new NodeList();
            for (int i = 0; i < children.size(); i++)
                copy.addChild((Node) children.get(i).clone());

            if (properties != null)
                copy.properties = (Properties) properties.clone();

            return copy;
        }
        catch (CloneNotSupportedException ex)
        {
            // This cannot happen
            return null;
        }
    }

    /**
     * Produces an indented text representation of this node and its subtree.
     * @return the string representation.
     */
    public String toString()
    {
        // Checks the whole subtree first, so printing a broken tree throws IllegalStateException.
        checkIntegrity();

        return toString("");
    }

    /**
     * Builds the indented string representation of this node and its children.
     * @param indent indentation.
     * @return string representation of the node.
     */
    protected String toString(String indent)
    {
        StringBuffer result = new StringBuffer(1024);

        result.append(nodeToString());

        for (int i = 0; i < children.size(); i++)
            result.append('\n').append(indent).append("!--").append(children.get(i).toString(indent + "   "));

        return result.toString();
    }

    /**
     * Fold this node to a string.
     * @return string representation of the node.
     */
    protected String nodeToString()
    {
        return name + " [" + key + "] " + properties;
    }

    /**
     * subtracts the given node from this node
     * @param startNode the start node of the other tree. Must have the same name as this node.
     */
    public void subtract(Node startNode)
    {
        if (startNode == null)
            throw new NullPointerException("startNode");

        if (name == null && startNode.name != null || name != null && !name.equals(startNode.name))
            throw new IllegalArgumentException("Other node has different name, expecting '" + name
                        + "' but has '" + startNode.name + "'.");

        // Sanity checks
        checkIntegrity();
        startNode.checkIntegrity();

        // let's go
        while (subtractInternal(startNode));
    }

    private boolean subtractInternal(Node startNode)
    {
        // Compare the children of both nodes.
        List concurrentNodes = new ArrayList();
        List newNodes = new ArrayList();
        List deletedNodes = new ArrayList();

        boolean changed = false;

        compareSubNodes(startNode, concurrentNodes, newNodes, deletedNodes);

        //
        // Let's operate on all the changes.
        //

        // Concurrent leaf nodes are removed from this tree.
        for (int i = 0; i < concurrentNodes.size(); i++)
        {
            Node[] nodes = (Node[]) (Node[]) concurrentNodes.get(i);
            Node myNode = nodes[0];

            if (myNode.isLeaf())
            {
                // Removes by equals, so if an equal but different child comes first, that child is
                // removed instead.
                children.remove(myNode);
                changed = true;
            }
        }

        for (int i = 0; i < children.size(); i++)
        {
            Node myChild = children.get(i);
            // The lookup uses the plain name, not the composite name, so only the first same-named
            // child in startNode is paired and later duplicates are never subtracted.
            Node otherNode = startNode.children.get(myChild.name);

            if (otherNode != null)
                changed |= myChild.subtractInternal(otherNode);
        }

        return changed;
    }

    /**
     * Will build a diff between two trees and merge the differences into this tree.
     * Properties of matching nodes are copied over and nodes only present in the other
     * tree are added to this tree.
     * 
     * @param startNode the start node of the other tree.  Must have the same name as this node.
     */
    public void merge(Node startNode)
    {
        if (startNode == null)
            throw new NullPointerException("startNode");

        if (name == null && startNode.name != null || name != null && !name.equals(startNode.name))
            throw new IllegalArgumentException("Other node has different name, expecting '" + name + "' but has '" + startNode.name + "'.");

        // Sanity checks
        checkIntegrity();
        startNode.checkIntegrity();

        // let's go
        mergeInternal(startNode);
    }

    private void mergeInternal(Node startNode)
    {
        // First we copy over all properties from the tree, etc.
        mergeNode(startNode);

        // Compare the children of both nodes.
        List concurrentNodes = new ArrayList();
        List newNodes = new ArrayList();

        // Nodes found only in this tree are ignored, so merging never removes anything.
        compareSubNodes(startNode, concurrentNodes, newNodes, new LinkedList());

        // All concurrent nodes have to be descended.
        for (int i = concurrentNodes.size() - 1; i >= 0; i--)
        {
            Node[] nodes = (Node[]) (Node[]) concurrentNodes.get(i);
            Node thisNode = nodes[0];
            Node otherNode = nodes[1];

            thisNode.mergeInternal(otherNode);
        }

        for (int i = newNodes.size() - 1; i >= 0; i--)
        {
            Node otherNode = (Node) newNodes.get(i);
            // The new node is moved, not copied: it is added here while startNode still lists it,
            // so the other tree is left with a child whose parent points into this tree.
            addChild(otherNode);
        }
    }
}
