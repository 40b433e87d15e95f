package model;

import com.jme.math.Matrix3f;
import com.jme.math.Quaternion;
import com.jme.math.TransformMatrix;
import com.jme.math.Vector3f;

/** List of static utility methods used by model classes. */
public class ModelUtils {

	/** Tells whether the given transformation matrix is an identity
	 * matrix: no rotation, no translation and a scale of one.
	 */
	public static boolean isIdentity(TransformMatrix matrix) {
		Quaternion rotation = matrix.getRotation((Quaternion)null);
		return rotation.x == 0 && rotation.y == 0 && rotation.z == 0 && rotation.w == 1
				&& matrix.getTranslation(null).equals(new Vector3f())
				&& matrix.getScale(null).equals(new Vector3f(1, 1, 1));
	}
	
	/** Converts the vertices in the mesh into the skeleton's coordinate
	 * space for easier later animation and transformation.
	 */
	public static void convertToSkeletonSpace(Skeleton skeleton,
			JointedMesh mesh) {
		int joints = skeleton.getJointCount();
		int[] parents = skeleton.getParents();
		SkeletalKeyFrame bind = skeleton.getBindFrame();

		// first set up the transformation matrix for each joint
		// representing the total transformation from the model origin
		// to that joint in the bind pose
		TransformMatrix[] jointTransform = new TransformMatrix[joints];
		TransformMatrix tempTransform = new TransformMatrix();
		Vector3f tempPosition = new Vector3f();
		// Joints are visited in index order and each reads its parent's finished global transform,
		// so every parent index must be lower than its child's; otherwise that slot is still null
		// and this throws.
		for (int i = 0; i < jointTransform.length; i++) {
			// load the local transformation from parent space to this
			// joint's space into the temp matrix
			tempTransform.set(bind.rotations[i], bind.positions[i]);
			
			// multiply by the parent's transform to get the global transform
			if (parents[i] >= 0) {
				// Copy the parent's matrix so the multiply below does not change the parent's own
				// global transform.
				jointTransform[i] = new TransformMatrix(jointTransform[parents[i]]);
			} else {
				jointTransform[i] = new TransformMatrix();
			}
			// tempPosition is only scratch space for the multiply; the result is kept in
			// jointTransform[i].
			jointTransform[i].multLocal(tempTransform, tempPosition);
		}
		
		// now, convert each position into the relative space of the
		// joint that controls that vertex
		Matrix3f tempRot = new Matrix3f();
		Vector3f[] offset = mesh.getVertexOffset();
		int[] bone = mesh.getVertexBone();
		// Offsets are changed in place, so running this twice on the same mesh converts them
		// twice.
		for (int i = 0; i < mesh.getVertexCount(); i++) {
			// load the transformation matrix for the corresponding bone
			tempTransform = jointTransform[bone[i]];
			
			// transform offset into bone's coordinate space
			// first, remove translation and scale
			offset[i].subtractLocal(tempTransform.getTranslation(tempPosition));
			// A zero scale component makes that coordinate infinite or NaN.
			offset[i].divideLocal(tempTransform.getScale(tempPosition));
			// now, invert the rotation and apply to the offset
			tempTransform.getRotation(tempRot).invertLocal().multLocal(offset[i]);
		}
	}

}
