package com.sap.vmc.config;

/**
 * A configuration: a tree of configuration nodes.
 */
public interface Configuration {

    /**
     * @return the root node
     */
    public ConfigNode getConfigNode();

    /**
     * @param path a '/' separated path of node names starting with the root's name
     * @return the node at that path, or <code>null</code>
     */
    public ConfigNode getConfigNode(String path);
}
