package com.sap.vmc.monitoring;

import com.sap.mona.api.IncompatibilityException;
import com.sap.mona.api.MonitoringAgent;
import com.sap.mona.api.MonitoringNode;
import com.sap.mona.api.MonitoringNodeProperties;
import com.sap.mona.api.NodeFactory;
import com.sap.mona.api.ObjectNode;
import com.sap.mona.api.PerfOccupAttribute;
import com.sap.mona.api.PerfValueAttribute;
import com.sap.mona.api.PerformanceProperties;
import com.sap.mona.api.StatusLineAttribute;
import com.sap.mona.api.StatusProperties;
import com.sap.mona.api.SummaryNode;
import com.sap.mona.api.T100Message;
import com.sap.mona.api.XMIMessage;
import com.sap.vmc.monitoring.tree.CacheMonitor;
import com.sap.vmc.monitoring.tree.GeneralMonitor;
import com.sap.vmc.monitoring.tree.RequestMonitorRFC;
import com.sap.vmc.monitoring.tree.SharedGCMonitor;
import com.sap.vmc.monitoring.tree.SharedInternMonitor;
import com.sap.vmc.monitoring.tree.SystemMonitor;
import com.sap.vmc.monitoring.tree.VMMonitor;

import java.util.LinkedList;

/**
 * This class provides static functions for creating the JAVA monitoring node
 * hierarchy as well as the monitors. Moreover, it controls the monitors in the
 * monitoring tree.
 *
 * <p>
 * This class is designed as a singleton.
 * </p>
 *
 */
public class MonitorTreeFactory implements MonitoringConstants {
    /**
     * inactivity time passed to the monitors, after which they switch nodes
     * off if there is no activity.
     */
    private static final int NODE_INACTIVITY_SWITCH_TIME = 120;

    /** Context root that points to the instance */
    private static final String INSTANCE_ROOT_CONTEXT_URI = "\\###\\&INSTANCE_NAME";

    /** singleton instance */
    private static MonitorTreeFactory instance = null;
    /** holds all monitor references */
    private LinkedList monitors = null;

    /** root node of the tree where all monitoring nodes are located */
    private MonitoringNode root = null;

    /**
     * The name of the root-node of the monitoring tree
     */
    private static final String CONTAINER_ROOT = "VM Container";
    /**
     * The MTE class of the root-node.
     */
    private static final String CONTAINER_ROOT_MTECLASS = "vmcSum";
    /**
     * The Description of the root-node.
     */
    private static final T100Message CONTAINER_ROOT_DESCRIPTION = new T100Message(MonitoringConstants.MSG_CLASS, 0);

    /**
     * Name of the Summary-Node to display the Java virtual machines.
     */
    private static final String VM_SUMMARY = "Java Virtual Machines";
    /**
     * The MTE-class of the Summary-Node for Java virtual machines.
     */
    private static final String VM_SUMMARY_MTECLASS = "vmcVMSum";
    /**
     * The Description of the VM-summary node.
     */
    private static final T100Message VM_SUMMARY_DESCRIPTION = new T100Message(MonitoringConstants.MSG_CLASS, 1);

    /**
     * Name of the Summary-Node to display client requests.
     */
    private static final String REQUEST_SUMMARY = "Client Requests";
    /**
     * The MTE-class of the Summary-Node for client requests.
     */
    private static final String REQUEST_SUMMARY_MTECLASS = "vmcClientRequests";
    /**
     * The Description of the request-summary node.
     */
    private static final T100Message REQUEST_SUMMARY_DESCRIPTION = new T100Message(MonitoringConstants.MSG_CLASS, 4);

    /**
     * Private constructor for singleton.
     */
    private MonitorTreeFactory() {
    }

    /**
     * Returns a singleton instance for this factory. On first use, the
     * instance connects to the monitoring service and creates the monitoring
     * nodes and monitors. If this fails, the exception is passed on and no
     * instance is kept.
     *
     * @return singleton instance
     * @throws VMCMonitorException
     *             if connecting or creating the monitoring nodes and monitors
     *             fails.
     */
    public static MonitorTreeFactory getInstance() throws VMCMonitorException {
        // Lazy creation is not synchronized, so concurrent first calls can each connect and build
        // a tree.
        if (instance == null) {
            instance = new MonitorTreeFactory();
            try {
                // If connecting fails, the field is cleared again, so a later call retries from
                // scratch instead of returning a half-built instance.
                instance.reconnect();
            } catch (VMCMonitorException e) {
                instance = null;
                throw e;
            } catch (RuntimeException e) {
                instance = null;
                throw e;
            }
        }
        return instance;
    }

    // ///////////////////////////////////////////////////////////////
    // Create nodes wrapping shared mem
    // /////////////////////////////////////////////////////////////

