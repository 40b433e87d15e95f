/*
 * Rotation queries for skeletal animators, each taking an optional array or target to fill.
 */
package model.animation;

import com.jme.math.Quaternion;

import java.util.BitSet;

public interface ISkeletalAnimator {
	Quaternion[] getRotations(Quaternion[] rotations, BitSet provided);
	Quaternion getMovementRotation(Quaternion target);
	Quaternion getBaseRotation(Quaternion target);
}
