// Stands in for jME 1.0's com.jme.system.DisplaySystem: no window is opened; it only hands out
// the renderer.
package com.jme.system;

import com.jme.renderer.Renderer;

public class DisplaySystem {

    private static final DisplaySystem DISPLAY_SYSTEM = new DisplaySystem();

    private Renderer renderer = new Renderer();

    public static DisplaySystem getDisplaySystem() {
        return DISPLAY_SYSTEM;
    }

    public Renderer getRenderer() {
        return renderer;
    }
}
