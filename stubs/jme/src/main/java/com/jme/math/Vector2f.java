// Stands in for jME 1.0's com.jme.math.Vector2f: only the members this project calls.
package com.jme.math;

public class Vector2f {

    public float x, y;

    public Vector2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Vector2f))
            return false;
        Vector2f v = (Vector2f) o;
        return x == v.x && y == v.y;
    }

    public int hashCode() {
        return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
    }
}
