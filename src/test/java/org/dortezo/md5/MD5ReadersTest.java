/*
 * Reads the sample MD5 mesh and animation text and checks the skinned vertices in the bind pose
 * and after one animation frame. It also checks the wording of parse errors. A last test checks
 * that the skeleton debugger places and moves one axis per joint without adding more on redraw.
 */
package org.dortezo.md5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.jme.math.Vector3f;
import com.jme.system.DisplaySystem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.dortezo.util.SkeletonDebugger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import model.ModelInfo;
import model.ModelInstance;
import model.TestModels;
import model.animation.Animation;

public class MD5ReadersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Parses an .md5mesh from the given text held in memory.
     */
    private static MD5Model read(String text) throws IOException {
        return (MD5Model) new MD5MeshReader().readModel(new ByteArrayInputStream(text.getBytes()));
    }

    private static void assertVertex(ModelInstance instance, int index, float x, float y, float z) {
        Vector3f vertex = TestModels.vertex(instance, index);
        assertEquals(x, vertex.x, 1e-4f);
        assertEquals(y, vertex.y, 1e-4f);
        assertEquals(z, vertex.z, 1e-4f);
    }

    @Test
    public void meshIsSkinnedAtTheBindPose() throws Exception {
        ModelInstance instance = read(MD5Samples.MESH).createInstance();
        // Vertex 0's offset (1, 0, 0) is turned a quarter about z to (0, 1, 0), then added to the
        // middle joint at (1, 0, 0).
        assertVertex(instance, 0, 1, 1, 0);
        // Vertex 1 averages (0, 0, 1) on the origin joint and (1, 1, 1) on the tip.
        assertVertex(instance, 1, 0.5f, 0.5f, 1);
        // Vertex 2 on the tip is (0, 1, 0) plus (1, 1, 0).
        assertVertex(instance, 2, 1, 2, 0);
    }

    @Test
    public void loadedAnimationTurnsTheMiddleJoint() throws Exception {
        File file = folder.newFile("turn.md5anim");
        Files.write(file.toPath(), MD5Samples.ANIM.getBytes());
        ModelInfo info = new ModelInfo(read(MD5Samples.MESH));
        // Loading from the URL also stores the animation under the given name.
        Animation animation = info.loadAnimation("turn", file.toURI().toURL(), new MD5AnimReader());
        assertSame(animation, info.getAnimation("turn"));

        ModelInstance instance = info.getModel().createInstance();
        instance.addAnimationController().addAnimation(animation);
        // Frame 0 repeats the bind pose.
        instance.updateGeometricState(0, true);
        assertVertex(instance, 0, 1, 1, 0);
        // One frame later at 24 a second, the middle joint has a half turn, so vertex 0's offset
        // becomes (-1, 0, 0) and puts it at the origin. The tip, one unit past the middle in its
        // turned frame, also lands at the origin, so vertex 2 is at (-1, 0, 0).
        instance.updateGeometricState(1 / 24f, true);
        assertVertex(instance, 0, 0, 0, 0);
        assertVertex(instance, 2, -1, 0, 0);
    }

    @Test
    public void malformedFilesSayWhatWasExpected() throws Exception {
        try {
            read(MD5Samples.MESH.replace("numJoints 3", "numJoints three"));
            fail();
        } catch (IOException e) {
            assertEquals("Expected a whole number, got three", e.getMessage());
        }
        try {
            // Dropping frame 1's only value leaves the closing brace where a number should be
            // read.
            new MD5AnimReader().readAnimation(new ByteArrayInputStream(
                    MD5Samples.ANIM.replace("-1\n}", "}").getBytes()));
            fail();
        } catch (IOException e) {
            assertEquals("Expected a number, got }", e.getMessage());
        }
    }

    @Test
    public void skeletonDebuggerPutsAnAxisAtEachJoint() throws Exception {
        SkeletonDebugger debugger = new SkeletonDebugger(read(MD5Samples.MESH));
        debugger.drawSkeleton(DisplaySystem.getDisplaySystem().getRenderer());
        // The debugger has one child per joint, and child 2 is the tip's axis.
        assertEquals(3, debugger.getQuantity());
        assertEquals(new Vector3f(1, 1, 0), debugger.getChild(2).getLocalTranslation());

        // A second mesh has the tip moved to (1, 3, 0), and updateSkeleton moves the existing axes
        // to match it.
        debugger.setModel(read(MD5Samples.MESH.replace("( 1 1 0 )", "( 1 3 0 )")));
        debugger.updateSkeleton();
        assertEquals(new Vector3f(1, 3, 0), debugger.getChild(2).getLocalTranslation());

        // Drawing again keeps one axis per joint instead of adding another set.
        debugger.drawSkeleton(DisplaySystem.getDisplaySystem().getRenderer());
        assertEquals(3, debugger.getQuantity());
    }
}
