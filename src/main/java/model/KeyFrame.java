/*
 * Stores one animation pose, made of a time and one position per vertex, written and read with a
 * leading version byte.
 */
package model;

import com.jme.math.Vector3f;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import util.file.FileUtils;

public class KeyFrame implements Externalizable {

    public float time;

    public Vector3f[] positions;

    public KeyFrame() {
    }

    /**
     * Slots start null; callers set each position.
     */
    public KeyFrame(int numVertices) {
        positions = new Vector3f[numVertices];
    }

    public boolean isSkeletal() {
        return false;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Accepts only version 1, matching what writeExternal writes.
        FileUtils.checkVersionByte(in, 1, 1);
        time = in.readFloat();
        positions = (Vector3f[])in.readObject();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeByte(1); // version
        out.writeFloat(time);
        out.writeObject(positions);
    }
}
