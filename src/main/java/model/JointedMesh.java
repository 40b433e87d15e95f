/*
 * Keeps a triangle mesh in which each vertex belongs to one bone at a fixed offset, and turns it
 * into posed positions and optional averaged normals on a render mesh. Storage is sized by the
 * reset methods and filled through the returned arrays. updateTriangleCorners then pushes corners
 * into the index buffer and derives the per-vertex normal weights, while updateTextureBuffer
 * pushes one texture layer. skinMesh depends on those weights, so corners must be updated before
 * it runs.
 */
package model;

import com.jme.math.TransformMatrix;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.util.geom.BufferUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class JointedMesh extends Mesh {

    private int triangleCount;

    private transient IntBuffer triangleCorners;

    private int[] triangleCornerArray;

    private int vertexCount;

    private Vector2f[][] vertexTextureCoords;
    private transient FloatBuffer[] vertexTextureBuffer;

    /**
     * For each vertex, the index of the matrix in skinMesh's transforms array that moves it.
     */
    private int[] vertexBone;

    /**
     * Vertex position relative to its bone.
     */
    private Vector3f[] vertexOffset;

    /**
     * Normal weight per vertex: 1 divided by its corner uses, or 0 when no triangle uses it.
     */
    private float[] vertexUseMultiplier;

    private int textureCount = 1;

    public JointedMesh(String name) {
        super(name);
    }

    /**
     * Builds arrays in the order corners, vertices, then one texture layer; offsets stay null
     * until filled.
     */
    public JointedMesh(String name, int triangles, int vertices) {
        super(name);

        resetTriangleCount(triangles);
        resetVertexCount(vertices);
        resetTextureCount(1);
    }

    public void resetVertexCount(int vertexCount) {
        this.vertexCount = vertexCount;

        vertexTextureCoords = new Vector2f[vertexCount][];
        vertexOffset = new Vector3f[vertexCount];
        vertexBone = new int[vertexCount];
        vertexUseMultiplier = new float[vertexCount];

        // Rebuilds texture storage sized to the new vertex count, keeping the current layer count.
        resetTextureCount(textureCount);
    }

    public void resetTriangleCount(int triangleCount) {
        this.triangleCount = triangleCount;
        triangleCornerArray = new int[triangleCount * 3];

        // Four bytes per index and three indices per triangle.
        triangleCorners = ByteBuffer.allocateDirect(triangleCount * 3 * 4).order(
                ByteOrder.nativeOrder()).asIntBuffer();
    }

    public void skinMesh(ModelTriMesh mesh, TransformMatrix[] transforms, boolean updateBounds) {
        Vector3f[] normals = null;
        // Normals are only rebuilt when the attached shader asks for them.
        if (mesh.getShader().requiresNormals()) {
            normals = BufferUtils
                    .getVector3Array(mesh.getNormalBuffer(0));
        }
        Vector3f[] vectors = BufferUtils.getVector3Array(mesh.getVertexBuffer(0));
        int[] triangles = triangleCornerArray;
        float[] vertexUse = vertexUseMultiplier;

        Vector3f temp = new Vector3f();
        FloatBuffer buf = mesh.getVertexBuffer(0);
        // Writing starts at position 0, and flip trims the limit to the floats written.
        buf.clear();
        for (int v = 0; v < vertexCount; v++) {
            Vector3f pos = vectors[v];

            if (normals != null) {
                normals[v].set(0, 0, 0);
            }
            pos.set(vertexOffset[v]);
            int joint = vertexBone[v];
            // The bone matrix maps the bone-space offset into model space.
            transforms[joint].multPoint(pos);
            buf.put(pos.x).put(pos.y).put(pos.z);
        }
        buf.flip();

        if (normals != null) {
            Vector3f first = temp;
            Vector3f second = new Vector3f();

            for (int i = 0; i < triangles.length; i += 3) {
                int v1 = triangles[i];
                int v2 = triangles[i + 1];
                int v3 = triangles[i + 2];
                // Edges v1 to v2 and v2 to v3 give the face normal through their cross product.
                first.set(vectors[v2]).subtractLocal(vectors[v1]);
                second.set(vectors[v3]).subtractLocal(vectors[v2]);
                first.crossLocal(second);
                first.normalizeLocal();
                // The scaled adds average the faces: a vertex in 2 triangles gets half of each
                // unit face normal. The third corner reuses first because it is no longer needed.
                normals[v1].addLocal(second.set(first).multLocal(vertexUse[v1]));
                normals[v2].addLocal(second.set(first).multLocal(vertexUse[v2]));
                normals[v3].addLocal(first.multLocal(vertexUse[v3]));
            }

            mesh.setNormalBuffer(0, BufferUtils.createFloatBuffer(normals));
        }

        if (updateBounds) {
            mesh.updateModelBound();
        }

    }

    public int getTriangleCount() {
        return triangleCount;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public IntBuffer getTriangleCorners() {
        return triangleCorners;
    }

    public int[] getTriangleCornerArray() {
        return triangleCornerArray;
    }

    public void updateTriangleCorners() {
        triangleCorners.clear();
        triangleCorners.put(triangleCornerArray);
        triangleCorners.flip();

        // calculate vertex use
        int[] useCount = new int[vertexCount];
        // Counts each appearance of a vertex across all triangle corners; an index at or above
        // vertexCount throws.
        for (int i = 0; i < triangleCornerArray.length; i++) {
            useCount[triangleCornerArray[i]]++;
        }
        for (int i = 0; i < vertexCount; i++) {
            // no use, so weight doesn't matter
            vertexUseMultiplier[i] = useCount[i] != 0 ? 1f / useCount[i] : 0f;
        }
    }

    public Vector2f[] getVertexTextureCoords(int index) {
        return vertexTextureCoords[index];
    }

    public FloatBuffer getVertexTextureBuffer(int index) {
        return vertexTextureBuffer[index];
    }

    public int getTextureCount() {
        return vertexTextureCoords.length;
    }

    public void resetTextureCount(int textureCount) {
        this.textureCount = textureCount;
        vertexTextureCoords = new Vector2f[textureCount][];
        vertexTextureBuffer = new FloatBuffer[textureCount];
        for (int i = 0; i < textureCount; i++) {
            vertexTextureCoords[i] = new Vector2f[vertexCount];
            // Two floats, or eight bytes, per vertex.
            vertexTextureBuffer[i] = ByteBuffer.allocateDirect(8 * vertexCount).order(
                    ByteOrder.nativeOrder()).asFloatBuffer();
        }
    }

    /**
     * Fills layer index, writing 0, 0 where no coordinate is set.
     */
    public void updateTextureBuffer(int index) {
        vertexTextureBuffer[index].clear();
        for (int i = 0; i < vertexTextureCoords[index].length; i++) {
            Vector2f tempVect = vertexTextureCoords[index][i];
            if (tempVect != null) {
                vertexTextureBuffer[index].put(tempVect.x).put(tempVect.y);
            } else {
                vertexTextureBuffer[index].put(0).put(0);
            }
        }
        vertexTextureBuffer[index].flip();
    }

    public int[] getVertexBone() {
        return vertexBone;
    }

    public Vector3f[] getVertexOffset() {
        return vertexOffset;
    }
}
