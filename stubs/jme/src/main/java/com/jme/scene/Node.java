// Stands in for jME 1.0's com.jme.scene.Node: it keeps its children; nothing is drawn.
package com.jme.scene;

import java.util.ArrayList;
import java.util.List;

public class Node extends Spatial {

    protected List<Spatial> children = new ArrayList<Spatial>();

    public Node() {
    }

    public Node(String name) {
        super(name);
    }

    public void attachChild(Spatial child) {
        children.add(child);
    }

    public void detachChild(Spatial child) {
        children.remove(child);
    }

    public void detachAllChildren() {
        children.clear();
    }

    public int getQuantity() {
        return children.size();
    }

    public Spatial getChild(int index) {
        return children.get(index);
    }

    /**
     * Runs this node's controllers, then updates each child.
     */
    public void updateGeometricState(float time, boolean initiator) {
        super.updateGeometricState(time, initiator);
        for (int i = 0; i < children.size(); i++)
            children.get(i).updateGeometricState(time, false);
    }
}
