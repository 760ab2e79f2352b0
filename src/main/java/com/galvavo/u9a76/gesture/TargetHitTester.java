package com.galvavo.u9a76.gesture;

import com.engine.core.Engine;
import com.galvavo.u9a76.ui.gesture.GestureListener;
import com.galvavo.u9a76.ui.view.ContainerNode;
import com.galvavo.u9a76.ui.view.RenderObject;

/**
 * Holds the scene's root and finds the node under a point.
 */
public class TargetHitTester {
    private ContainerNode root;

    public TargetHitTester(Engine engine) {
    }

    public void setPagerContainer(ContainerNode root) {
        this.root = root;
    }

    public ContainerNode getRoot() {
        return root;
    }

    /** The listener of the topmost visible node with one that contains the scene point, or null. */
    public GestureListener find(float x, float y) {
        return root == null ? null : find(root, x, y);
    }

    private static GestureListener find(RenderObject node, float x, float y) {
        if (!node.isVisible()) {
            return null;
        }
        if (node instanceof ContainerNode) {
            ContainerNode container = (ContainerNode) node;
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                GestureListener found = find(container.getChild(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return node.getGestureListener() != null && node.contains(x, y) ? node.getGestureListener() : null;
    }
}
