// Stands in for jME 1.0's com.jme.scene.state.LightState: it holds its lights.
package com.jme.scene.state;

import com.jme.light.Light;

import java.util.ArrayList;
import java.util.List;

public class LightState extends RenderState {

    private List<Light> lights = new ArrayList<Light>();

    public void attach(Light light) {
        lights.add(light);
    }

    public Light get(int index) {
        return lights.get(index);
    }
}
