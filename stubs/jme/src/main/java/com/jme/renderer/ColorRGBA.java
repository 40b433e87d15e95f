// Stands in for jME 1.0's com.jme.renderer.ColorRGBA: only the members this project calls.
package com.jme.renderer;

public class ColorRGBA {

    public static final ColorRGBA red = new ColorRGBA(1, 0, 0, 1);
    public static final ColorRGBA green = new ColorRGBA(0, 1, 0, 1);
    public static final ColorRGBA blue = new ColorRGBA(0, 0, 1, 1);

    public float r, g, b, a;

    public ColorRGBA(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public ColorRGBA clone() {
        return new ColorRGBA(r, g, b, a);
    }
}
