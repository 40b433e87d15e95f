// Stands in for jME 1.0's com.jme.scene.Line: it keeps its vertices; nothing is drawn.
package com.jme.scene;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.util.geom.BufferUtils;

public class Line extends Geometry {

    private int mode;
    private ColorRGBA defaultColor;

    public Line(String name) {
        super(name);
    }

    /**
     * Only the vertices are kept.
     */
    public Line(String name, Vector3f[] vertices, Vector3f[] normals, ColorRGBA[] colors,
            Vector2f[] textureCoords) {
        super(name);
        setVertexBuffer(0, BufferUtils.createFloatBuffer(vertices));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDefaultColor(ColorRGBA defaultColor) {
        this.defaultColor = defaultColor;
    }
}
