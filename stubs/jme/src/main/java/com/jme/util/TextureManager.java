// Stands in for jME 1.0's com.jme.util.TextureManager: it reads no image.
package com.jme.util;

import com.jme.image.Texture;

import java.net.URL;

public class TextureManager {

    public static Texture loadTexture(String file, int minFilter, int magFilter) {
        return new Texture(file);
    }

    public static Texture loadTexture(URL file, int minFilter, int magFilter) {
        return new Texture(file);
    }
}
