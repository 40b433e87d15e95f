/*
 * Abstract base for meshes that holds only a name and declares the geometry accessors and skinMesh
 * that subclasses supply. Its serialization writes a version byte and then the name. Subclasses
 * must therefore call super first in both writeExternal and readExternal so the stream order lines
 * up.
 */
package model;

import com.jme.math.TransformMatrix;
import com.jme.math.Vector2f;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import util.file.FileUtils;

public abstract class Mesh implements Externalizable {

    private String name;

    public Mesh(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract int getTextureCount();

    public abstract int[] getTriangleCornerArray();

    public abstract IntBuffer getTriangleCorners();

    public abstract int getVertexCount();

    public abstract FloatBuffer getVertexTextureBuffer(int index);

    public abstract Vector2f[] getVertexTextureCoords(int index);

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Rejects streams that do not carry version 1 before reading the name.
        FileUtils.checkVersionByte(in, 1, 1);
        name = in.readUTF();
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Calculates the current (skinned) vertices, normals (if required by shader), and optionally
     * new model bounds.
     */
    public abstract void skinMesh(ModelTriMesh mesh, TransformMatrix[] transforms,
            boolean updateBounds);

    public void writeExternal(ObjectOutput out) throws IOException {
        // Version byte, checked again by readExternal.
        out.writeByte(1);
        out.writeUTF(name);
    }

}
