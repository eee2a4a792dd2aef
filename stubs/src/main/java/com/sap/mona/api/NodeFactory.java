// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): creates, finds and deletes its nodes.
package com.sap.mona.api;

import com.sap.vmc.krn.KernelSettings;

/**
 * The tree has a root context "###" with the node of this instance (&INSTANCE_NAME in a path: the
 * setting vmc.krn.instance, default "instance"). Creating a node that exists with the same type gives
 * the existing one; with another type an IncompatibilityException.
 */
public final class NodeFactory {

    private static final MonitoringNode ROOT = new MonitoringNode(null, "###");

    static {
        ROOT.children.add(new SummaryNode(ROOT, KernelSettings.get("vmc.krn.instance", "instance")));
    }

    private NodeFactory() {
    }

    private static synchronized MonitoringNode create(MonitoringNode parent, MonitoringNode node) {
        MonitoringAgent.checkConnected();
        if (parent == null) {
            throw new IllegalArgumentException("no parent node for " + node.name);
        }
        for (MonitoringNode child : parent.children) {
            if (child.name.equals(node.name)) {
                if (child.getClass() != node.getClass()) {
                    throw new IncompatibilityException(child.getLongName() + " is a " + child.getClass().getSimpleName());
                }
                return child;
            }
        }
        parent.children.add(node);
        return node;
    }

    public static SummaryNode createSummaryNode(MonitoringNode parent, String name, XMIMessage description,
            MonitoringNodeProperties properties) {
        return (SummaryNode) create(parent, new SummaryNode(parent, name));
    }

    public static ObjectNode createObjectNode(MonitoringNode parent, String name, XMIMessage description,
            MonitoringNodeProperties properties) {
        return (ObjectNode) create(parent, new ObjectNode(parent, name));
    }

    public static PerfValueAttribute createPerfValueAttribute(MonitoringNode parent, String name,
            XMIMessage description, PerformanceProperties properties) {
        return (PerfValueAttribute) create(parent, new PerfValueAttribute(parent, name));
    }

    public static PerfOccupAttribute createPerfOccupAttribute(MonitoringNode parent, String name,
            XMIMessage description, PerformanceProperties properties) {
        return (PerfOccupAttribute) create(parent, new PerfOccupAttribute(parent, name));
    }

    public static StatusLineAttribute createStatusLineAttribute(MonitoringNode parent, String name,
            XMIMessage description, StatusProperties properties) {
        return (StatusLineAttribute) create(parent, new StatusLineAttribute(parent, name));
    }

    /** The child of that name, or null. */
    public static synchronized MonitoringNode getMonitoringNode(MonitoringNode parent, String name) {
        for (MonitoringNode child : parent.children) {
            if (child.name.equals(name)) {
                return child;
            }
        }
        return null;
    }

    /** The node of a path like \###\&INSTANCE_NAME\child, or null. */
    public static synchronized MonitoringNode getMonitoringNode(String uri) {
        String instance = KernelSettings.get("vmc.krn.instance", "instance");
        MonitoringNode node = null;
        for (String part : uri.split("\\\\")) {
            if (part.length() == 0) {
                continue;
            }
            part = part.replace("&INSTANCE_NAME", instance);
            node = node == null ? (ROOT.name.equals(part) ? ROOT : null) : getMonitoringNode(node, part);
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    /** Removes the node with everything below it. */
    public static synchronized void deleteNode(MonitoringNode node) {
        MonitoringAgent.checkConnected();
        if (node.parent == null) {
            throw new IllegalArgumentException("the root cannot be deleted");
        }
        node.parent.children.remove(node);
    }
}
