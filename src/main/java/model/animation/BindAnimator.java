/*
 * Animator that holds the model at its bind pose. It never finishes, reports no movement, and
 * returns the model's bind positions.
 */
package model.animation;

import com.jme.math.Vector3f;

import java.util.BitSet;

public class BindAnimator extends Animator {

	public float getDelta() {
		return 0;
	}

	@Override
	public boolean update(float timeDelta) {
		return true;
	}

	/**
	 * Ignores the passed array and returns the bind frame's own position array. When provided is
	 * given, it marks every entry as present.
	 */
	@Override
	public Vector3f[] getPositions(Vector3f[] positions, BitSet provided) {
		positions = getModelInstance().getModel().getBind().positions;
		if(provided != null) {
			provided.set(0, positions.length);
		}
		return positions;
	}

	@Override
	public Vector3f getMovementTranslation(Vector3f target) {
		if(target == null) {
			target = new Vector3f();
		} else {
			target.set(0, 0, 0);
		}
		return target;
	}
	
	/**
	 * Returns the first bind position, copied into the target or into a new vector.
	 */
	@Override
	public Vector3f getBasePosition(Vector3f target) {
		if(target == null) {
			return new Vector3f(getModelInstance().getModel().getBind().positions[0]);
		} else {
			return target.set(getModelInstance().getModel().getBind().positions[0]);
		}
	}

}
