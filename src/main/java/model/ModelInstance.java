/*
 * Scene node that shows one Model. For each model mesh it builds a ModelTriMesh child with its own
 * zeroed vertex and normal buffers, while the index and texture buffers come from the model mesh.
 * The skin then assigns a shader to each mesh by name, and the bind frame positions are loaded
 * into the first mesh. When parent is set, getTransformation combines the base transform with that
 * parent joint's matrix.
 */
package model;

import com.jme.bounding.BoundingBox;
import com.jme.math.TransformMatrix;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.util.geom.BufferUtils;

import model.animation.AnimationController;

public class ModelInstance extends Node {

    private static final long serialVersionUID = 1L;

    private Skin skin;

    protected ModelTriMesh[] meshes;

    private Model model;

    protected SkeletalModelInstance parent;

    /**
     * Index into the parent's joint transform array.
     */
    protected int parentBone;

    private TransformMatrix baseTransform = new TransformMatrix();

    private transient TransformMatrix tempTransform = new TransformMatrix();

    public ModelInstance(Model model) {
        super(model.getName());

        // Rejects a model whose isSkeletal result differs from this instance's.
        if (model.isSkeletal() != isSkeletal()) {
            throw new IllegalArgumentException("skeletal/non skeletal mismatch");
        }

        this.model = model;
        meshes = new ModelTriMesh[model.getMeshes().length];
        for (int i = 0; i < meshes.length; i++) {
            Vector3f[] vertices = new Vector3f[model.getMeshes()[i].getVertexCount()];
            Vector3f[] normals = new Vector3f[vertices.length];
            for (int v = 0; v < vertices.length; v++) {
                vertices[v] = new Vector3f();
                normals[v] = new Vector3f();
            }

            meshes[i] = new ModelTriMesh(model.getMeshes()[i].getName());
            meshes[i].setIndexBuffer(0, model.getMeshes()[i].getTriangleCorners());
            meshes[i].setVertexBuffer(0, BufferUtils.createFloatBuffer(vertices));
            meshes[i].setNormalBuffer(0, BufferUtils.createFloatBuffer(normals));
            for (int t = 0; t < model.getMeshes()[i].getTextureCount(); t++) {
                meshes[i].setTextureBuffer(t, model.getMeshes()[i].getVertexTextureBuffer(t));
            }
            meshes[i].setNormalsMode(2);
            attachChild(meshes[i]);

            // build bounds
            setModelBound(new BoundingBox());
            updateModelBound();
        }
        // The default skin must not be null, since setSkin asks it for each mesh's shader.
        setSkin(model.getDefaultSkin());

        loadBindFrame();
    }

    public void loadBindFrame() {
        Vector3f[] vertices = BufferUtils.getVector3Array(meshes[0].getVertexBuffer(0));
        KeyFrame bind = getModel().getBind();
        // The copy length comes from the bind frame, which must not have more positions than mesh
        // 0 has vertices.
        int vertexCount = bind.positions.length;
        TransformMatrix trans = getTransformation();
        // Identity skips the matrix multiply; otherwise each bind position is moved by the current
        // transformation.
        if (ModelUtils.isIdentity(trans)) {
            for (int i = 0; i < vertexCount; i++) {
                vertices[i].set(bind.positions[i]);
            }
        } else {
            for (int i = 0; i < vertexCount; i++) {
                trans.multPoint(vertices[i].set(bind.positions[i]));
            }
        }
        // getVector3Array returned new vectors, so the result is stored as a fresh vertex buffer.
        meshes[0].setVertexBuffer(0, BufferUtils.createFloatBuffer(vertices));
    }

    /**
     * Without a parent this returns the live baseTransform itself; with one it returns
     * tempTransform, which the next call overwrites.
     */
    public TransformMatrix getTransformation() {
        if (parent == null) {
            return baseTransform;
        }
        tempTransform.set(baseTransform);
        // Places the base transform inside the parent joint's current frame.
        tempTransform.combineWithParent(parent.getJointTransforms()[parentBone]);
        return tempTransform;
    }

    public TransformMatrix getBaseTransform() {
        return baseTransform;
    }

    public void setBaseTransform(TransformMatrix baseTransform) {
        this.baseTransform = baseTransform;
    }

    /**
     * Each mesh gets the shader the skin maps to its name, and render state is refreshed
     * afterwards.
     */
    public void setSkin(Skin skin) {
        this.skin = skin;
        for (int i = 0; i < meshes.length; i++) {
            meshes[i].setShader(skin.getShader(meshes[i].getName()));
        }
        updateRenderState();
    }

    public Skin getSkin() {
        return skin;
    }

    public Model getModel() {
        return model;
    }

    public boolean isSkeletal() {
        return false;
    }

    /**
     * Adds an animation controller to this instance. Use the
     * <code>AnimationController</code> to play animations.
     * 
     * @return The added controller.
     */
    public AnimationController addAnimationController() {
        AnimationController controller = new AnimationController(this);
        addController(controller);
        return controller;
    }

    public ModelTriMesh[] getMeshes() {
        return meshes;
    }
}
