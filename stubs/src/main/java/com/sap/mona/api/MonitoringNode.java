// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): a node of the tree.
package com.sap.mona.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A node: name, description, properties, parent and children.
 */
public class MonitoringNode {

    final String name;
    final XMIMessage description;
    MonitoringNodeProperties properties;
    final MonitoringNode parent;
    final List<MonitoringNode> children = new ArrayList<MonitoringNode>();

    MonitoringNode(MonitoringNode parent, String name, XMIMessage description, MonitoringNodeProperties properties) {
        this.parent = parent;
        this.name = name;
        this.description = description;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public MonitoringNode getParent() {
        return parent;
    }

    /** The node's full name in the tree: the path from the root, parts separated by '\'. */
    public String getLongName() {
        return parent == null ? "\\" + name : parent.getLongName() + "\\" + name;
    }
}
