package model.animation;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

import java.util.BitSet;

import model.ModelInstance;
import model.SkeletalModelInstance;

/**
 * Blends the joint positions and rotations of its animators, then skins the meshes of a skeletal
 * instance with them.
 */
public class SkeletalAnimationController extends AnimationController {
	
	private static final long serialVersionUID = 1L;
	
	public SkeletalAnimationController(ModelInstance instance) {
		super(instance);
	}
	
	/**
	 * weightMod is the reciprocal of the total weight. Each animator moves the blend towards its
	 * own pose by its share of the weight met so far, so each ends up with weight * weightMod.
	 */
	@Override
	protected void animate(float weightMod) {
		SkeletalModelInstance skeletal = (SkeletalModelInstance) instance;
		int jointCount = skeletal.getModelSkeletal().getSkeleton().getJointCount();
		AnimationArrayCache cache = AnimationArrayCache.get();
		Vector3f[] positionsCache = cache.getPositions(jointCount);
		Quaternion[] rotationsCache = cache.getRotations(jointCount);
		Vector3f[] positions = cache.getPositionsAccum(jointCount);
		Quaternion[] rotations = cache.getRotationsAccum(jointCount);
		float met = 0.0f;
		
		for(int i = 0; i < animators.size(); i++) {
			Animator animator = animators.get(i);
			float weight = animator.getWeight() * weightMod;
			// A weightless animator adds nothing, and would leave no share to divide by.
			if(weight <= 0.0f) {
				continue;
			}
			met += weight;
			Vector3f[] animatorPositions = animator.getPositions(positionsCache, null);
			Quaternion[] animatorRotations =
				((ISkeletalAnimator) animator).getRotations(rotationsCache, null);
			
			for(int j = 0; j < jointCount; j++) {
				positions[j].interpolate(positions[j], animatorPositions[j], weight / met);
				rotations[j].slerp(rotations[j], animatorRotations[j], weight / met);
			}
		}
		
		skeletal.setRelativeTransforms(positions, rotations);
		skeletal.skinMeshes(updatingBounds);
	}
	
	@Override
	public Animator createBindAnimator() {
		return new SkeletalBindAnimator();
	}
	
	@Override
	public boolean isSkeletal() {
		return true;
	}
	
	/**
	 * Supplies the bind rotations along with the bind positions.
	 */
	private static class SkeletalBindAnimator extends BindAnimator implements ISkeletalAnimator {
		
		private Quaternion[] getBindRotations() {
			return ((SkeletalModelInstance) getModelInstance()).getModelSkeletal()
				.getBindSkeletal().rotations;
		}
		
		public Quaternion[] getRotations(Quaternion[] rotations, BitSet provided) {
			// As with positions, the supplied array is ignored.
			rotations = getBindRotations();
			if(provided != null) {
				provided.set(0, rotations.length);
			}
			return rotations;
		}
		
		public Quaternion getMovementRotation(Quaternion target) {
			if(target == null) {
				return new Quaternion();
			}
			return target.set(new Quaternion());
		}
		
		public Quaternion getBaseRotation(Quaternion target) {
			if(target == null) {
				return new Quaternion(getBindRotations()[0]);
			}
			return target.set(getBindRotations()[0]);
		}
	}
}