    /**
     * Creates a summary node. Because there are some limitations in the delete
     * function for nodes, this function creates a node, if not already existing
     * or deletes an existing node allowing gereration of a new node with the
     * specified parameters. Using this create function avoids an exception
     * loop, if several tracing nodes are already existing (which should occur
     * only when debugging code directly).
     *
     * <p>
     * In the case that an error occurs during creation or deletion of the node,
     * a <code>MonitorNodeCreateException</code> is thrown.
     * </p>
     *
     * @param parent
     *            identifies the parent node to place the new node otherwise.
     * @param name
     *            specifies the name of the new node.
     * @param description
     *            specifies the description of the new node.
     * @param nodeProperties
     *            specifies the properties of the new node.
     * @return the newly created node.
     * @throws MonitorNodeCreateException
     *             if the node cannot be created.
     */
    public static final SummaryNode createSummaryNode(MonitoringNode parent, String name, XMIMessage description,
            MonitoringNodeProperties nodeProperties) throws MonitorNodeCreateException {
        SummaryNode summary = null;
        // Only an IncompatibilityException, meaning a node of the same name exists with a
        // different type, triggers delete and recreate. Any other failure is wrapped at once.
        try {
            // try to create a new node
            summary = NodeFactory.createSummaryNode(parent, name, description, nodeProperties);
        } catch (RuntimeException e) {

            // types do not match, node must be deleted, exception otherwise
            if (e instanceof IncompatibilityException) {
                deleteNode(parent, name, e);

                // try to create node again in the case the problem is now
                // resolved
                try {
                    // Only one retry is made, so a second failure is reported rather than looping.
                    summary = NodeFactory.createSummaryNode(parent, name, description, nodeProperties);
                } catch (RuntimeException e1) {
                    throw new MonitorNodeCreateException(name, e1);
                }
            } else {
                throw new MonitorNodeCreateException(name, e);
            }
        }

        return summary;
    }

    /**
     * Creates an object node. Because there are some limitations in the delete
     * function for nodes, this function creates a node, if not already existing
     * or deletes an existing node allowing gereration of a new node with the
     * specified parameters. Using this create function avoids an exception
     * loop, if several tracing nodes are already existing (which should occur
     * only when debugging code directly).
     *
     * <p>
     * In the case that an error occurs during creation or deletion of the node,
     * a <code>MonitorNodeCreateException</code> is thrown.
     * </p>
     *
     * @param parent
     *            identifies the parent node to place the new node otherwise.
     * @param name
     *            specifies the name of the new node.
     * @param description
     *            specifies the description of the new node.
     * @param nodeProperties
     *            specifies the properties of the new node.
     * @return the newly created node.
     * @throws MonitorNodeCreateException
     *             if the node cannot be created.
     */
    public static final ObjectNode createObjectNode(MonitoringNode parent, String name,
            XMIMessage description, MonitoringNodeProperties nodeProperties) throws MonitorNodeCreateException {
        ObjectNode node = null;
        // Same delete-and-recreate-once rule as createSummaryNode.
        try {
            // try to create a new node
            node = NodeFactory.createObjectNode(parent, name, description, nodeProperties);
        } catch (RuntimeException e) {

            // types do not match, node must be deleted, exception otherwise
            if (e instanceof IncompatibilityException) {
                deleteNode(parent, name, e);

                // try to create node again in the case the problem is now
                // resolved
                try {
                    node = NodeFactory.createObjectNode(parent, name, description, nodeProperties);
                } catch (RuntimeException e1) {
                    throw new MonitorNodeCreateException(name, e1);
                }
            } else {
                throw new MonitorNodeCreateException(name, e);
            }
        }

        return node;
    }

    /**
     * Creates a performance-value attribute node. Because there are some
     * limitations in the delete function for nodes, this function creates a
     * node, if not already existing or deletes an existing node allowing
     * gereration of a new node with the specified parameters. Using this create
     * function avoids an exception loop, if several tracing nodes are already
     * existing (which should occur only when debugging code directly).
     *
     * <p>
     * In the case that an error occurs during creation or deletion of the node,
     * a <code>MonitorNodeCreateException</code> is thrown.
     * </p>
     *
     * @param parent
     *            identifies the parent node to place the new node otherwise.
     * @param name
     *            specifies the name of the new node.
     * @param description
     *            specifies the description of the new node.
     * @param perfProp
     *            specifies the properties of the new node.
     * @return the newly created node.
     * @throws MonitorNodeCreateException
     *             if the node cannot be created.
     */
    public static final PerfValueAttribute createPerfValueAttribute(MonitoringNode parent, String name,
            XMIMessage description, PerformanceProperties perfProp) throws MonitorNodeCreateException {
        PerfValueAttribute propertyNode = null;
        // Same delete-and-recreate-once rule as createSummaryNode.
        try {
            // try to create a new node
            propertyNode = NodeFactory.createPerfValueAttribute(parent, name, description, perfProp);
        } catch (RuntimeException e) {
            // types do not match, node must be deleted, exception otherwise
            if (e instanceof IncompatibilityException) {
                deleteNode(parent, name, e);

                // try to create node again in the case the problem is now
                // resolved
                try {
                    propertyNode = NodeFactory.createPerfValueAttribute(parent, name, description, perfProp);
                } catch (RuntimeException e1) {
                    throw new MonitorNodeCreateException(name, e1);
                }
            } else {
                throw new MonitorNodeCreateException(name, e);
            }
        }

        return propertyNode;
    }

