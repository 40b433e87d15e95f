/*
 * A jME TriMesh that carries a Shader, which sets itself up on the mesh when assigned.
 */
package model;

import com.jme.scene.TriMesh;

public class ModelTriMesh extends TriMesh {

    private static final long serialVersionUID = 1L;

    private Shader shader;

    public ModelTriMesh(String name) {
        super(name);
    }

    public Shader getShader() {
        return shader;
    }

    public void setShader(Shader shader) {
        this.shader = shader;
        if (shader != null) {
            shader.setup(this);
        }
    }

    public void updateShader() {
        // Requires a shader to be set first.
        shader.updateMesh(this);
    }
}
