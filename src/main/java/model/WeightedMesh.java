/*
 * Holds a skinned mesh in which each vertex owns a contiguous run of weights, and each weight
 * names a joint, an offset and a factor. skinMesh rebuilds a ModelTriMesh's vertex buffer from
 * that data. For each vertex it transforms every weight's offset by its joint's matrix, scales the
 * result by the weight and sums. When the mesh's shader needs normals, it also recomputes them
 * from the triangle corners. The counts must be reset first, with the vertex count before the
 * texture count, because texture storage is sized from vertexCount. After filling the arrays,
 * updateTriangleCorners and updateTextureBuffer copy them into the direct buffers that skinMesh
 * and the getters expose.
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

public class WeightedMesh extends Mesh {

    /**
     * Number of texture layers; resetVertexCount passes it to resetTextureCount so per-texture
     * storage is rebuilt at the new vertex size.
     */
    private int textureCount = 1;

    /** Array of triangle corners, each integer represents a vertex index. */
    private int[] triangleCornerArray;

    /** Buffer of triangle corners, each integer represents a vertex index. */
    private transient IntBuffer triangleCorners;

    /** The number of triangles. */
    private int triangleCount;

    /** The number of vertices. */
    private int vertexCount;

    /** Index of the first weight of this vertex. */
    private int[] vertexFirstWeight;

    /** Texture coordinate buffers, 1 per texture, 2 components (x,y) per vertex. */
    private transient FloatBuffer[] vertexTextureBuffer;

    /** Vertex texture coordinates, texture index + vertex index  -> coords. */
    private Vector2f[][] vertexTextureCoords;

    /** Reciprocal of the number of triangle corners each vertex is used in. */
    private float[] vertexUseMultiplier;

    /** The number of weights connected to this vertex. */
    private int[] vertexWeightCount;

    /** Number of total weights. */
    private int weightCount;

    /** Joint ids, 1 per weight. */
    private int[] weightJoint;

    /** Weighted offset. 1 per weight. */
    private Vector3f[] weightOffset;

    /** Weight value, 1 per weight. */
    private float[] weightWeight;

    public WeightedMesh( String name ) {
        super( name );
    }

    /**
     * Sizes every array; the vertex count is set before the texture count so each texture array
     * and buffer gets one slot per vertex.
     */
    public WeightedMesh( String name, int tris, int verts, int weights ) {
        super( name );
        resetTriangleCount( tris );
        resetVertexCount( verts );
        resetWeightCount( weights );
        resetTextureCount( 1 );
    }

    @Override
    public int getTextureCount() {
        // Equals the count last passed to resetTextureCount, since that method allocates one
        // coordinate array per texture.
        return vertexTextureCoords.length;
    }

    @Override
    public int[] getTriangleCornerArray() {
        return triangleCornerArray;
    }

    @Override
    public IntBuffer getTriangleCorners() {
        return triangleCorners;
    }

    public int getTriangleCount() {
        return triangleCount;
    }

    @Override
    public int getVertexCount() {
        return vertexCount;
    }

    public int[] getVertexFirstWeight() {
        return vertexFirstWeight;
    }

    @Override
    public FloatBuffer getVertexTextureBuffer( int ind ) {
        // Holds data only after updateTextureBuffer has been called for this index.
        return vertexTextureBuffer[ind];
    }

    @Override
    public Vector2f[] getVertexTextureCoords( int ind ) {
        return vertexTextureCoords[ind];
    }

    public int[] getVertexWeightCount() {
        return vertexWeightCount;
    }

    public int[] getWeightJoint() {
        return weightJoint;
    }

    public Vector3f[] getWeightOffset() {
        return weightOffset;
    }

    public float[] getWeightWeight() {
        return weightWeight;
    }

    @Override
    public void readExternal( ObjectInput in ) throws IOException,
            ClassNotFoundException {
        super.readExternal( in );
        FileUtils.checkVersionByte( in, 1, 1 );
        throw new UnsupportedOperationException( "Not implemented" );
    }

    /**
     * Discards all earlier coordinates; each buffer takes 8 bytes per vertex for two floats, so
     * 100 vertices give 800 bytes, room for 200 floats.
     */
    public void resetTextureCount( int count ) {
        textureCount = count;
        vertexTextureCoords = new Vector2f[count][];
        vertexTextureBuffer = new FloatBuffer[count];
        for ( int i = 0; i < count; i++ ) {
            vertexTextureCoords[i] = new Vector2f[vertexCount];
            vertexTextureBuffer[i] = ByteBuffer.allocateDirect(
                8 * vertexCount ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
        }
    }

    public void resetTriangleCount( int count ) {
        triangleCount = count;
        // Three corners per triangle at 4 bytes per int: 10 triangles give 30 ints in a 120-byte
        // buffer, which stays empty until updateTriangleCorners.
        triangleCornerArray = new int[count * 3];
        triangleCorners = ByteBuffer.allocateDirect( count * 3 * 4 ).order(
            ByteOrder.nativeOrder() ).asIntBuffer();
    }

    /**
     * Drops all per-vertex data, including the weight mapping and use multipliers, then
     * reallocates texture storage to the new count.
     */
    public void resetVertexCount( int count ) {
        vertexCount = count;
        vertexTextureCoords = new Vector2f[count][];
        vertexFirstWeight = new int[count];
        vertexWeightCount = new int[count];
        vertexUseMultiplier = new float[count];
        resetTextureCount( textureCount );
    }

    /**
     * Offsets start as null entries and must be set before skinMesh reads them.
     */
    public void resetWeightCount( int count ) {
        weightCount = count;
        weightJoint = new int[count];
        weightOffset = new Vector3f[count];
        weightWeight = new float[count];
    }

    @Override
    public void skinMesh( ModelTriMesh tmesh, TransformMatrix[] trans,
        boolean updateBounds ) {
        Vector3f[] normals = null;

        // Normals are only gathered and rebuilt when the shader asks for them; a null array skips
        // the whole normal pass below.
        if ( tmesh.getShader().requiresNormals() ) normals = BufferUtils.getVector3Array( tmesh
                .getNormalBuffer( 0 ) );
        Vector3f[] verts = BufferUtils
                .getVector3Array( tmesh.getVertexBuffer( 0 ) );
        int[] tris = triangleCornerArray;
        float[] vertMult = vertexUseMultiplier;
        Vector3f temp = new Vector3f();
        FloatBuffer buf = tmesh.getVertexBuffer( 0 );
        // The existing buffer is overwritten in place from position zero, three floats per vertex.
        buf.clear();
        // for each vertex
        for ( int i = 0; i < vertexCount; i++ ) {
            // The weights of vertex i are indices w to e-1, for example a first weight of 4 with
            // count 2 selects weights 4 and 5.
            int w = vertexFirstWeight[i];
            int e = w + vertexWeightCount[i];
            Vector3f vt = verts[i];
            // Normals are zeroed here so the triangle pass can accumulate into them.
            if ( normals != null ) normals[i].set( 0, 0, 0 );
            vt.set( 0, 0, 0 );
            // get all weights for this vertex and apply
            for ( int j = w; j < e; j++ ) {
                int idx = weightJoint[j];
                temp.set( weightOffset[j] );
                // Each weight adds weight times the joint-transformed offset, so two joints
                // weighted 0.5 place the vertex at the midpoint of their transformed offsets.
                trans[idx].multPoint( temp );
                temp.multLocal( weightWeight[j] );
                vt.addLocal( temp );
            }
            // vt is also kept in verts, because the normal pass below reads the skinned positions
            // from that array.
            buf.put( vt.x ).put( vt.y ).put( vt.z );
        }
        // The limit becomes 3 times vertexCount so only the freshly written positions are read.
        buf.flip();

        // calculate normals if necessary
        if ( normals != null ) {
            // temp is free again after the vertex loop and serves as scratch for the face normal.
            Vector3f s0 = temp;
            Vector3f normal = new Vector3f();
            // for each triangle
            for ( int i = 0; i < tris.length; i += 3 ) {
                int f = tris[i];
                int g = tris[i + 1];
                int h = tris[i + 2];
                // The face normal is (g - f) cross (h - g), normalized, so its direction follows
                // the corner winding order.
                s0.set( verts[g] ).subtractLocal( verts[f] );
                normal.set( verts[h] ).subtractLocal( verts[g] );
                s0.crossLocal( normal );
                s0.normalizeLocal();
                // acc value according to number of uses
                normals[f].addLocal( normal.set( s0 ).multLocal( vertMult[f] ) );
                normals[g].addLocal( normal.set( s0 ).multLocal( vertMult[g] ) );
                // s0 can be scaled in place for the last corner because it is not read again in
                // this iteration.
                normals[h].addLocal( s0.multLocal( vertMult[h] ) );
            }

            tmesh.setNormalBuffer( 0, BufferUtils.createFloatBuffer( normals ) );
        }
        if ( updateBounds ) tmesh.updateModelBound();
    }

    /**
     * Writes x,y per vertex in order; a vertex without coordinates gets (0,0) so the buffer stays
     * aligned with vertex indices.
     */
    public void updateTextureBuffer( int ind ) {
        vertexTextureBuffer[ind].clear();
        for ( int i = 0; i < vertexTextureCoords[ind].length; i++ ) {
            Vector2f tempVect = vertexTextureCoords[ind][i];
            if ( tempVect != null )
                vertexTextureBuffer[ind].put( tempVect.x ).put( tempVect.y );
            else
                vertexTextureBuffer[ind].put( 0 ).put( 0 );
        }
        vertexTextureBuffer[ind].flip();
    }

    public void updateTriangleCorners() {
        // Must run after triangleCornerArray is filled and before skinMesh, which relies on the
        // multipliers computed here.
        triangleCorners.clear();
        triangleCorners.put( triangleCornerArray );
        triangleCorners.flip();
        // Figure out how many times each vertex is used and assign a mult
        // value.
        int[] useCount = new int[vertexCount];
        // Every corner must index a vertex below vertexCount, or this count throws.
        for ( int i = 0; i < triangleCornerArray.length; i++ )
            useCount[triangleCornerArray[i]]++;

        // A vertex used in 3 corners gets 1/3; an unused vertex gets 0 and so never receives a
        // normal contribution.
        for ( int i = 0; i < vertexCount; i++ )
            vertexUseMultiplier[i] = ( useCount[i] != 0 ) ? 1.0f / useCount[i] : 0.0f;
    }

    @Override
    public void writeExternal( ObjectOutput out ) throws IOException {
        super.writeExternal( out );
        // A version byte follows the superclass data, then the arrays in a fixed order.
        out.writeByte( 1 );
        out.writeObject( triangleCornerArray );
        out.writeObject( vertexFirstWeight );
        out.writeObject( vertexWeightCount );
        out.writeObject( vertexTextureCoords );
        out.writeObject( weightJoint );
        out.writeObject( weightOffset );
        out.writeObject( weightWeight );
    }

}
