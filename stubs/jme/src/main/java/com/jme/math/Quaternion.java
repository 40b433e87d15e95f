// Stands in for jME 1.0's com.jme.math.Quaternion: only the members this project calls.
package com.jme.math;

import java.io.Serializable;

/**
 * A rotation as x, y, z, w; the identity by default.
 */
public class Quaternion implements Serializable {

    private static final long serialVersionUID = 1L;

    public float x, y, z, w = 1;

    public Quaternion() {
    }

    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public Quaternion(Quaternion copy) {
        set(copy);
    }

    /**
     * Angles in radians: the rotation about x comes first, then about y, then about z.
     */
    public Quaternion(float[] angles) {
        this(0, 0, (float) Math.sin(angles[2] / 2), (float) Math.cos(angles[2] / 2));
        multLocal(new Quaternion(0, (float) Math.sin(angles[1] / 2), 0, (float) Math.cos(angles[1] / 2)));
        multLocal(new Quaternion((float) Math.sin(angles[0] / 2), 0, 0, (float) Math.cos(angles[0] / 2)));
    }

    public Quaternion set(Quaternion q) {
        x = q.x;
        y = q.y;
        z = q.z;
        w = q.w;
        return this;
    }

    /**
     * Sets this to the spherical interpolation from q1 to q2 by t, the short way round; q1 or q2
     * may be this quaternion.
     */
    public Quaternion slerp(Quaternion q1, Quaternion q2, float t) {
        float dot = q1.x * q2.x + q1.y * q2.y + q1.z * q2.z + q1.w * q2.w;
        float sign = dot < 0 ? -1 : 1;
        dot *= sign;
        float scale1 = 1 - t, scale2 = t;
        if (dot < 0.9999f) {
            double angle = Math.acos(dot);
            double sin = Math.sin(angle);
            scale1 = (float) (Math.sin((1 - t) * angle) / sin);
            scale2 = (float) (Math.sin(t * angle) / sin);
        }
        scale2 *= sign;
        float nx = scale1 * q1.x + scale2 * q2.x;
        float ny = scale1 * q1.y + scale2 * q2.y;
        float nz = scale1 * q1.z + scale2 * q2.z;
        w = scale1 * q1.w + scale2 * q2.w;
        x = nx;
        y = ny;
        z = nz;
        return this;
    }

    public void negate() {
        x = -x;
        y = -y;
        z = -z;
        w = -w;
    }

    public Quaternion addLocal(Quaternion q) {
        x += q.x;
        y += q.y;
        z += q.z;
        w += q.w;
        return this;
    }

    public Quaternion subtractLocal(Quaternion q) {
        x -= q.x;
        y -= q.y;
        z -= q.z;
        w -= q.w;
        return this;
    }

    /**
     * Sets this to this × q, the rotation q followed by this one.
     */
    public Quaternion multLocal(Quaternion q) {
        float nw = w * q.w - x * q.x - y * q.y - z * q.z;
        float nx = w * q.x + x * q.w + y * q.z - z * q.y;
        float ny = w * q.y - x * q.z + y * q.w + z * q.x;
        z = w * q.z + x * q.y - y * q.x + z * q.w;
        x = nx;
        y = ny;
        w = nw;
        return this;
    }

    /**
     * Rotates v in place by this unit quaternion.
     */
    public Vector3f multLocal(Vector3f v) {
        // v + 2w(q × v) + 2q × (q × v), with q the vector part
        float tx = 2 * (y * v.z - z * v.y);
        float ty = 2 * (z * v.x - x * v.z);
        float tz = 2 * (x * v.y - y * v.x);
        return v.set(v.x + w * tx + y * tz - z * ty, v.y + w * ty + z * tx - x * tz,
                v.z + w * tz + x * ty - y * tx);
    }

    public Quaternion inverse() {
        float norm = x * x + y * y + z * z + w * w;
        return new Quaternion(-x / norm, -y / norm, -z / norm, w / norm);
    }

    public String toString() {
        return "(" + x + ", " + y + ", " + z + ", " + w + ")";
    }
}
