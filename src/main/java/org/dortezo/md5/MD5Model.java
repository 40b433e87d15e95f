package org.dortezo.md5;

import model.SkeletalModel;
import model.Skin;

/**
 * A model read from an .md5mesh. Its joints keep the file's object-space positions and
 * orientations, while the skeleton's bind frame holds them relative to the parent joints.
 */
public class MD5Model extends SkeletalModel {

    private MD5Joint[] joints;

    public MD5Model(String name, int meshCount, Skin defaultSkin, MD5Joint[] joints) {
        super(name, meshCount, defaultSkin);
        this.joints = joints;
    }

    public int getNumJoints() {
        return joints.length;
    }

    public MD5Joint[] getJoints() {
        return joints;
    }
}
