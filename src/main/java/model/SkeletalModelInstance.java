/*
 * Poses a skeletal model instance by turning per-joint relative positions and rotations into
 * absolute joint transforms, then handing those to each mesh definition to skin the instance's
 * meshes. It can also draw the skeleton as line segments with joint name labels.
 * setRelativeTransforms fills jointTransform, and skinMeshes reads it, so the transforms must be
 * set before skinning. Child instances hang from a joint, chosen by index or by name, and are put
 * into their bind frame as soon as they attach. The optional VisualSkeleton node reads the same
 * jointTransform array and is refreshed at the start of every skinMeshes call.
 */
package model;

import com.jme.bounding.BoundingSphere;
import com.jme.bounding.OrientedBoundingBox;
import com.jme.math.Quaternion;
import com.jme.math.TransformMatrix;
import com.jme.math.Vector3f;
import com.jme.scene.BillboardNode;
import com.jme.scene.Line;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.Text;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.TextureState;
import com.jme.scene.state.ZBufferState;
import com.jme.system.DisplaySystem;
import com.jme.util.TextureManager;
import com.jme.util.geom.BufferUtils;

import java.util.NoSuchElementException;

import model.animation.AnimationController;
import model.animation.SkeletalAnimationController;

/**
 * <code>SkeletalModelInstance</code> implements the instance
 * of a skeletal model.
 */
public class SkeletalModelInstance extends ModelInstance {

	/** Constant indicating visualization for the skeleton should be
	 * turned off. */
    public static final int SKELETON_OFF = 0;
    /** Constant indicating the skeleton should be visualized overlaid
     * with the mesh. */
    public static final int SKELETON_OVERLAY = 1;
    /** Constant indicating the skeleton should be visualized without
     * the mesh. */
    public static final int SKELETON_ONLY = 2;

    /**
     * Scratch objects shared by all instances; setRelativeTransforms overwrites them on every
     * call, so their contents only mean something inside that loop.
     */
    private static TransformMatrix tempTransform = new TransformMatrix();
    private static Vector3f tempPosition = new Vector3f();
	
    /**
     * One absolute transform per skeleton joint, indexed like the skeleton's parents array;
     * allocated once, then updated in place.
     */
    private TransformMatrix[] jointTransform;
    public VisualSkeleton visualSkeleton;

	/**
	 * The array is only allocated if nothing has done so yet; loadBindFrame also allocates it on
	 * demand.
	 */
	public SkeletalModelInstance(Model model) {
        super(model);
		if (jointTransform == null)
			setupTransform();
	}

	/** Sets up the joint transform array based on the current model. */
	private void setupTransform() {
		// Length follows the skeleton's joint count, so a three-joint skeleton gets three fresh
		// matrices.
		jointTransform = new TransformMatrix[getModelSkeletal().getSkeleton().getJointCount()];
        for (int i = 0; i < jointTransform.length; i++) {
            jointTransform[i] = new TransformMatrix();
        }
	}

	/**
	 * Uses the model's own bind frame, or the skeleton's when the model has none, then skins with
	 * bounds updated.
	 */
	public void loadBindFrame() {
        if(jointTransform == null)
            setupTransform();
        
        SkeletalKeyFrame bind = getModelSkeletal().getBindSkeletal();
        setRelativeTransforms(bind.positions, bind.rotations);
        skinMeshes(true);
    }

	/**
	 * findJoint returns -1 for an unknown name, which becomes a NoSuchElementException here
	 * instead of a bad index later.
	 */
	public void addChild(ModelInstance instance, String parentBone) {
        int index = getModelSkeletal().getSkeleton().findJoint(parentBone);
        if (index < 0)
            throw new NoSuchElementException("No such joint: " + parentBone);
        addChild(instance, index);
    }
    
    /**
     * The instance is first removed from any previous parent, so it hangs under only one parent.
     * The joint index is stored without a range check.
     */
    public void addChild(ModelInstance instance, int parentBone) {
        if(instance.parent != null) {
            instance.parent.removeChild(instance);
        }
        
        this.attachChild(instance);
        instance.parent = this;
        instance.parentBone = parentBone;
        instance.loadBindFrame();
    }
    
    public TransformMatrix[] getJointTransforms() {
        return jointTransform;
    }
    
