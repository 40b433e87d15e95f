package model;

import java.util.HashMap;
import java.util.Map;

/**
 * <code>SimpleSkin</code> implements the skin interface by loading the shader from a map of
 * mesh names to shaders.  If the map returns <code>null</code> when
 * looking up the name, <code>null</code> will be returned as the
 * shader.
 *
 */
public class SimpleSkin extends Skin {
    /** <code>skinMap</code>
     * The map used to look up shaders by name.
     */
    private Map skinMap = new HashMap();

    public SimpleSkin() {
    }
    
    public Shader getShader(String meshName) {
        // An unknown name and a name stored with a null shader both return null.
        return (Shader)skinMap.get(meshName);
    }

    public void setShader(String name, Shader material) {
        // This replaces any shader stored earlier under the same name.
        skinMap.put(name, material);
    }
}
