// Stands in for jME 1.0's com.jme.scene.state.ZBufferState.
package com.jme.scene.state;

public class ZBufferState extends RenderState {
}
