package org.dortezo.md5;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

/**
 * A joint as the .md5mesh gives it, in object space.
 */
public class MD5Joint {

    private Vector3f pos;

    private Quaternion orient;

    public MD5Joint(Vector3f pos, Quaternion orient) {
        this.pos = pos;
        this.orient = orient;
    }

    public Vector3f getPos() {
        return pos;
    }

    public Quaternion getOrient() {
        return orient;
    }
}
