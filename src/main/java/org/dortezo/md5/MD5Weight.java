package org.dortezo.md5;

import com.jme.math.Vector3f;

/**
 * Ties a bind-pose position to one joint; each MD5Vertex references a consecutive run of these.
 */
public class MD5Weight {

    private int joint;     // Joint ID that this weight is attached to

    private int bias;      // Percentage (bias) this weight influences a vertex.

    private Vector3f pos;  // Position of weight in bind pose.

    public int getJoint() {
        return joint;
    }

    public void setJoint(int joint) {
        this.joint = joint;
    }

    public int getBias() {
        return bias;
    }

    public void setBias(int bias) {
        this.bias = bias;
    }

    public Vector3f getPos() {
        return pos;
    }

    public void setPos(Vector3f pos) {
        this.pos = pos;
    }
}
