// Stands in for jME 1.0's com.jme.scene.Controller: only the members this project calls.
package com.jme.scene;

public abstract class Controller {

    private boolean active = true;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public float getSpeed() {
        return 1;
    }

    public abstract void update(float time);
}
