/*
 * Checks the skeleton display of a skinned instance. The overlay's bone line and joint label move
 * with an animated root. Skeleton-only mode hides the meshes through their cull mode and restores
 * it when switched off. A last test checks ModelUtils.isIdentity on a plain, a moved and a turned
 * matrix.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jme.math.Quaternion;
import com.jme.math.TransformMatrix;
import com.jme.math.Vector3f;
import com.jme.scene.Line;
import com.jme.scene.Node;
import com.jme.util.geom.BufferUtils;

import org.junit.Test;

public class SkeletalModelInstanceTest {

    @Test
    public void skeletonLinesFollowTheJoints() {
        SkeletalModel model = TestModels.twoJoints();
        SkeletalModelInstance instance = (SkeletalModelInstance) model.createInstance();
        instance.setSkeletonMode(SkeletalModelInstance.SKELETON_OVERLAY);
        // The overlay is added as the instance's last child, and its first child is the line of
        // bone segments.
        Node skeleton = (Node) instance.getChild(instance.getQuantity() - 1);
        Line line = (Line) skeleton.getChild(0);

        // The segment runs from the root at the origin to the arm one unit along x.
        Vector3f[] bones = BufferUtils.getVector3Array(line.getVertexBuffer(0));
        assertEquals(new Vector3f(0, 0, 0), bones[0]);
        assertEquals(new Vector3f(1, 0, 0), bones[1]);

        // With its only key at x 5 the root stays there, so both ends of the segment shift by 5.
        instance.addAnimationController().addAnimation(TestModels.rootAlongX(model, 5));
        instance.updateGeometricState(0.1f, true);
        bones = BufferUtils.getVector3Array(line.getVertexBuffer(0));
        assertEquals(new Vector3f(5, 0, 0), bones[0]);
        assertEquals(new Vector3f(6, 0, 0), bones[1]);
        // The arm's name label stands at the arm.
        assertEquals(new Vector3f(6, 0, 0), skeleton.getChild(2).getLocalTranslation());
    }

    @Test
    public void skeletonOnlyCullsTheMeshes() {
        SkeletalModelInstance instance = (SkeletalModelInstance) TestModels.twoJoints()
                .createInstance();
        // Kept so the test can check that switching back leaves no extra children behind.
        int children = instance.getQuantity();
        ModelTriMesh mesh = instance.getMeshes()[0];
        int shown = mesh.getCullMode();

        instance.setSkeletonMode(SkeletalModelInstance.SKELETON_ONLY);
        assertEquals(SkeletalModelInstance.SKELETON_ONLY, instance.getSkeletonMode());
        assertTrue(mesh.getCullMode() != shown);

        instance.setSkeletonMode(SkeletalModelInstance.SKELETON_OFF);
        assertEquals(shown, mesh.getCullMode());
        assertEquals(children, instance.getQuantity());
    }

    @Test
    public void isIdentityOnlyForNoMoveOrTurn() {
        TransformMatrix matrix = new TransformMatrix();
        assertTrue(ModelUtils.isIdentity(matrix));

        matrix.set(new Quaternion(), new Vector3f(0, 1, 0));
        assertFalse(ModelUtils.isIdentity(matrix));

        // Half a radian about z with no move still does not count as identity.
        matrix.set(new Quaternion(new float[] { 0, 0, 0.5f }), new Vector3f());
        assertFalse(ModelUtils.isIdentity(matrix));
    }
}
