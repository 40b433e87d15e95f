/*
 * Prints debugging lines to standard output, one per joint: either the current translation and
 * rotation from an instance's joint matrices, or the bind pose stored in a skeleton.
 */
package model;

import com.jme.math.Quaternion;
import com.jme.math.TransformMatrix;

public class Dump {

    public static void dump(SkeletalModelInstance instance) {
        Skeleton skeleton = instance.getModelSkeletal().getSkeleton();
        TransformMatrix[] matrices = instance.getJointTransforms();

        // Assumes the matrix array has at least getJointCount entries.
        for (int i = 0; i < skeleton.getJointCount(); i++) {
            System.out.println(skeleton.getJointNames()[i] + ": " + matrices[i].getTranslation(null) + ","
                    + matrices[i].getRotation((Quaternion)null));
        }
    }

    public static void dump(Skeleton skeleton) {
        SkeletalKeyFrame bind = skeleton.getBindFrame();

        for (int i = 0; i < skeleton.getJointCount(); i++) {
            System.out.println(skeleton.getJointNames()[i] + ": " + bind.positions[i] + ","
                    + bind.rotations[i]);
        }
    }

}
