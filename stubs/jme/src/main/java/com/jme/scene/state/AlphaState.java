// Stands in for jME 1.0's com.jme.scene.state.AlphaState: it holds what it is given.
package com.jme.scene.state;

public class AlphaState extends RenderState {

    private boolean blendEnabled;
    private int srcFunction, dstFunction;

    public void setBlendEnabled(boolean blendEnabled) {
        this.blendEnabled = blendEnabled;
    }

    public void setSrcFunction(int srcFunction) {
        this.srcFunction = srcFunction;
    }

    public void setDstFunction(int dstFunction) {
        this.dstFunction = dstFunction;
    }
}
