/*
 * Checks that cleaning drops a key frame only when interpolating its neighbours reproduces it
 * within the tolerance. This is checked for positions and for rotations. A second test checks that
 * copying a frame keeps its time.
 */
package model.animation;

import static org.junit.Assert.assertEquals;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

import org.junit.Test;

import model.KeyFrame;
import model.SkeletalKeyFrame;

public class AnimationUtilsTest {

    /**
     * Builds frames one second apart, each with a single position at the given x.
     */
    private static Animation alongX(float... xs) {
        Animation animation = new Animation("along x");
        for (int i = 0; i < xs.length; i++) {
            KeyFrame frame = new KeyFrame(1);
            frame.time = i;
            frame.positions[0] = new Vector3f(xs[i], 0, 0);
            animation.addKeyFrame(frame);
        }
        return animation;
    }

    @Test
    public void cleaningDropsOnlyFramesThatInterpolationGives() {
        Animation straight = alongX(0, 5, 10);
        // 5 is halfway between 0 and 10, so the middle frame goes and two remain.
        AnimationUtils.cleanUnusedFrames(straight, 0.01f);
        assertEquals(2, straight.size());

        Animation there = alongX(0, 5, 0);
        // Interpolating from 0 to 0 gives 0, not 5, so all three frames stay.
        AnimationUtils.cleanUnusedFrames(there, 0.01f);
        assertEquals(3, there.size());

        // Every position here stays at the origin; only the 1.5 radian turn about z in the middle
        // frame keeps that frame.
        SkeletalAnimation turn = new SkeletalAnimation("turn", null);
        float[] angles = { 0, 1.5f, 0 };
        for (int i = 0; i < angles.length; i++) {
            SkeletalKeyFrame frame = new SkeletalKeyFrame(1);
            frame.time = i;
            frame.positions[0] = new Vector3f();
            frame.rotations[0] = new Quaternion(new float[] { 0, 0, angles[i] });
            turn.addKeyFrame(frame);
        }
        AnimationUtils.cleanUnusedFrames(turn, 0.01f);
        assertEquals(3, turn.size());
    }

    @Test
    public void aCopiedFrameKeepsItsTime() {
        KeyFrame frame = alongX(0, 5).getKeyFrame(1);
        assertEquals(1, AnimationUtils.copy(frame).time, 0);
    }
}
