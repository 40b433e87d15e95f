package model;

import com.jme.math.Quaternion;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import util.file.FileUtils;

/**
 * <code>SkeletalKeyFrame</code> governs the position and rotation
 * of the relative transformations of a <code>SkeletalModelInstance</code>
 * at a single time.  The translations are positions/scales of each
 * node relative to the parent node.  The rotations are the
 * rotations of each node relative to the parent node.
 *
 */
public class SkeletalKeyFrame extends KeyFrame {
	/** The rotations of the model relative to the parent nodes. */
	public Quaternion[] rotations;

	/**
	 * Externalizable needs this no-argument constructor. rotations stays null until readExternal
	 * fills it.
	 */
	public SkeletalKeyFrame() {
	}
	
	public SkeletalKeyFrame(int numJoints) {
		super(numJoints);
		rotations = new Quaternion[numJoints];
	}
	
	/**
	 * The translation and rotation counts may differ, for example 1 translation and 20 rotations.
	 */
	public SkeletalKeyFrame(int numTranslations, int numRotations) {
		super(numTranslations);
		rotations = new Quaternion[numRotations];
	}

	public boolean isSkeletal() {
		return true;
	}

	// externalizable methods

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Must read in the same order writeExternal writes: superclass data, then version byte 1,
		// then the rotations array.
		super.readExternal(in);
		FileUtils.checkVersionByte(in, 1, 1);
        rotations = (Quaternion[])in.readObject();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeByte(1);
        out.writeObject(rotations);
    }
}
