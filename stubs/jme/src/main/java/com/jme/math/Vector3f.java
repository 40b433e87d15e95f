// Stands in for jME 1.0's com.jme.math.Vector3f: only the members this project calls.
package com.jme.math;

import java.io.Serializable;

public class Vector3f implements Serializable {

    private static final long serialVersionUID = 1L;

    public float x, y, z;

    public Vector3f() {
    }

    public Vector3f(float x, float y, float z) {
        set(x, y, z);
    }

    public Vector3f(Vector3f copy) {
        set(copy);
    }

    public Vector3f set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector3f set(Vector3f vector) {
        return set(vector.x, vector.y, vector.z);
    }

    public Vector3f addLocal(Vector3f vector) {
        return set(x + vector.x, y + vector.y, z + vector.z);
    }

    public Vector3f subtractLocal(Vector3f vector) {
        return set(x - vector.x, y - vector.y, z - vector.z);
    }

    public Vector3f multLocal(float scalar) {
        return set(x * scalar, y * scalar, z * scalar);
    }

    public Vector3f multLocal(Vector3f vector) {
        return set(x * vector.x, y * vector.y, z * vector.z);
    }

    public Vector3f divideLocal(Vector3f vector) {
        return set(x / vector.x, y / vector.y, z / vector.z);
    }

    public Vector3f crossLocal(Vector3f v) {
        return set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    /**
     * A zero vector stays zero.
     */
    public Vector3f normalizeLocal() {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        return length == 0 ? this : multLocal(1 / length);
    }

    /**
     * Sets this to from + (to - from) * t; from may be this vector.
     */
    public void interpolate(Vector3f from, Vector3f to, float t) {
        set((1 - t) * from.x + t * to.x, (1 - t) * from.y + t * to.y, (1 - t) * from.z + t * to.z);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Vector3f))
            return false;
        Vector3f v = (Vector3f) o;
        return x == v.x && y == v.y && z == v.z;
    }

    public int hashCode() {
        return Float.floatToIntBits(x) * 31 * 31 + Float.floatToIntBits(y) * 31 + Float.floatToIntBits(z);
    }

    /**
     * Gives "(x, y, z)", whereas jME's Vector3f also prints the class name and labels each
     * coordinate as X=, Y= and Z=.
     */
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
