// Stands in for jME 1.0's com.jme.scene.Text: it keeps its text; nothing is drawn.
package com.jme.scene;

public class Text extends Geometry {

    private String text;

    public Text(String name, String text) {
        super(name);
        this.text = text;
    }
}
