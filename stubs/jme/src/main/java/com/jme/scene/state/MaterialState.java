// Stands in for jME 1.0's com.jme.scene.state.MaterialState: it holds what it is given.
package com.jme.scene.state;

import com.jme.renderer.ColorRGBA;

public class MaterialState extends RenderState {

    /**
     * These colours start as null here, whereas jME's MaterialState starts them at default
     * colours.
     */
    private ColorRGBA ambient, diffuse, specular, emissive;
    private float shininess;
    private int colorMaterial;

    public void setAmbient(ColorRGBA ambient) {
        this.ambient = ambient;
    }

    public void setDiffuse(ColorRGBA diffuse) {
        this.diffuse = diffuse;
    }

    public void setSpecular(ColorRGBA specular) {
        this.specular = specular;
    }

    public void setEmissive(ColorRGBA emissive) {
        this.emissive = emissive;
    }

    public void setShininess(float shininess) {
        this.shininess = shininess;
    }

    public void setColorMaterial(int colorMaterial) {
        this.colorMaterial = colorMaterial;
    }
}
