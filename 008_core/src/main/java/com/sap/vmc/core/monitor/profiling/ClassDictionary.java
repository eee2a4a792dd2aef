package com.sap.vmc.core.monitor.profiling;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A class providing loaded packages and classes.
 */
public class ClassDictionary {
	
    private final DiagProvider provider;
    
    /**
     * Create a class dictionary which uses the default diagnosis provider.
     */
    public ClassDictionary() {
        this(DiagProviderFactory.get());
    }
    
    /**
     * Create a class dictionary which uses a specific diagnosis provider.
     * @param provider An application specific diagnosis provider.
     */
    public ClassDictionary(DiagProvider provider) {
        this.provider = provider;
    }
    
    /**
     * A tree node for one segment of a slash-separated name; children keep the order in which they
     * were added, which is sorted order when built by namesToNodes.
     */
    public static class Node {
	    /** Name of this node: a single segment of the slash-separated name. */
        public final String name;
        /** True if this node was only created as a parent and is not itself one of the listed names. */
        public final boolean virtual;
        /** List of child nodes. */
        public final List<Node> children;
        Node(String name, boolean virtual) {
            this.name = name;
            this.virtual = virtual;
            this.children = new ArrayList<Node>();            
        }
        Node add(String name, boolean virtual) {
            Node child = new Node(name, virtual);
            children.add(child);
            return child;
        }
        public void print(PrintStream ps, int indent) {
            for (int i = 0; i < indent; i++)
                ps.print(' ');
            ps.print(name);
            ps.print(" (");
            ps.print(virtual ? "virtual" : "real");
            ps.println(")");
            for (Iterator<Node> it = children.iterator(); it.hasNext();)
                it.next().print(ps, indent + 1);                            
        }
    }
    
    /**
     * Returns a tree of loaded package names.
     * @return The root node; <code>null</code> if diagnostics information could not be accessed
     */
    public Node getPackages() {
        try {
            final DiagBufWriter writer = new DiagBufWriter();
            writer.writeNodeStart("DIAGREQUEST");
            writer.writeString("classDictionary.packages");
            writer.writeNodeEnd("DIAGREQUEST");
            // A null or malformed response surfaces as an IOException (or a runtime exception from
            // the reader), and only IOException leads to the null return.
            final byte[] diagInfo = provider.getDiagnosticInfo(writer.close());
            final DiagBufReader reader = new DiagBufReader(diagInfo);
            final int count = reader.readNodeStart("CLASS_DICTIONARY_PACKAGES");
            final String[] names = new String[count];
            for (int i = 0; i < count; i++)
                names[i] = reader.readString();
            reader.readNodeEnd("CLASS_DICTIONARY_PACKAGES");
            return namesToNodes(names);
        } catch (IOException exc) {
            final Tracer tracer = TracerFactory.getTracer(ClassDictionary.class);
            tracer.error("Received malformed class dictionary info: ", exc);
            return null;
        }
    }
    
    public String[] getClasses(String packageName) {
        try {
            final DiagBufWriter writer = new DiagBufWriter();
            writer.writeNodeStart("DIAGREQUEST");
            writer.writeString("classDictionary.classes");
            // The request uses '/' instead of '.' as package separator
            writer.writeString(packageName.replace('.', '/'));
            writer.writeNodeEnd("DIAGREQUEST");
            final byte[] diagInfo = provider.getDiagnosticInfo(writer.close());
            final DiagBufReader reader = new DiagBufReader(diagInfo);
            final int count = reader.readNodeStart("CLASS_DICTIONARY_CLASSES");
            final String[] names = new String[count];
            for (int i = 0; i < count; i++)
                names[i] = reader.readString();
            reader.readNodeEnd("CLASS_DICTIONARY_CLASSES");
            
            // The names are sorted before being returned, so callers get them in String natural
            // order regardless of the response order.
            Arrays.sort(names);
            return names;
        } catch (IOException exc) {
            final Tracer tracer = TracerFactory.getTracer(ClassDictionary.class);
            tracer.error("Received malformed class dictionary info: ", exc);
            return null;
        }
    }
    
    // Builds a tree from slash-separated names. The names are sorted first, so that
    // each name can reuse the nodes shared with the previous name via the node stack.
    private static Node namesToNodes(String[] names) {
        // Sorting puts names with a shared prefix next to each other, so each name can reuse the
        // stack of nodes built for the previous one; the input array is sorted in place.
        Arrays.sort(names);
        final Node root = new Node("", true);
        // nodeStack.get(k) holds the node for the k-th path segment of the previous name, with the
        // root at index 0.
        final ArrayList nodeStack = new ArrayList();
        nodeStack.add(root);
        String prevName = root.name;
        int prevNameLen = prevName.length();
        for (int a = 0; a < names.length; a++) {
            final String name = names[a];
            final int nameLen = name.length();
            int nodeIndex = 0;
            int lastSlash = -1;
            // Scans the common prefix of this name and the previous one and counts its slashes to
            // find how many stack nodes can be reused; for "a/b" after "a/c" it stops at index 2
            // with nodeIndex 1.
            int pos = Math.min(nameLen, prevNameLen);
            for (int i = 0; i < pos; i++) {
                final char c = name.charAt(i);
                if (c != prevName.charAt(i)) {
                    pos = i;
                    break;
                }
                if (c == '/') {
                    nodeIndex++;
                    lastSlash = i;
                }
            }
            
            // Is the previous entry a prefix of the new one?
            // If yes, the previous entry is the desired parent node.
            if (pos == prevNameLen) {
                // An exact duplicate of the previous name adds no node.
                if (pos == nameLen)
                    continue;
                // When the previous name is a whole segment prefix, e.g. "a" before "a/b", that
                // previous node becomes the parent; without the slash check "ab" would be wrongly
                // placed under "a".
                if (pos > 0 && name.charAt(pos) == '/') {
                    nodeIndex++;
                    lastSlash = pos;
                }
            }
            
            Node node = (Node)nodeStack.get(nodeIndex);
            
            // Clear overhead stack tail.
            int i = nodeStack.size();
            // The stack is trimmed to the reused depth so later indexes line up with the new
            // name's segments.
            while (--i > nodeIndex)
                nodeStack.remove(i);
            
            // Create all required package nodes.
            while (true) {
                // Moves past the last consumed slash; -1 becomes 0 for a name with no shared
                // segments.
                lastSlash++;
                final int ns = name.indexOf('/', lastSlash);
                if (ns < 0)
                    break;
                final String nodeName = name.substring(lastSlash, ns);
                // Intermediate segments that were not listed themselves become virtual nodes.
                node = node.add(nodeName, true);
                nodeStack.add(node);
                lastSlash = ns;
            }
            
            // Create the requested node.
            final String nodeName = name.substring(lastSlash);
            // The last segment is the listed name itself, so it is marked real.
            node = node.add(nodeName, false);
            nodeStack.add(node);
            prevName = name;
            prevNameLen = nameLen;
        }
        
        return root;
    }
}
