/*
 * Plays root animations on the two-joint model and reads the x of vertex 0, which stands two units
 * past the root along x. The tests cover frame interpolation, the wrap, clamp and once cycles,
 * blending by weight, and fading between animators. Each update step adds to the controller's
 * time, so steps of 0.25 and 0.75 reach time 1.
 */
package model.animation;

import static model.TestModels.rootAlongX;
import static model.TestModels.vertex;
import static org.junit.Assert.assertEquals;

import com.jme.math.Vector3f;

import org.junit.Before;
import org.junit.Test;

import model.ModelInstance;
import model.SkeletalModel;
import model.TestModels;

public class SkeletalAnimationControllerTest {

    private SkeletalModel model;
    private ModelInstance instance;
    private AnimationController controller;

    @Before
    public void setUp() {
        model = TestModels.twoJoints();
        instance = model.createInstance();
        controller = instance.addAnimationController();
    }

    /**
     * Advances the instance by the given step, not to an absolute time, then reads vertex 0.
     */
    private float vertexX(float time) {
        instance.updateGeometricState(time, true);
        return vertex(instance, 0).x;
    }

    @Test
    public void playsTheFramesOfAnAnimation() {
        controller.addAnimation(rootAlongX(model, 0, 10));
        assertEquals(2, vertexX(0), 1e-4f);
        // At 0.25 s the root is a quarter of the way to 10, at 2.5, so the vertex is at 4.5.
        assertEquals(4.5f, vertexX(0.25f), 1e-4f);
        assertEquals(12, vertexX(0.75f), 1e-4f);
    }

    @Test
    public void cyclesWrapClampOrEndOnce() {
        controller.addAnimation(rootAlongX(model, 0, 10));
        // Wrapping, time 1.25 plays as 0.25 and gives 4.5 again.
        assertEquals(4.5f, vertexX(1.25f), 1e-4f);

        controller.clearAnimators();
        AnimationAnimator clamp = controller.addAnimation(rootAlongX(model, 0, 10));
        clamp.setCycleType(FixedLengthAnimator.RT_CLAMP);
        // Clamped, a time past the end holds the last frame: the root is at 10, the vertex at 12,
        // and the animator stays.
        assertEquals(12, vertexX(1.25f), 1e-4f);
        assertEquals(1, controller.getAnimatorCount());

        controller.clearAnimators();
        AnimationAnimator once = controller.addAnimation(rootAlongX(model, 0, 10));
        once.setCycleType(FixedLengthAnimator.RT_ONCE);
        // Past its end the animator is dropped, and the instance goes back to its bind pose.
        assertEquals(2, vertexX(1.25f), 1e-4f);
        assertEquals(0, controller.getAnimatorCount());
    }

    @Test
    public void weightsAreSharedByTheirSum() {
        controller.addAnimator(controller.createBindAnimator());
        controller.addAnimation(rootAlongX(model, 8)).setWeight(3);
        // The bind animator has weight 1 with the root at 0; the animation has weight 3 with the
        // root at 8. So (1·0 + 3·8) / 4 = 6, which puts the vertex at 8.
        assertEquals(8, vertexX(0.1f), 1e-4f);
    }

    @Test
    public void fadeBlendsOverTheFadeTimeThenDropsTheFadedOut() {
        Animator bind = controller.createBindAnimator();
        controller.addAnimator(bind);
        AnimationAnimator hold = AnimationUtils.createAnimator(rootAlongX(model, 8));
        controller.fadeToAnimator(hold, 1.0f);

        // Halfway through the fade each animator weighs 0.5, so the root is at 4 and the vertex at
        // 6.
        assertEquals(6, vertexX(0.5f), 1e-4f);
        assertEquals(0.5f, bind.getWeight(), 1e-6f);
        assertEquals(2, controller.getAnimatorCount());

        // At 1.1 s the fade is over: the bind animator is dropped, and the held frame alone puts
        // the root at 8 and the vertex at 10.
        assertEquals(10, vertexX(0.6f), 1e-4f);
        assertEquals(1, controller.getAnimatorCount());
        assertEquals(hold, controller.getAnimatorAt(0));
        assertEquals(1, hold.getWeight(), 0);
    }

    @Test
    public void fadeOutWithoutRemovalKeepsTheAnimatorAtZero() {
        controller.addAnimator(controller.createBindAnimator());
        AnimationAnimator hold = controller.addAnimation(rootAlongX(model, 8));
        hold.fadeOut(0.5f, false);
        vertexX(1);
        // Without removal, the faded-out animator stays in the list at weight zero, and the bind
        // pose places the vertex.
        assertEquals(2, controller.getAnimatorCount());
        assertEquals(0, hold.getWeight(), 0);
        assertEquals(new Vector3f(2, 0, 0), vertex(instance, 0));
    }
}
