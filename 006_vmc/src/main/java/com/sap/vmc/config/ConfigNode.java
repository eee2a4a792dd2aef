package com.sap.vmc.config;

/**
 * A node of a configuration tree: a name, typed data and child nodes.
 */
public interface ConfigNode extends ConfigNodeWriteAccess {

    /**
     * Child lookups by name, getChildNode(String) and the paths of findConfiguration, match
     * against this.
     */
    public String getName();

    public Object getKey();

    public ConfigNode getParentNode();

    public boolean isLeaf();

    /**
     * Valid indexes for getChildNode(int) run from 0 to this value minus one.
     */
    public int getNumChildren();

    /**
     * @return the child at the given index
     */
    public ConfigNode getChildNode(int index);

    /**
     * @return the first child with the given name, or <code>null</code>
     */
    public ConfigNode getChildNode(String name);

    /**
     * @return all children, an empty array if there are none
     */
    public ConfigNode[] getChildNodes();

    /**
     * @return the children with the given name, an empty array if there are none
     */
    public ConfigNode[] getChildNodes(String name);

    /**
     * @param path a '/' separated path of child names below this node
     * @return the first node on that path, or <code>null</code>
     */
    public ConfigNode findConfiguration(String path);

    /**
     * @param path a '/' separated path of child names below this node
     * @return all nodes on that path, an empty array if there are none
     */
    public ConfigNode[] findConfigurations(String path);

    /**
     * Adds a node as the last child of this node.
     */
    public void addConfig(ConfigNode node);

    /**
     * Merges a tree into this one: children with the same name are merged, the others added;
     * data and properties of the given tree replace this node's where set.
     */
    public void mergeConfig(ConfigNode node);
}
