// Stands in for jME 1.0's com.jme.scene.BillboardNode: a plain node; it turns to no camera.
package com.jme.scene;

public class BillboardNode extends Node {

    public BillboardNode(String name) {
        super(name);
    }
}
