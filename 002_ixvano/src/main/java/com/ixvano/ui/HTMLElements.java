package com.ixvano.ui;

import java.util.Vector;

/**
 * A node of the tree that HTMLLayout builds: a tag (LEFT, CENTER, RIGHT, P or BR) holding, in
 * order, the components and nested nodes added while it was open. The root has no parent and
 * depth 0; each child is one deeper than its parent.
 */
final class HTMLElements {
    HTMLElements parent;
    String tag;
    int depth;
    /**
     * Holds both Component and HTMLElements objects, so readers must test the type of each one.
     */
    Vector elements = new Vector();

    HTMLElements(HTMLElements parent, String tag) {
        this.parent = parent;
        this.tag = tag;
        // Depth counts the open tags above this node.
        depth = (parent == null) ? 0 : parent.depth + 1;
    }

    void add(Component component) {
        elements.addElement(component);
    }

    void add(HTMLElements element) {
        elements.addElement(element);
    }
}