    /**
     * The visual skeleton is refreshed first so it follows the joints even when the meshes are
     * hidden; in skeleton-only mode the method returns before touching any mesh.
     */
    public void skinMeshes(boolean updateBounds) {
        if (visualSkeleton != null) {
            visualSkeleton.update(this);
            if (!visualSkeleton.meshesVisible)
                return;
        }

        Mesh[] meshDefs = getModel().getMeshes();
        for (int i = 0; i < meshes.length; i++) {
        	//reset bounds
            meshes[i].setModelBound(new OrientedBoundingBox());
            // The bound is replaced with a fresh box and recomputed from the current vertices
            // before the geometric state update.
            meshes[i].updateModelBound();
            meshes[i].updateGeometricState(0, true);

            //skin
            // A mesh without a shader is not skinned and keeps its previous vertices.
            if(meshes[i].getShader() != null)
            {
				// Mesh definitions and instance meshes are paired by index, so the two arrays must
				// line up; the definition deforms the vertices with the absolute joint transforms.
				meshDefs[i].skinMesh(meshes[i], jointTransform, updateBounds);
				meshes[i].updateShader();
            }
        }
    }

    public void removeChild(ModelInstance instance) {
        detachChild(instance);
        instance.parent = null;
    }

    public SkeletalModel getModelSkeletal() {
        return (SkeletalModel)getModel();
    }
    
    /**
     * Works in one forward pass, so each joint's parent must come earlier in the array. With
     * parents {-1, 0, 1}, joint 0 is base times local0, joint 1 is joint 0 times local1, and joint
     * 2 is joint 1 times local2. Both arrays need at least one entry per joint.
     */
    public void setRelativeTransforms(Vector3f[] positions, Quaternion[] rotations) {
        int[] parents = getModelSkeletal().getSkeleton().getParents();
        TransformMatrix base = getTransformation();
        
        for (int i = 0; i < jointTransform.length; i++) {
            // load the local matrix for the joint
            tempTransform.set(rotations[i], positions[i]);
            
            // multiply the transform by the parent transform to get the
            // absolute transform
            if (parents[i] >= 0) {
                jointTransform[i].set(jointTransform[parents[i]]);
            } else {
                // Root joints start from the instance's own transformation, so every absolute
                // transform includes where the instance is placed.
                jointTransform[i].set(base);
            }
            jointTransform[i].multLocal(tempTransform, tempPosition);
        }
    }
    
	/** Returns the current mode for skeleton visualization, such as
	 * <code>SKELETON_OVERLAY</code> or similar.
	 */
	public int getSkeletonMode() {
		// The mode is derived from the visual skeleton rather than stored, so it cannot drift from
		// what is attached.
		if (visualSkeleton == null)
			return SKELETON_OFF;
		else if (visualSkeleton.meshesVisible)
			return SKELETON_OVERLAY;
		else
			return SKELETON_ONLY;
	}
	
	/**
	 * Current and requested states are compared, and only what differs is changed. Going from
	 * OVERLAY to ONLY keeps the skeleton, culls the meshes and clears meshesVisible. Any value
	 * other than OVERLAY or ONLY counts as off with the meshes shown.
	 */
	public void setSkeletonMode(int mode) {
        boolean curSkeleton = visualSkeleton != null;
        boolean curMesh = getSkeletonMode() != SKELETON_ONLY;
        boolean newSkeleton = mode == SKELETON_ONLY || mode == SKELETON_OVERLAY;
        boolean newMesh = mode != SKELETON_ONLY;

        // create or destroy visual skeleton if needed
        if (curSkeleton != newSkeleton) {
            if (newSkeleton) {
				attachChild(visualSkeleton = new VisualSkeleton(this));
            } else {
				detachChild(visualSkeleton);
				visualSkeleton = null;
            }
        }
        
        // re-apply shaders when the meshes become visible again
        if (curMesh != newMesh) {
			// Setting each mesh's own shader again re-applies its render states before the mesh is
			// shown.
			if (newMesh) {
				for (int i = 0; i < children.size(); i++) {
					if (children.get(i) instanceof ModelTriMesh) {
						((ModelTriMesh)children.get(i)).setShader(((ModelTriMesh)children
								.get(i)).getShader());
						children.get(i).setCullMode(0); // culled as the parent is
					}
				}
			} else {
				for (int i = 0; i < children.size(); i++) {
					if (children.get(i) instanceof ModelTriMesh) {
						children.get(i).setCullMode(2); // always culled
					}
				}
			}
        }
        
        // set the mesh visibility
        if (newSkeleton) {
            // Only set when a skeleton exists; in off mode visualSkeleton is null.
            visualSkeleton.meshesVisible = newMesh;
        }
	}
	
