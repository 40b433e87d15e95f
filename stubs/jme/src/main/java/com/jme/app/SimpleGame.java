// Stands in for jME 1.0's com.jme.app.SimpleGame: no window, drawing or input. start() builds
// the scene root and its light, runs simpleInitGame, then updates the scene about 60 times a
// second until the process ends.
package com.jme.app;

import com.jme.light.Light;
import com.jme.scene.Node;
import com.jme.scene.state.LightState;

public abstract class SimpleGame {

    protected Node rootNode;
    protected LightState lightState;

    public void setDialogBehaviour(int behaviour) {
    }

    public void start() {
        rootNode = new Node("rootNode");
        lightState = new LightState();
        lightState.attach(new Light());
        simpleInitGame();
        long last = System.nanoTime();
        while (true) {
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.nanoTime();
            simpleUpdate();
            rootNode.updateGeometricState((now - last) / 1e9f, true);
            last = now;
        }
    }

    protected abstract void simpleInitGame();

    protected void simpleUpdate() {
    }
}
