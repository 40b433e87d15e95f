package model;

/**
 * <code>Shader</code> combines multiple render states into a consistent
 * rendering interface.
 *
 */
public abstract class Shader {
	/**
	 * Sets states in the controlled mesh to render this shader.
	 */
	public abstract void setup(ModelTriMesh mesh);
	/**
	 * Updates states in the controlled mesh to render this shader.
	 */
	public abstract void updateMesh(ModelTriMesh mesh);
	/**
	 * Returns true if this shader requires normals.
	 * The default implementation is to return true.
	 */
	public boolean requiresNormals() { return true; }
}
