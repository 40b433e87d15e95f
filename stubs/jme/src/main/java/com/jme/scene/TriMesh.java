// Stands in for jME 1.0's com.jme.scene.TriMesh: it keeps its buffers; nothing is drawn.
package com.jme.scene;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

public class TriMesh extends Geometry {

    private Map<Integer, IntBuffer> indexBuffers = new HashMap<Integer, IntBuffer>();
    private int normalsMode;

    public TriMesh(String name) {
        super(name);
    }

    public IntBuffer getIndexBuffer(int index) {
        return indexBuffers.get(index);
    }

    public void setIndexBuffer(int index, IntBuffer buffer) {
        indexBuffers.put(index, buffer);
    }

    public void setNormalsMode(int normalsMode) {
        this.normalsMode = normalsMode;
    }
}