    /**
     * Creates a status node. Because there are some limitations in the delete
     * function for nodes, this function creates a node, if not already existing
     * or deletes an existing node allowing gereration of a new node with the
     * specified parameters. Using this create function avoids an exception
     * loop, if several tracing nodes are already existing (which should occur
     * only when debugging code directly).
     *
     * <p>
     * In the case that an error occurs during creation or deletion of the node,
     * a <code>MonitorNodeCreateException</code> is thrown.
     * </p>
     *
     * @param parent
     *            identifies the parent node to place the new node otherwise.
     * @param name
     *            specifies the name of the new node.
     * @param description
     *            specifies the description of the new node.
     * @param statProp
     *            specifies the properties of the new node.
     * @return the newly created node.
     * @throws MonitorNodeCreateException
     *             if the node cannot be created.
     */
    public static final StatusLineAttribute createStatusLineAttribute(MonitoringNode parent,
            String name, XMIMessage description, StatusProperties statProp) throws MonitorNodeCreateException {
        StatusLineAttribute propertyNode = null;
        // Same delete-and-recreate-once rule as createSummaryNode.
        try {
            // try to create a new node
            propertyNode = NodeFactory.createStatusLineAttribute(parent, name, description, statProp);
        } catch (RuntimeException e) {

            // types do not match, node must be deleted, exception otherwise
            if (e instanceof IncompatibilityException) {
                deleteNode(parent, name, e);

                // try to create node again in the case the problem is now
                // resolved
                try {
                    propertyNode = NodeFactory.createStatusLineAttribute(parent, name, description, statProp);
                } catch (RuntimeException e1) {
                    throw new MonitorNodeCreateException(name, e1);
                }
            } else {
                throw new MonitorNodeCreateException(name, e);
            }
        }
        return propertyNode;
    }

    /**
     * Creates an occupation attribute node. Occupation attribute nodes allow
     * for representing hit rates in the MTE tree. Because there are some
     * limitations in the delete function for nodes, this function creates a
     * node, if not already existing or deletes an existing node allowing
     * gereration of a new node with the specified parameters. Using this create
     * function avoids an exception loop, if several tracing nodes are already
     * existing (which should occur only when debugging code directly).
     *
     * <p>
     * In the case that an error occurs during creation or deletion of the node,
     * a <code>MonitorNodeCreateException</code> is thrown.
     * </p>
     *
     * @param parent
     *            identifies the parent node to place the new node otherwise.
     * @param name
     *            specifies the name of the new node.
     * @param description
     *            specifies the description of the new node.
     * @param perfProp
     *            specifies the properties of the new node.
     * @return the newly created node.
     * @throws MonitorNodeCreateException
     *             if the node cannot be created.
     */
    public static final PerfOccupAttribute createPerfOccupAttribute(MonitoringNode parent,
            String name, XMIMessage description, PerformanceProperties perfProp) throws MonitorNodeCreateException {
        PerfOccupAttribute propertyNode = null;
        // Same delete-and-recreate-once rule as createSummaryNode.
        try {
            // try to create a new node
            propertyNode = NodeFactory.createPerfOccupAttribute(parent, name, description, perfProp);
        } catch (RuntimeException e) {
            // types do not match, node must be deleted, exception otherwise
            if (e instanceof IncompatibilityException) {
                deleteNode(parent, name, e);

                // try to create node again in the case the problem is now
                // resolved
                try {
                    propertyNode = NodeFactory.createPerfOccupAttribute(parent, name, description, perfProp);
                } catch (RuntimeException e1) {
                    throw new MonitorNodeCreateException(name, e1);
                }
            } else {
                throw new MonitorNodeCreateException(name, e);
            }
        }

        return propertyNode;
    }

