// Stands in for jME 1.0's com.jme.util.geom.BufferUtils: only the members this project calls.
package com.jme.util.geom;

import com.jme.math.Vector2f;
import com.jme.math.Vector3f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class BufferUtils {

    /**
     * Here a null array throws a NullPointerException, where jME's BufferUtils returns null;
     * createIntBuffer below does the same.
     */
    public static FloatBuffer createFloatBuffer(Vector3f[] data) {
        FloatBuffer buffer = createFloatBuffer(data.length * 3);
        for (int i = 0; i < data.length; i++)
            buffer.put(data[i].x).put(data[i].y).put(data[i].z);
        buffer.flip();
        return buffer;
    }

    public static FloatBuffer createFloatBuffer(Vector2f[] data) {
        FloatBuffer buffer = createFloatBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++)
            buffer.put(data[i].x).put(data[i].y);
        buffer.flip();
        return buffer;
    }

    private static FloatBuffer createFloatBuffer(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public static IntBuffer createIntBuffer(int[] data) {
        IntBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder())
                .asIntBuffer();
        buffer.put(data).flip();
        return buffer;
    }

    /**
     * New vectors holding the buffer's floats from 0 to its limit.
     */
    public static Vector3f[] getVector3Array(FloatBuffer buffer) {
        Vector3f[] vectors = new Vector3f[buffer.limit() / 3];
        for (int i = 0; i < vectors.length; i++)
            vectors[i] = new Vector3f(buffer.get(i * 3), buffer.get(i * 3 + 1), buffer.get(i * 3 + 2));
        return vectors;
    }
}
