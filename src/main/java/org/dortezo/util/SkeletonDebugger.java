package org.dortezo.util;

import com.jme.bounding.BoundingBox;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;

import org.dortezo.md5.MD5Model;

/**
 * A .md5mesh model skeleton that is a debugging overlay for <code>MD5Model</code>s. The
 * object is a sub class of <code>Node</code> and is attached
 * to the scene graph in the usual way. The skeleton is
 * constructed from the joints of the given model.
 * 
 * @see MD5Model
 */
public final class SkeletonDebugger extends Node {

	private MD5Model model;

	private AxisLines[] boneAxis;

	/**
	 * Places each axis at its joint's position and orientation again.
	 */
	public void updateSkeleton() {
		// boneAxis is null until drawSkeleton has run, so calling this first throws.
		for (int i = 0; i < boneAxis.length; i++) {
			boneAxis[i].setLocalRotation(model.getJoints()[i].getOrient());
			boneAxis[i].setLocalTranslation(model.getJoints()[i].getPos());
			boneAxis[i].updateGeometricState(0.0f, true);
		}
	}

	/**
	 * Construct a <code>SkeletonDebugger</code> object.
	 * 
	 * @param model
	 *            A .md5mesh model
	 * @see MD5Model
	 */
	public SkeletonDebugger(final MD5Model model) {
		super();
		this.model = model;
	}

	/**
	 * Creates a set of axis lines for every joint of the model, placed at the
	 * joint's position and orientation, and attaches them to this node in place of any drawn
	 * before.
	 * 
	 * @param renderer
	 *            The Renderer being used
	 */
	public void drawSkeleton(final Renderer renderer) {
		if (boneAxis != null) {
			for (int i = 0; i < boneAxis.length; i++) {
				detachChild(boneAxis[i]);
			}
		}
		// Assumes getJoints() holds at least getNumJoints() entries.
		boneAxis = new AxisLines[model.getNumJoints()];

		for (int i = 0; i < model.getNumJoints(); i++) {
			final Vector3f boneRoot = model.getJoints()[i].getPos();
			final Quaternion orient = model.getJoints()[i].getOrient();

			boneAxis[i] = new AxisLines();
			boneAxis[i].setModelBound(new BoundingBox());
			boneAxis[i].updateModelBound();
			boneAxis[i].createAxis(renderer);
			boneAxis[i].setLocalRotation(orient);
			boneAxis[i].setLocalTranslation(boneRoot);
			// Each axis becomes 25 × 0.1 = 2.5 units long, and each letter about 0.2 units wide.
			boneAxis[i].setLocalScale(0.1f);
			// Recomputes the world transforms and bounds of the axes and their lines.
			boneAxis[i].updateGeometricState(0.0f, true);

			attachChild(boneAxis[i]);
		}
	}

	/**
	 * Get the skeleton's model.
	 * 
	 * @return The parented MD5Model object
	 */
	public MD5Model getModel() {
		return model;
	}

	/**
	 * Set the skeleton's model.
	 * 
	 * @param model
	 *            The model to be parented (and hence whose skeleton we create
	 *            and display)
	 */
	public void setModel(final MD5Model model) {
		// Only swaps the reference. Axes already built stay as they are until drawSkeleton runs
		// again.
		this.model = model;
	}
}
