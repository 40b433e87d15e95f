package model;

/**
 * <code>Skin</code> looks up Shaders by mesh name to apply to the mesh set
 * in a ModelInstance.
 *
 */
public abstract class Skin {

    /**
     * Implementations may return null when no shader is known for the name.
     */
    public abstract Shader getShader(String meshName);
}
