// Stands in for jME 1.0's com.jme.scene.state.TextureState: it holds a texture a unit.
package com.jme.scene.state;

import com.jme.image.Texture;

import java.util.HashMap;
import java.util.Map;

public class TextureState extends RenderState {

    private Map<Integer, Texture> textures = new HashMap<Integer, Texture>();

    public void setTexture(Texture texture) {
        setTexture(texture, 0);
    }

    public void setTexture(Texture texture, int unit) {
        textures.put(unit, texture);
    }
}
