package model;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.state.RenderState;
import com.jme.util.geom.BufferUtils;

import model.animation.SkeletalAnimation;

/**
 * Small skeletal models and animations for the tests.
 */
public class TestModels {

    /**
     * Joint "root" at the origin and its child "arm" one unit along x; one triangle on the arm
     * whose first corner stands one more unit along x, at (2, 0, 0).
     */
    public static SkeletalModel twoJoints() {
        Skeleton skeleton = new Skeleton(2);
        skeleton.getJointNames()[0] = "root";
        skeleton.getJointNames()[1] = "arm";
        skeleton.getParents()[0] = -1;
        skeleton.getParents()[1] = 0;
        SkeletalKeyFrame bind = skeleton.getBindFrame();
        bind.positions[0] = new Vector3f();
        bind.positions[1] = new Vector3f(1, 0, 0);
        bind.rotations[0] = new Quaternion();
        bind.rotations[1] = new Quaternion();

        JointedMesh mesh = new JointedMesh("mesh", 1, 3);
        Vector3f[] offsets = { new Vector3f(1, 0, 0), new Vector3f(0, 1, 0), new Vector3f(0, 0, 1) };
        for (int i = 0; i < 3; i++) {
            mesh.getTriangleCornerArray()[i] = i;
            mesh.getVertexOffset()[i] = offsets[i];
            mesh.getVertexBone()[i] = 1;
        }
        mesh.updateTriangleCorners();

        SimpleSkin skin = new SimpleSkin();
        skin.setShader("mesh", new SimpleShader(new RenderState[0]));
        SkeletalModel model = new SkeletalModel("test", 1, skin);
        model.getMeshes()[0] = mesh;
        model.updateMeshNameMap();
        model.setSkeleton(skeleton);
        return model;
    }

    /**
     * The root moving along x: one frame a second, at each given x.
     */
    public static SkeletalAnimation rootAlongX(SkeletalModel model, float... xs) {
        SkeletalAnimation animation = new SkeletalAnimation("along x", model.getSkeleton());
        animation.setBaseFrame(model.getSkeleton().getBindFrame());
        animation.getSuppliedPositions().set(0);
        for (int i = 0; i < xs.length; i++) {
            SkeletalKeyFrame frame = new SkeletalKeyFrame(1, 0);
            frame.time = i;
            frame.positions[0] = new Vector3f(xs[i], 0, 0);
            animation.addKeyFrame(frame);
        }
        return animation;
    }

    public static Vector3f vertex(ModelInstance instance, int index) {
        return BufferUtils.getVector3Array(instance.getMeshes()[0].getVertexBuffer(0))[index];
    }
}
