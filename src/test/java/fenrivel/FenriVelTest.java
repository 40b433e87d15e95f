/*
 * Builds a tiny MS3D file byte by byte and reads it with FenriVel: two joints, and one triangle
 * whose first corner rides on the second joint. Each test plays the read animation on a fresh
 * instance and checks where that corner lands as time advances. This checks both the turn keyed on
 * the arm and the arm's bind place through the skinned vertex.
 */
package fenrivel;

import static org.junit.Assert.assertEquals;

import com.jme.math.Vector3f;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

import model.ModelInfo;
import model.ModelInstance;
import model.TestModels;

public class FenriVelTest {

    /**
     * JUnit makes a new test object for each test method, so this buffer starts empty every time.
     * It is little-endian as the MS3D layout needs, and 4096 bytes is ample for one small model.
     */
    private ByteBuffer out = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);

    private void name(String name, int length) {
        // Zero-pads or cuts the default-charset bytes to the fixed field width, so "body" in a
        // 32-byte field leaves 28 zero bytes after it.
        out.put(Arrays.copyOf(name.getBytes(), length));
    }

    private void floats(float... values) {
        for (float value : values)
            out.putFloat(value);
    }

    /**
     * Joint "root" at the origin, its child "arm" at armAt, turned a quarter about z between the
     * keyframes at 0 and 1, each joint with translationKeys zero moves; a triangle with a
     * material, its first corner on the arm at corner.
     */
    private byte[] ms3d(float[] corner, float[] armAt, int translationKeys) {
        // The magic text and version 4 open the file, followed by three vertices.
        name("MS3D000000", 10);
        out.putInt(4);
        out.putShort((short) 3);
        float[][] vertices = { corner, { 1, 1, 0 }, { 1, 0, 1 } };
        for (float[] vertex : vertices) {
            out.put((byte) 0);
            floats(vertex);
            // Joint index 1 hangs every vertex on the arm; the trailing zero is the reference
            // count.
            out.put((byte) 1).put((byte) 0);
        }
        // One triangle over vertices 0, 1 and 2, with zero normals, texture corners (0, 0), (1, 0)
        // and (0, 1), smoothing group 1 and group 0.
        out.putShort((short) 1);
        out.putShort((short) 0).putShort((short) 0).putShort((short) 1).putShort((short) 2);
        floats(new float[9]);
        floats(0, 1, 0, 0, 0, 1);
        out.put((byte) 1).put((byte) 0);

        // One group named body, holding triangle 0 and using material 0.
        out.putShort((short) 1);
        out.put((byte) 0);
        name("body", 32);
        out.putShort((short) 1).putShort((short) 0);
        out.put((byte) 0);

        // One material named skin, with zeroed colours, shininess 10, full opacity, texture
        // skin.bmp and no alpha map.
        out.putShort((short) 1);
        name("skin", 32);
        floats(new float[16]);
        floats(10, 1);
        out.put((byte) 0);
        name("skin.bmp", 128);
        name("", 128);

        // 24 frames a second, current time 0, two frames in all, then two joints.
        floats(24, 0);
        out.putInt(2);
        out.putShort((short) 2);
        joint("root", "", new float[3], 0, translationKeys);
        joint("arm", "root", armAt, (float) Math.PI / 2, translationKeys);
        return Arrays.copyOf(out.array(), out.position());
    }

    private void joint(String name, String parent, float[] position, float turn,
            int translationKeys) {
        out.put((byte) 0);
        name(name, 32);
        name(parent, 32);
        floats(0, 0, 0);
        floats(position);
        out.putShort((short) 2).putShort((short) translationKeys);
        // Two rotation keys: no turn at time 0, then the given turn about z at time 1; the
        // translation keys that follow move nothing.
        floats(0, 0, 0, 0, 1, 0, 0, turn);
        for (int i = 0; i < translationKeys; i++)
            floats(i, 0, 0, 0);
    }

    @Test
    public void animationTurnsTheVerticesOfAJoint() throws Exception {
        ModelInstance instance = play(ms3d(new float[] { 2, 0, 0 }, new float[] { 1, 0, 0 }, 2));

        // Reading the vertex a second time gives the same place.
        assertVertex(instance, 2, 0, 0);
        assertVertex(instance, 2, 0, 0);
        // Halfway through, the arm has turned an eighth, so the offset (1, 0, 0) from the arm at
        // (1, 0, 0) goes to (√0.5, √0.5, 0).
        instance.updateGeometricState(0.5f, true);
        assertVertex(instance, 1 + (float) Math.sqrt(0.5), (float) Math.sqrt(0.5), 0);
        // At time 1 the quarter turn is complete: the offset becomes (0, 1, 0) and the corner (1,
        // 1, 0).
        instance.updateGeometricState(0.5f, true);
        assertVertex(instance, 1, 1, 0);
    }

    @Test
    public void aJointWithoutTranslationKeysKeepsItsBindPlace() throws Exception {
        ModelInstance instance = play(ms3d(new float[] { 10, 5, 0 }, new float[] { 10, 0, 0 }, 0));

        assertVertex(instance, 10, 5, 0);
        // The quarter turn swings the offset (0, 5, 0) to (-5, 0, 0). The arm stays at (10, 0, 0)
        // with no translation keys, so the corner ends at (5, 0, 0).
        instance.updateGeometricState(1, true);
        assertVertex(instance, 5, 0, 0);
    }

    private ModelInstance play(byte[] ms3d) throws Exception {
        ModelInfo info = new FenriVel().readModelInfo(new ByteArrayInputStream(ms3d));
        ModelInstance instance = info.getModel().createInstance();
        // The reader files the skeletal animation under the name "animation".
        instance.addAnimationController().addAnimation(info.getAnimation("animation"));
        // A zero step poses the instance at the first keyframe before any vertex is read.
        instance.updateGeometricState(0, true);
        return instance;
    }

    private void assertVertex(ModelInstance instance, float x, float y, float z) {
        Vector3f vertex = TestModels.vertex(instance, 0);
        assertEquals(x, vertex.x, 1e-4f);
        assertEquals(y, vertex.y, 1e-4f);
        assertEquals(z, vertex.z, 1e-4f);
    }
}
