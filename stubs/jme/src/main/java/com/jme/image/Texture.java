// Stands in for jME 1.0's com.jme.image.Texture: it holds where its image is; no image is read.
package com.jme.image;

public class Texture {

    public static final int MM_LINEAR_LINEAR = 6, FM_LINEAR = 1;
    public static final int WM_CLAMP_S_CLAMP_T = 0, WM_CLAMP_S_WRAP_T = 1,
            WM_WRAP_S_CLAMP_T = 2, WM_WRAP_S_WRAP_T = 3;

    private Object imageLocation;
    private int wrap;

    public Texture(Object imageLocation) {
        this.imageLocation = imageLocation;
    }

    public void setWrap(int wrap) {
        this.wrap = wrap;
    }
}
