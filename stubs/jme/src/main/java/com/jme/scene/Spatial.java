// Stands in for jME 1.0's com.jme.scene.Spatial: it keeps what it is given and runs its
// controllers; nothing is drawn.
package com.jme.scene;

import com.jme.bounding.BoundingVolume;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.state.RenderState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Spatial {

    protected String name;
    protected Vector3f localTranslation = new Vector3f();
    protected Quaternion localRotation = new Quaternion();
    protected Vector3f localScale = new Vector3f(1, 1, 1);
    protected BoundingVolume bound;
    private int cullMode, lightCombineMode, textureCombineMode, renderQueueMode;
    private List<Controller> controllers = new ArrayList<Controller>();
    private Map<Class<?>, RenderState> renderStates = new HashMap<Class<?>, RenderState>();

    public Spatial() {
    }

    public Spatial(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Vector3f getLocalTranslation() {
        return localTranslation;
    }

    public void setLocalTranslation(Vector3f localTranslation) {
        this.localTranslation = localTranslation;
    }

    public void setLocalRotation(Quaternion localRotation) {
        this.localRotation = localRotation;
    }

    public Vector3f getLocalScale() {
        return localScale;
    }

    public void setLocalScale(float scale) {
        localScale.set(scale, scale, scale);
    }

    public void setModelBound(BoundingVolume bound) {
        this.bound = bound;
    }

    /**
     * Empty, so a bound set by setModelBound is never fitted to the geometry, where jME computes
     * it from the vertices.
     */
    public void updateModelBound() {
    }

    public int getCullMode() {
        return cullMode;
    }

    public void setCullMode(int cullMode) {
        this.cullMode = cullMode;
    }

    public void setLightCombineMode(int lightCombineMode) {
        this.lightCombineMode = lightCombineMode;
    }

    public void setTextureCombineMode(int textureCombineMode) {
        this.textureCombineMode = textureCombineMode;
    }

    public void setRenderQueueMode(int renderQueueMode) {
        this.renderQueueMode = renderQueueMode;
    }

    public void setRenderState(RenderState state) {
        renderStates.put(state.getClass(), state);
    }

    /**
     * Empty; jME would gather render states and lights down the tree.
     */
    public void updateRenderState() {
    }

    public void addController(Controller controller) {
        controllers.add(controller);
    }

    /**
     * Runs the update of each active controller.
     */
    public void updateGeometricState(float time, boolean initiator) {
        // No world transforms or bounds are computed here, unlike jME.
        for (int i = 0; i < controllers.size(); i++) {
            if (controllers.get(i).isActive())
                controllers.get(i).update(time);
        }
    }
}
