/*
 * Builds a small little-endian MDX image in one shared ByteBuffer and feeds it to DrataNia through
 * LittleEndianDataInputStream. The first test captures what the reader prints and checks the one
 * triangle mesh made from it. The second checks the message of the IOException raised for each bad
 * input. The chunk helpers must be paired: start returns the position that end later needs.
 */
package dratania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.util.geom.BufferUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

import util.LittleEndianDataInputStream;

public class DrataNiaTest {

    /**
     * Little-endian order makes putInt and putFloat write the lowest byte first, matching the
     * stream the reader gets. The buffer is 8192 bytes and is cleared at the start of each mdx
     * call.
     */
    private ByteBuffer out = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);

    private void string(String text, int length) {
        // copyOf pads with zero bytes or cuts to length, so string("", 44) writes 44 zeros and
        // "Mage" is padded out to its field.
        out.put(Arrays.copyOf(text.getBytes(), length));
    }

    private void id(String id, int count) {
        string(id, 4);
        out.putInt(count);
    }

    /**
     * Starts a chunk or record whose size int is written by end(), counting itself if inclusive.
     */
    private int start(String id) {
        if (id != null)
            string(id, 4);
        // A zero stands in for the size until end patches it, and the returned position is just
        // past it.
        out.putInt(0);
        return out.position();
    }

    private void end(int start, boolean inclusive) {
        // The absolute putInt does not move the position. For VERS, one int follows the size, so
        // it gets 4, and an inclusive record would get 8.
        out.putInt(start - 4, out.position() - start + (inclusive ? 4 : 0));
    }

    private byte[] mdx(int version, int modelPadding) {
        out.clear();
        string("MDLX", 4);
        int chunk = start("VERS");
        out.putInt(version);
        end(chunk, false);

        chunk = start("MODL");
        // With padding 4 the MODL body is four bytes longer, which the second test expects to be
        // refused as bytes left over.
        string("Mage", 0x150 + 0x20 + 4 + modelPadding);
        end(chunk, false);

        chunk = start("SEQS");
        string("Stand", 0x50);
        out.putInt(0).putInt(1000);
        string("", 44);
        end(chunk, false);

        chunk = start("MTLS");
        // Records made with start(null) have a size but no tag, and end(..., true) counts their
        // size int too.
        int material = start(null);
        out.putInt(0).putInt(0);
        id("LAYS", 1);
        int layer = start(null);
        out.putInt(0).putInt(0).putInt(1).putInt(-1).putInt(0).putFloat(1);
        end(layer, true);
        end(material, true);
        end(chunk, false);

        chunk = start("TEXS");
        out.putInt(1);
        string("", 260);
        out.putInt(0);
        out.putInt(0);
        // The printed line the first test expects has this path with .tga in place of .blp.
        string("Textures\\Robe.blp", 260);
        out.putInt(3);
        end(chunk, false);

        chunk = start("GEOS");
        int geoset = start(null);
        id("VRTX", 3);
        for (float value : new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 0 })
            out.putFloat(value);
        id("NRMS", 3);
        string("", 36);
        id("PTYP", 1);
        out.putInt(4);
        id("PCNT", 1);
        out.putInt(3);
        id("PVTX", 3);
        // These indices come back from the mesh's index buffer as 0, 2, 1.
        out.putShort((short) 0).putShort((short) 2).putShort((short) 1);
        id("GNDX", 3);
        string("", 3);
        id("MTGC", 1);
        out.putInt(1);
        id("MATS", 1);
        out.putInt(0);
        out.putInt(0).putInt(0).putInt(0);
        string("", 28);
        out.putInt(0);
        id("UVAS", 1);
        id("UVBS", 3);
        for (float value : new float[] { 0, 0, 1, 0, 0, 1 })
            out.putFloat(value);
        end(geoset, true);
        end(chunk, false);

        chunk = start("PIVT");
        string("", 12);
        end(chunk, false);

        chunk = start("BONE");
        int bone = start(null);
        string("Bone_Root", 80);
        out.putInt(0).putInt(-1).putInt(256);
        id("KGTR", 1);
        out.putInt(0).putInt(-1);
        out.putInt(0).putFloat(0).putFloat(0).putFloat(0);
        end(bone, true);
        out.putInt(0).putInt(-1);
        end(chunk, false);
        // Only the bytes written so far are returned, not the whole 8192.
        return Arrays.copyOf(out.array(), out.position());
    }

    private static void read(DrataNia reader, byte[] mdx) throws IOException {
        reader.read(new LittleEndianDataInputStream(new ByteArrayInputStream(mdx)));
    }

    @Test
    public void readsAModelIntoTexturedMeshes() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is redirected so the printed lines can be checked. The finally restores the
        // console even if reading throws.
        System.setOut(new PrintStream(printed, true));
        Node node;
        try {
            DrataNia reader = new DrataNia();
            read(reader, mdx(800, 0));
            node = reader.makeNode();
        } finally {
            System.setOut(console);
        }
        String lines = printed.toString();
        assertTrue(lines, lines.contains("Found PIVT, length=12\n"));
        assertTrue(lines, lines.contains("Read Mage\n"));
        assertTrue(lines, lines.contains("Textures\\Robe.tga\n"));

        assertEquals(1, node.getQuantity());
        TriMesh mesh = (TriMesh) node.getChild(0);
        Vector3f[] vertices = BufferUtils.getVector3Array(mesh.getVertexBuffer(0));
        assertArrayEquals(new Vector3f[] { new Vector3f(0, 0, 0), new Vector3f(1, 0, 0),
                new Vector3f(0, 1, 0) }, vertices);
        int[] faces = new int[3];
        mesh.getIndexBuffer(0).get(faces);
        // The face keeps the order written to PVTX.
        assertArrayEquals(new int[] { 0, 2, 1 }, faces);
    }

    @Test
    public void refusesFilesItCannotRead() throws Exception {
        String[] messages = { "Not an MDX file", "Incorrect version: got 384",
                "Bytes remaining at end of MODL" };
        // MDLZ fails at the first four bytes. Version 900 is 0x384, the form the expected message
        // shows it in. Padding 4 leaves bytes at the end of MODL.
        byte[][] files = { "MDLZ".getBytes(), mdx(900, 0), mdx(800, 4) };
        for (int i = 0; i < files.length; i++) {
            try {
                read(new DrataNia(), files[i]);
                // Reached only when no IOException is thrown, and it reports the message that was
                // expected.
                fail(messages[i]);
            } catch (IOException e) {
                assertEquals(messages[i], e.getMessage());
            }
        }
    }
}
