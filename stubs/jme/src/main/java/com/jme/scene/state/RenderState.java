// Stands in for jME 1.0's com.jme.scene.state.RenderState: it holds what it is given.
package com.jme.scene.state;

public abstract class RenderState {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
