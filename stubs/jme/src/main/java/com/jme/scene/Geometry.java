// Stands in for jME 1.0's com.jme.scene.Geometry: it keeps its buffers by batch or texture unit
// index; nothing is drawn.
package com.jme.scene;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * This class only stores buffers in maps by index, and nothing is drawn, unlike jME. An index that
 * was never set gives null.
 */
public abstract class Geometry extends Spatial {

    private Map<Integer, FloatBuffer> vertexBuffers = new HashMap<Integer, FloatBuffer>();
    private Map<Integer, FloatBuffer> normalBuffers = new HashMap<Integer, FloatBuffer>();
    private Map<Integer, FloatBuffer> textureBuffers = new HashMap<Integer, FloatBuffer>();

    public Geometry(String name) {
        super(name);
    }

    public FloatBuffer getVertexBuffer(int index) {
        return vertexBuffers.get(index);
    }

    public void setVertexBuffer(int index, FloatBuffer buffer) {
        vertexBuffers.put(index, buffer);
    }

    public FloatBuffer getNormalBuffer(int index) {
        return normalBuffers.get(index);
    }

    public void setNormalBuffer(int index, FloatBuffer buffer) {
        normalBuffers.put(index, buffer);
    }

    public void setTextureBuffer(int index, FloatBuffer buffer) {
        textureBuffers.put(index, buffer);
    }
}
