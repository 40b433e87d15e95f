/*
 * Parses the text in a fixed order: the header and the four counts, then the hierarchy, bounds,
 * baseframe and one block a frame, with each expect throwing IOException on the first token out of
 * place. The hierarchy's flags fill the animation's two bitsets. Those bitsets then set the size
 * of every packed keyframe and decide which base values each frame overrides. The components array
 * is shared by all frames and refilled each time.
 */
package org.dortezo.md5;

import com.jme.math.Vector3f;

import java.io.IOException;
import java.io.InputStream;

import model.SkeletalKeyFrame;
import model.Skeleton;
import model.animation.Animation;
import model.animation.SkeletalAnimation;
import model.file.AnimationReader;

import util.file.Tokenizer;

/**
 * Reads an .md5anim (MD5Version 10) into a SkeletalAnimation: the skeleton from the hierarchy,
 * the base frame from the baseframe, and one keyframe a frame, at frame / frameRate seconds.
 * The values are relative to the parent joints already.
 */
public class MD5AnimReader implements AnimationReader {

    /**
     * All properties are ignored by this reader.
     */
    public void setProperty(String name, Object value) {
    }

    /**
     * The header check is shared with MD5MeshReader, so both files must open with MD5Version 10.
     */
    public Animation readAnimation(InputStream in) throws IOException {
        Tokenizer tokens = new Tokenizer(in);
        MD5MeshReader.readHeader(tokens);
        tokens.expect("numFrames");
        int numFrames = tokens.nextInt();
        tokens.expect("numJoints");
        int numJoints = tokens.nextInt();
        tokens.expect("frameRate");
        float frameRate = tokens.nextFloat();
        tokens.expect("numAnimatedComponents");
        // Sized once and refilled for each frame, so every frame block must hold exactly this many
        // numbers or the following expect("}") fails.
        float[] components = new float[tokens.nextInt()];

        Skeleton skeleton = new Skeleton(numJoints);
        SkeletalAnimation animation = new SkeletalAnimation("animation", skeleton);
        int[] flags = new int[numJoints];
        int[] startIndex = new int[numJoints];
        tokens.expect("hierarchy");
        tokens.expect("{");
        for (int i = 0; i < numJoints; i++) {
            skeleton.getJointNames()[i] = tokens.next();
            skeleton.getParents()[i] = tokens.nextInt();
            flags[i] = tokens.nextInt();
            startIndex[i] = tokens.nextInt();
            // Bits 1, 2 and 4 replace the position's x, y and z; 8, 16 and 32 the orientation's.
            animation.getSuppliedPositions().set(i, (flags[i] & 7) != 0);
            // For example, flags 63 marks the joint in both sets, flags 8 only in the rotation
            // set, and flags 0 in neither.
            animation.getSuppliedRotations().set(i, (flags[i] & 56) != 0);
        }
        tokens.expect("}");
        tokens.expect("bounds");
        tokens.expect("{");
        // The { is read just above, so skipBlock consumes the bounds through their matching }.
        tokens.skipBlock();

        SkeletalKeyFrame base = new SkeletalKeyFrame(numJoints);
        tokens.expect("baseframe");
        tokens.expect("{");
        for (int i = 0; i < numJoints; i++) {
            base.positions[i] = MD5MeshReader.readVector(tokens);
            base.rotations[i] = MD5MeshReader.readOrientation(tokens);
        }
        tokens.expect("}");
        animation.setBaseFrame(base);

        // Frames are packed: with three joints flagged 0, 63 and 8, each frame holds one position
        // and two rotations.
        int positions = animation.getSuppliedPositions().cardinality();
        int rotations = animation.getSuppliedRotations().cardinality();
        for (int f = 0; f < numFrames; f++) {
            tokens.expect("frame");
            SkeletalKeyFrame frame = new SkeletalKeyFrame(positions, rotations);
            // The integer frame number divided by a float rate gives seconds, so frame 12 at 24
            // gives 0.5.
            frame.time = tokens.nextInt() / frameRate;
            tokens.expect("{");
            for (int i = 0; i < components.length; i++) {
                components[i] = tokens.nextFloat();
            }
            tokens.expect("}");

            int p = 0;
            int r = 0;
            for (int j = 0; j < numJoints; j++) {
                // Starting from the base values lets unflagged parts keep them, so a joint flagged
                // only 8 keeps its base y and z and its base position.
                float[] values = { base.positions[j].x, base.positions[j].y, base.positions[j].z,
                        base.rotations[j].x, base.rotations[j].y, base.rotations[j].z };
                // The flagged parts are taken in order from the frame's values at startIndex.
                int k = startIndex[j];
                // k advances only on set bits, so flags 40 (8 + 32) with startIndex 5 puts
                // components[5] into the rotation x and components[6] into the rotation z.
                for (int bit = 0; bit < 6; bit++) {
                    if ((flags[j] & (1 << bit)) != 0) {
                        values[bit] = components[k++];
                    }
                }
                if ((flags[j] & 7) != 0) {
                    frame.positions[p++] = new Vector3f(values[0], values[1], values[2]);
                }
                if ((flags[j] & 56) != 0) {
                    // w is rebuilt from x, y and z, since the file gives only three parts.
                    frame.rotations[r++] = MD5MeshReader.orientation(values[3], values[4], values[5]);
                }
            }
            animation.addKeyFrame(frame);
        }
        return animation;
    }
}
