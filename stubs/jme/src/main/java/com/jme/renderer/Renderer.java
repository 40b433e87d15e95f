// Stands in for jME 1.0's com.jme.renderer.Renderer: it only creates render states; nothing is
// drawn.
package com.jme.renderer;

import com.jme.scene.state.AlphaState;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.TextureState;
import com.jme.scene.state.ZBufferState;

public class Renderer {

    public MaterialState createMaterialState() {
        return new MaterialState();
    }

    public TextureState createTextureState() {
        return new TextureState();
    }

    public AlphaState createAlphaState() {
        return new AlphaState();
    }

    public ZBufferState createZBufferState() {
        return new ZBufferState();
    }
}