    public boolean isSkeletal() {
        return true;
    }
    
    public AnimationController addAnimationController() {
        AnimationController controller = new SkeletalAnimationController(this);
        addController(controller);
        return controller;
    }

	/**
	 * Draws one line segment per joint that has a parent, from the parent's position to the
	 * joint's position, plus a billboarded name label at each joint.
	 */
	private static class VisualSkeleton extends Node {
		private Line skeletonLine;
		private Spatial[] textNodes;
		private boolean meshesVisible;
		
		private VisualSkeleton(SkeletalModelInstance instance) {
			super("visual skeleton");
			createSkeletonGeometry(instance);
            setLightCombineMode(0);

            TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
            ts.setEnabled(true);
            ts.setTexture(TextureManager.loadTexture(getClass().getClassLoader().
                    getResource("models/white.png"),
                    2,
                    1));
            setRenderState(ts);

			// Blending is on and the depth test is off, so the skeleton is drawn over the mesh and
			// not hidden by it.
			AlphaState as = DisplaySystem.getDisplaySystem().getRenderer().createAlphaState();
			as.setBlendEnabled(true);
			as.setSrcFunction(1);
			as.setDstFunction(3);
			setRenderState(as);
            
            ZBufferState zBufferState = DisplaySystem.getDisplaySystem().getRenderer().createZBufferState();
            zBufferState.setEnabled(false);
            setRenderState(zBufferState);

			updateRenderState();
		}
		
		private boolean getXRay() {
            return true;
		}

        private void createSkeletonGeometry(SkeletalModelInstance instance) {
			skeletonLine = new Line("skeleton line");
			skeletonLine.setModelBound(new BoundingSphere());
			
			int[] parents = instance.getModelSkeletal().getSkeleton().getParents();
			// Two vertices per non-root joint; for parents {-1, 0, 0} that gives 6 - 2 = 4
			// vertices, or two segments.
			int count = parents.length * 2;
			for (int i = 0; i < parents.length; i++) {
				if (parents[i] < 0)
					count -= 2;
			}
			Vector3f[] vertices = new Vector3f[count];
			for (int i = 0; i < vertices.length; i++) {
				vertices[i] = new Vector3f();
			}
			skeletonLine.setVertexBuffer(0, BufferUtils.createFloatBuffer(vertices));
			
			attachChild(skeletonLine);
			
			// bone names
			String[] names = instance.getModelSkeletal().getSkeleton().getJointNames();
			this.textNodes = new Spatial[names.length];
			for (int i = 0; i < names.length; i++) {
				BillboardNode node = new BillboardNode(names[i]);
				Text text = new Text(names[i], names[i]);
				text.setRenderQueueMode(0);
                node.attachChild(text);
				text.setLocalScale(0.1f);
				textNodes[i] = node;
				attachChild(node);
			}
			
			skeletonLine.setTextureCombineMode(0);
			update(instance);
		}

		private void update(SkeletalModelInstance instance) {
			int[] parents = instance.getModelSkeletal().getSkeleton().getParents();
			int pos = 0;
			Vector3f[] bones = BufferUtils.getVector3Array(skeletonLine
					.getVertexBuffer(0));
			
			for (int i = 0; i < parents.length; i++) {
				if (parents[i] >= 0) {
					// pos advances by two for each non-root joint, in the same order used to size
					// the buffer, so the buffer is filled exactly.
					instance.jointTransform[parents[i]].getTranslation(bones[pos++]);
					instance.jointTransform[i].getTranslation(bones[pos++]);
				}
			}
			// The updated positions are written back as a new vertex buffer before the bounds are
			// recomputed.
			skeletonLine.setVertexBuffer(0, BufferUtils.createFloatBuffer(bones));
			
			skeletonLine.updateModelBound();
			updateModelBound();
			updateGeometricState(0, true);
			
			Vector3f temp = new Vector3f();
			// Labels are indexed like the joint names, one per joint, and follow each joint's
			// absolute translation.
			for (int i = 0; i < textNodes.length; i++) {
				instance.jointTransform[i].getTranslation(temp);
				textNodes[i].getLocalTranslation().set(temp);
			}
		}
	}
}
