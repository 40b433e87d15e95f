/*
 * Stores a triangle mesh whose vertices each hang off one joint by a fixed offset, and poses it
 * into a render mesh. The reset methods size the corner, vertex and texture storage. Callers fill
 * the exposed arrays, then call updateTriangleCorners and updateTextureBuffer to copy them into
 * direct buffers. skinMesh moves every offset by its joint's matrix. When the shader needs
 * normals, it rebuilds them with the per-vertex weights from updateTriangleCorners, so that call
 * must come first.
 */
package model;

import com.jme.math.TransformMatrix;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.util.geom.BufferUtils;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import util.file.FileUtils;

public class BoneMesh extends Mesh {

    private int triangleCount;

    /**
     * Direct, native-order copy of triangleCornerArray, used as the render index buffer.
     */
    private transient IntBuffer triangleCorners;

    private int[] triangleCornerArray;

    private int vertexCount;

    private Vector2f[][] vertexTextureCoords;
    private transient FloatBuffer[] vertexTextureBuffer;

    /**
     * Index into the transforms array given to skinMesh, one per vertex.
     */
    private int[] vertexJoint;

    /**
     * One over the number of triangle corners that use each vertex, or 0 for unused vertices.
     */
    private float[] vertexUseMultiplier;

    /**
     * Offset of each vertex relative to its joint.
     */
    private Vector3f[] vertexOffset;

    /**
     * Kept across resetVertexCount so texture storage is rebuilt with the same layer count.
     */
    private int textureCount = 1;

    public BoneMesh(String name) {
        super(name);
    }

    public BoneMesh(String name, int triangles, int vertices) {
        super(name);

        resetTriangleCount(triangles);
        resetVertexCount(vertices);
        resetTextureCount(1);
    }

    public void resetVertexCount(int vertexCount) {
        this.vertexCount = vertexCount;

        vertexTextureCoords = new Vector2f[vertexCount][];
        vertexJoint = new int[vertexCount];
        vertexOffset = new Vector3f[vertexCount];
        vertexUseMultiplier = new float[vertexCount];

        // Reallocates every texture layer at the new vertex count, dropping earlier coordinates.
        resetTextureCount(textureCount);
    }

    public void resetTriangleCount(int triangleCount) {
        this.triangleCount = triangleCount;
        triangleCornerArray = new int[triangleCount * 3];

        // Three corners of four bytes each, so 2 triangles take 24 bytes, or six ints.
        triangleCorners = ByteBuffer.allocateDirect(triangleCount * 3 * 4).order(
                ByteOrder.nativeOrder()).asIntBuffer();
    }

    public void skinMesh(ModelTriMesh mesh, TransformMatrix[] transforms, boolean updateBounds) {
        Vector3f[] normals = null;
        if (mesh.getShader().requiresNormals()) {
            normals = BufferUtils.getVector3Array(mesh.getNormalBuffer(0));
        }
        // These are new vectors read from the buffer, so posed positions are also written into buf
        // below.
        Vector3f[] vectors = BufferUtils.getVector3Array(mesh.getVertexBuffer(0));
        int[] triangles = triangleCornerArray;
        float[] vertexUse = vertexUseMultiplier;

        FloatBuffer buf = mesh.getVertexBuffer(0);
        // clear puts the position at 0 so vertices overwrite old data in order; flip then limits
        // the buffer to the 3 * vertexCount floats written.
        buf.clear();
        for (int v = 0; v < vertexCount; v++) {
            Vector3f pos = vectors[v];

            if (normals != null) {
                normals[v].set(0, 0, 0);
            }
            // Offsets are in joint space; multPoint carries them into model space.
            pos.set(vertexOffset[v]);
            transforms[vertexJoint[v]].multPoint(pos);
            buf.put(pos.x).put(pos.y).put(pos.z);
        }
        buf.flip();

        if (normals != null) {
            Vector3f first = new Vector3f();
            Vector3f second = new Vector3f();

            // The face normal is (v2 - v1) x (v3 - v2), normalized, so corner winding decides
            // which way it points.
            for (int i = 0; i < triangles.length; i += 3) {
                int v1 = triangles[i];
                int v2 = triangles[i + 1];
                int v3 = triangles[i + 2];
                first.set(vectors[v2]).subtractLocal(vectors[v1]);
                second.set(vectors[v3]).subtractLocal(vectors[v2]);
                first.crossLocal(second);
                first.normalizeLocal();
                // A vertex in 3 triangles has weight 1/3, so its normal ends as the mean of their
                // face normals and is not renormalized. second serves as scratch here, and the
                // last corner scales first directly since first is not read again.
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

    /**
     * Refreshes the index buffer and recomputes the normal weights; every corner must be below
     * vertexCount or the counting loop throws.
     */
    public void updateTriangleCorners() {
        triangleCorners.clear();
        triangleCorners.put(triangleCornerArray);
        triangleCorners.flip();

        // calculate vertex use
        int[] useCount = new int[vertexCount];
        for (int i = 0; i < triangleCornerArray.length; i++) {
            useCount[triangleCornerArray[i]]++;
        }
        for (int i = 0; i < vertexCount; i++) {
            // no use, so weight doesn't matter
            vertexUseMultiplier[i] = useCount[i] != 0 ? 1f / useCount[i] : 0;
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
            // Eight bytes per vertex hold one u, v float pair.
            vertexTextureBuffer[i] = ByteBuffer.allocateDirect(8 * vertexCount).order(
                    ByteOrder.nativeOrder()).asFloatBuffer();
        }
    }

    public void updateTextureBuffer(int index) {
        vertexTextureBuffer[index].clear();
        for (int i = 0; i < vertexTextureCoords[index].length; i++) {
            Vector2f tempVect = vertexTextureCoords[index][i];
            if (tempVect != null) {
                vertexTextureBuffer[index].put(tempVect.x).put(tempVect.y);
            } else {
                // Null coordinates become 0, 0, so the buffer still holds one pair per vertex.
                vertexTextureBuffer[index].put(0).put(0);
            }
        }
        vertexTextureBuffer[index].flip();
    }

    public int[] getVertexJoint() {
        return vertexJoint;
    }

    public Vector3f[] getVertexOffset() {
        return vertexOffset;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        FileUtils.checkVersionByte(in, 1, 1);

        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * After the name come the corner indices, joint indices, offsets, then texture coordinates.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(triangleCornerArray);
        out.writeObject(vertexJoint);
        out.writeObject(vertexOffset);
        out.writeObject(vertexTextureCoords);
    }
}
