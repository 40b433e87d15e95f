package model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;

import util.file.FileUtils;

/**
 * <code>Skeleton</code> holds a joint hierarchy (joint names and parent
 * indices) and its bind frame.  The skeleton does not actually move the
 * model itself - the SkeletalModelInstance uses this data to compute the
 * joint transforms and display the correct shape.
 *
 */
public class Skeleton implements Externalizable {

	private int jointCount;
	private String[] jointNames;
	private int[] parents;
	private SkeletalKeyFrame bindFrame;

	/**
	 * Public no-argument constructor needed by Externalizable.
	 */
	public Skeleton() {
	}

	public Skeleton(int jointCount) {
		// All arrays start empty: null names, parent indices of 0, and a bind frame sized to the
		// joint count.
		resetJointCount(jointCount);
	}

	/** Returns the joint index for the given joint name, or -1 if
	 * no such joint exists.
	 */
	public int findJoint(String name) {
		for (int i = 0; i < jointNames.length; i++) {
			// A null name throws here. A null entry in jointNames simply never matches.
			if (name.equals(jointNames[i]))
				return i;
		}
		return -1;
	}

	public void resetJointCount(int numJoints) {
		// Resetting replaces the names, parents and bind frame, so all earlier joint data is lost.
		this.jointCount = numJoints;
		jointNames = new String[numJoints];
		parents = new int[numJoints];
		bindFrame = new SkeletalKeyFrame(jointNames.length);
	}

	public SkeletalKeyFrame getBindFrame() {
		return bindFrame;
	}

    public void setBindFrame(SkeletalKeyFrame bindFrame) {
        this.bindFrame = bindFrame;
    }

	public String[] getJointNames() {
		return jointNames;
	}
	
	public int getJointCount() {
		return jointCount;
	}

	public int[] getParents() {
		return parents;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Skeleton))
			return false;
		Skeleton s = (Skeleton)o;
		// The bind frame is not compared, so skeletons with different bind poses can be equal.
		return jointCount == s.jointCount
				&& Arrays.equals(jointNames, s.jointNames)
				&& Arrays.equals(parents, s.parents);
	}

	// externalizable methods

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    	// Must read in the same order writeExternal writes: version byte, names, parents, then the
    	// bind frame.
    	FileUtils.checkVersionByte(in, 1, 1);
    	jointNames = (String[])in.readObject();
    	// The count is not written out. It is rebuilt from the names array, so the names and
    	// parents arrays must have matching lengths.
    	jointCount = jointNames.length;
    	parents = (int[])in.readObject();
    	bindFrame = (SkeletalKeyFrame)in.readObject();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
    	out.writeByte(1); // version byte
        out.writeObject(jointNames);
        out.writeObject(parents);
        out.writeObject(bindFrame);
    }

}
