/*
 * Round-trips a ModelInfo through Java serialization and checks what comes back: the model name,
 * the skeleton's joint names, parents and bind place, and the stored animation.
 */
package model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import model.animation.Animation;

public class ModelInfoTest {

    @Test
    public void aWrittenModelInfoReadsBack() throws Exception {
        // The model has no meshes and no skin; only the skeleton borrowed from the two-joint test
        // model is carried over.
        SkeletalModel model = new SkeletalModel("empty", 0, null);
        model.setSkeleton(TestModels.twoJoints().getSkeleton());
        ModelInfo info = new ModelInfo(model);
        Animation animation = new Animation("wave");
        animation.addKeyFrame(new KeyFrame(1));
        info.addAnimation("wave", animation);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(info);
        out.close();
        ModelInfo read = (ModelInfo) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("empty", read.getModel().getName());
        Skeleton skeleton = ((SkeletalModel) read.getModel()).getSkeleton();
        assertArrayEquals(new String[] { "root", "arm" }, skeleton.getJointNames());
        assertArrayEquals(new int[] { -1, 0 }, skeleton.getParents());
        // The arm sits one unit along x in the bind frame.
        assertEquals(1, skeleton.getBindFrame().positions[1].x, 0);
        // The one key frame added above survives the trip.
        assertEquals(1, read.getAnimation("wave").size());
    }
}
