package com.sap.vmc.config.impl;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.ConfigNodeWriteAccess;
import com.sap.vmc.util.collection.Node;
import com.sap.vmc.util.collection.NodeList;

/**
 * A node of a configuration tree: the data access of its base classes on the tree of
 * <code>Node</code>.
 */
public class ConfigNodeImpl extends ConfigNodeWriteAccessImpl implements ConfigNode {

  public ConfigNodeImpl()
  {
    super();
  }

  public ConfigNodeImpl(String name)
  {
    super(name);
  }

  public ConfigNodeImpl(Object key, String name, int type)
  {
    super(key, name, type);
  }

  public ConfigNodeWriteAccess getWritableConfiguration()
  {
    return this;
  }

  public ConfigNode getParentNode()
  {
    // The casts here assume every node of the tree is a ConfigNodeImpl; a node of another class
    // fails with ClassCastException.
    return (ConfigNode) getParent();
  }

  public ConfigNode getChildNode(int index)
  {
    return (ConfigNode) getChild(index);
  }

  public ConfigNode getChildNode(String name)
  {
    return (ConfigNode) getChild(name);
  }

  public ConfigNode[] getChildNodes()
  {
    return toConfigNodes(getChildren());
  }

  public ConfigNode[] getChildNodes(String name)
  {
    return toConfigNodes(getChildren(name));
  }

  public ConfigNode findConfiguration(String path)
  {
    return (ConfigNode) findSubNode(path);
  }

  public ConfigNode[] findConfigurations(String path)
  {
    return toConfigNodes(findSubNodes(path));
  }

  public void addConfig(ConfigNode node)
  {
    // The node must be a Node; another ConfigNode implementation fails the cast.
    addChild((Node) node);
  }

  public void mergeConfig(ConfigNode node)
  {
    merge((Node) node);
  }

  /** The data of the other node replaces this node's where the other node has data. */
  protected void mergeNode(Node otherNode)
  {
    // The base class merges first; then the other node's data and type replace this node's only
    // where its data is not null.
    super.mergeNode(otherNode);
    ConfigNodeImpl other = (ConfigNodeImpl) otherNode;
    if (other.data != null) {
      setData(other.type, other.data);
    }
  }

  private static ConfigNode[] toConfigNodes(NodeList nodes)
  {
    // A fresh array on each call; an empty list gives an empty array.
    ConfigNode[] result = new ConfigNode[nodes.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = (ConfigNode) nodes.get(i);
    }
    return result;
  }
}
