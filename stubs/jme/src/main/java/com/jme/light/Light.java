// Stands in for jME 1.0's com.jme.light.Light: it holds its colour; nothing is lit.
package com.jme.light;

import com.jme.renderer.ColorRGBA;

public class Light {

    private ColorRGBA ambient;

    public void setAmbient(ColorRGBA ambient) {
        this.ambient = ambient;
    }
}
