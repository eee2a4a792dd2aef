package com.sap.vmc.config.impl;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.Configuration;

import java.io.Serializable;

/**
 * A configuration over the tree below a root node; shared closures hold it.
 */
public class ConfigurationImpl implements Configuration, Serializable {

  /**
   * Serialized with the configuration, so the whole tree below it must be serializable.
   */
  private final ConfigNodeImpl root;

  public ConfigurationImpl(ConfigNode root)
  {
    // Cast at construction, so a root of another class fails here rather than on first use.
    this.root = (ConfigNodeImpl) root;
  }

  public ConfigNode getConfigNode()
  {
    return root;
  }

  public ConfigNode getConfigNode(String path)
  {
    return (ConfigNode) root.findNode(path);
  }
}
