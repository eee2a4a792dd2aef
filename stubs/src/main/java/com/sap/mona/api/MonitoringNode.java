// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): a node of the tree.
package com.sap.mona.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A node: name, parent and children. Its description and properties are for the central monitor,
 * which is not here.
 */
public class MonitoringNode {

    final String name;
    final MonitoringNode parent;
    final List<MonitoringNode> children = new ArrayList<MonitoringNode>();

    MonitoringNode(MonitoringNode parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The node's full name in the tree: the path from the root, parts separated by '\'. */
    public String getLongName() {
        return parent == null ? "\\" + name : parent.getLongName() + "\\" + name;
    }
}