    /**
     * Function deletes a specified node the MTE tree.
     *
     * @param parent
     *            parent node of node to be deleted
     * @param name
     *            name of the node to be deleted
     * @param e
     *            reason for deletion
     * @throws MonitorNodeCreateException
     *             if node cannot be deleted
     */
    private static void deleteNode(MonitoringNode parent, String name, RuntimeException e)
            throws MonitorNodeCreateException {
        // Delete the existing node
        try {
            // A missing node is reported with the original creation error as the cause. Errors
            // from the lookup or delete become the cause instead.
            MonitoringNode node = NodeFactory.getMonitoringNode(parent, name); // get
            // the
            // existing
            // node

            if (node != null) {
                NodeFactory.deleteNode(node);
            } else {
                // The exception thrown here is checked, so the RuntimeException catch below does
                // not wrap it a second time.
                throw new MonitorNodeCreateException(name, e);
            }
        } catch (RuntimeException e1) {
            throw new MonitorNodeCreateException(name, e1);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // methods for monitor handling
    // ///////////////////////////////////////////////////////////////////////

    /**
     * Returns an array of all created monitors.
     *
     * @return array of monitors
     * @throws VMCMonitorException
     *             if the monitor tree and monitors not already exist and cannot
     *             be created.
     */
    public SystemMonitor[] getMonitors() throws VMCMonitorException {
        // Monitors are null after disconnect(), and reading them triggers a full reconnect with a
        // new tree.
        if (monitors == null) {
            reconnect();
        }

        SystemMonitor[] result = new SystemMonitor[monitors.size()];
        // The result is a snapshot array; the monitors keep the order in which init() added them.
        return (SystemMonitor[]) monitors.toArray(result);
    }

    /**
     * Disconnects from and reconnects to the monitoring service and
     * instantiates the monitoring nodes and monitors.
     *
     * @throws VMCMonitorException
     *             if something unexpected while connecting occurs
     */
    public void reconnect() throws VMCMonitorException {
        // Any earlier connection is dropped first, so a repeated reconnect does not stack
        // connections.
        MonitoringAgent.disconnect();
        try {
            MonitoringAgent.connect("VMC DataSupplier");
        } catch (RuntimeException e) {
            // A failure of connect is wrapped; a failure of disconnect is not caught here.
            throw new MonitorConnectException(e);
        }
        // create new nodes and monitors
        init();
    }

    /**
     * Disconnects from monitoring service
     */
    public void disconnect() {
        MonitoringAgent.disconnect();
        // Clearing the list makes the next getMonitors() reconnect.
        monitors = null;
    }

    /**
     * Initializes global nodes and monitors.
     *
     * @throws VMCMonitorException
     *             is thrown if any error occurs
     */
    private void init() throws VMCMonitorException {
        try {
            // The instance root must already exist; it is looked up and never created here.
            MonitoringNode instanceRoot = NodeFactory.getMonitoringNode(INSTANCE_ROOT_CONTEXT_URI);
            if (instanceRoot == null) {
                throw new MonitorNodeCreateException(INSTANCE_ROOT_CONTEXT_URI, null);
            } else {
                // The container root is created directly, without the delete-and-retry helper, so
                // a type clash on it becomes a plain creation error.
                root = NodeFactory.createSummaryNode(instanceRoot, CONTAINER_ROOT, CONTAINER_ROOT_DESCRIPTION,
                        new MonitoringNodeProperties(CONTAINER_ROOT_MTECLASS));
            }
        } catch (RuntimeException e) {
            throw new MonitorNodeCreateException(CONTAINER_ROOT, e);
        }

        // create summary nodes
        SummaryNode vmSummary = createSummaryNode(root, VM_SUMMARY, VM_SUMMARY_DESCRIPTION,
                new MonitoringNodeProperties(VM_SUMMARY_MTECLASS));

        SummaryNode requestSummary = createSummaryNode(root, REQUEST_SUMMARY, REQUEST_SUMMARY_DESCRIPTION,
                new MonitoringNodeProperties(REQUEST_SUMMARY_MTECLASS));

        // create the monitors for the existing monitoring nodes
        monitors = new LinkedList();

        // creating the general monitor
        monitors.addLast(new GeneralMonitor(root, NODE_INACTIVITY_SWITCH_TIME));

        // creating the vm monitor
        monitors.addLast(new VMMonitor(vmSummary, NODE_INACTIVITY_SWITCH_TIME));

        // creating the shared cache monitor
        monitors.addLast(new CacheMonitor(root, NODE_INACTIVITY_SWITCH_TIME));

        // creating the shared gc monitor
        monitors.addLast(new SharedGCMonitor(root, NODE_INACTIVITY_SWITCH_TIME));

        // creating the request monitor
        monitors.addLast(new RequestMonitorRFC(requestSummary, NODE_INACTIVITY_SWITCH_TIME));

        // create SharedInternMonitor
        monitors.addLast(new SharedInternMonitor(root, NODE_INACTIVITY_SWITCH_TIME));
    }
}
