/*
 * Checks vertex animation on a one-triangle model with no skeleton. A new instance takes its
 * vertices from the model's bind frame, and an animation interpolates the supplied vertex
 * positions between its frames. The movement translation is taken from how far a chosen vertex
 * travels across the frames.
 */
package model.animation;

import static org.junit.Assert.assertEquals;

import com.jme.math.Vector3f;
import com.jme.scene.state.RenderState;

import org.junit.Test;

import model.JointedMesh;
import model.KeyFrame;
import model.Model;
import model.ModelInstance;
import model.SimpleShader;
import model.SimpleSkin;
import model.TestModels;

public class VertexAnimationTest {

    /**
     * Three vertex positions at the given x: one on the x axis, one up in y, and one out in z.
     */
    private static KeyFrame frame(float time, float x) {
        KeyFrame frame = new KeyFrame(3);
        frame.time = time;
        frame.positions[0] = new Vector3f(x, 0, 0);
        frame.positions[1] = new Vector3f(x, 1, 0);
        frame.positions[2] = new Vector3f(x, 0, 1);
        return frame;
    }

    @Test
    public void anInstanceStandsAtItsBindFrameAndFollowsTheFrames() {
        JointedMesh mesh = new JointedMesh("mesh", 1, 3);
        for (int i = 0; i < 3; i++)
            mesh.getTriangleCornerArray()[i] = i;
        mesh.updateTriangleCorners();
        SimpleSkin skin = new SimpleSkin();
        skin.setShader("mesh", new SimpleShader(new RenderState[0]));
        Model model = new Model("vertex", 1, skin);
        model.getMeshes()[0] = mesh;
        // The bind frame is at x 1, so vertex 0 starts at (1, 0, 0).
        model.setBindFrame(frame(0, 1));

        ModelInstance instance = model.createInstance();
        assertEquals(new Vector3f(1, 0, 0), TestModels.vertex(instance, 0));

        Animation animation = new Animation("slide");
        animation.setBaseFrame(model.getBindFrame());
        // Marks the three vertex positions as supplied by the key frames.
        animation.getSuppliedPositions().set(0, 3);
        animation.addKeyFrame(frame(0, 2));
        animation.addKeyFrame(frame(1, 6));
        instance.addAnimationController().addAnimation(animation);
        instance.updateGeometricState(0.5f, true);
        // Halfway from x 2 to x 6, the vertices stand at x 4.
        assertEquals(new Vector3f(4, 1, 0), TestModels.vertex(instance, 1));
    }

    @Test
    public void movementTranslationFollowsTheGivenVertex() {
        Animation animation = new Animation("slide");
        animation.getSuppliedPositions().set(1, 3);
        animation.addKeyFrame(frame(0, 2));
        animation.addKeyFrame(frame(1, 6));
        // Vertex 2 goes from x 2 to x 6 across the frames, so the translation is (4, 0, 0).
        animation.recalculateMovementTranslation(2);
        assertEquals(new Vector3f(4, 0, 0), animation.getMovementTranslation());
    }
}
