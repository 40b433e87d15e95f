/*
 * Static helpers that prepare keyframe animations. They remove keyframes that interpolation can
 * reproduce, and convert skeletal poses from global joint space to parent-relative space. They
 * also add base-frame values onto offset frames, fill missing per-frame entries by interpolating
 * over time, deep-copy keyframes, and choose the animator type. Frames may store only the joints
 * marked in the supplied-position and supplied-rotation bit sets, packed in joint order. Absent
 * joints are read from the base frame.
 */
package model.animation;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

import model.KeyFrame;
import model.SkeletalKeyFrame;
import model.Skeleton;

public class AnimationUtils {
	
	private AnimationUtils() {
		
	}
	
	/**
	 * An interior frame is removed when interpolating its neighbours at its relative time
	 * reproduces each of its positions within error, measured as the sum of absolute component
	 * differences. For skeletal animations its rotations (via slerp) must also match. Frames at
	 * times 0, 1 and 3 give delta 0.5.
	 */
	public static void cleanUnusedFrames(Animation animation, float error) {
		Vector3f transDiff = new Vector3f();
		Quaternion rotDiff = new Quaternion();
		
		for(int i = 1; i < animation.size() - 1; i++) {
			KeyFrame last = animation.getKeyFrame(i - 1);
			KeyFrame current = animation.getKeyFrame(i);
			KeyFrame next = animation.getKeyFrame(i + 1);
			
			float delta = (current.time - last.time) /
				(next.time - last.time);
			
			int j = 0;
			
			for(; j < last.positions.length; j++) {
				transDiff.interpolate(
						last.positions[j],
						next.positions[j],
						delta);

				transDiff.subtractLocal(current.positions[j]);
				
				if(Math.abs(transDiff.x) + Math.abs(transDiff.y) + Math.abs(transDiff.z) > error) {
					break;
				}
			}
			
			if(j < last.positions.length) {
				continue;
			}
			
			if(animation.isSkeletal()) {
				SkeletalKeyFrame lastSkeletal = (SkeletalKeyFrame) last;
				SkeletalKeyFrame nextSkeletal = (SkeletalKeyFrame) next;
				SkeletalKeyFrame currentSkeletal = (SkeletalKeyFrame) current;
				
				int j1 = 0;
				for(; j1 < lastSkeletal.rotations.length; j1++) {
					rotDiff.slerp(
							lastSkeletal.rotations[j1],
							nextSkeletal.rotations[j1],
							delta);
					
					Quaternion cur = currentSkeletal.rotations[j1];
					
					// If any component differs by more than 1e-5 with the opposite sign, the
					// stored rotation is negated in place. q and -q describe the same rotation, so
					// this lines it up with the slerp result before comparing.
					if(diff(rotDiff.x, cur.x) ||
							diff(rotDiff.y, cur.y) ||
							diff(rotDiff.z, cur.z))
					{
						cur.negate();
					}
					
					rotDiff.subtractLocal(cur);
					
					if(Math.abs(rotDiff.x) + Math.abs(rotDiff.y) + Math.abs(rotDiff.z)
							+ Math.abs(rotDiff.w) > error) {
						break;
					}
				}
				
				if(j1 < lastSkeletal.rotations.length) {
					continue;
				}
			}
			
			// After a removal the next frame moves into slot i. The decrement retests that slot
			// against the same previous frame.
			animation.remove(i--);
		}
	}
	
	private static boolean diff(float f1, float f2) {
		float diff = f1 - f2;
		if(diff < -0.00001 || diff > 0.00001) {
			return sign(f1) != sign(f2);
		} else {
			return false;
		}
	}
	
	/**
	 * Returns 1 for positive values, -1 for negative values and 0 for zero.
	 */
	private static float sign(float f) {
		return (f > 0) ? 1 : ((f < -0.0f) ? -1 : 0);
	}
	
	/**
	 * The base frame is converted last, with an identity mapping, because the other frames read
	 * their unsupplied joints from it while it is still global.
	 */
	public static void globalToLocal(SkeletalAnimation animation) {
		GlobalToLocal gl = new GlobalToLocal(animation);
		
		for(int i = 0; i < animation.size(); i++) {
			gl.applyTo(animation.getSkeletal(i));
		}
		gl.resetTo(animation.getSkeleton());
		gl.applyTo(animation.getBaseFrameSkeletal());
	}
	
	public static void globalToLocal(Skeleton skeleton) {
		GlobalToLocal gl = new GlobalToLocal(skeleton);
		gl.applyTo(skeleton.getBindFrame());
	}
	
	/**
	 * Rewrites joint rotations and translations from global space into parent-relative space.
	 * rotIndex and transIndex map a joint to its packed slot in a frame, or to -1 when that joint
	 * is taken from the base frame.
	 */
	private static class GlobalToLocal {
		Skeleton skeleton;
		SkeletalKeyFrame baseFrame;
		int[] rotIndex, transIndex;
		
		private GlobalToLocal(Skeleton skeleton) {
			resetTo(skeleton);
		}
		
		private GlobalToLocal(SkeletalAnimation animation) {
			resetTo(animation);
		}
		
		/**
		 * With a bare skeleton, every joint maps to its own slot and there is no base frame, so
		 * every joint must be present in the frame.
		 */
		void resetTo(Skeleton skeleton) {
			this.skeleton = skeleton;
			this.baseFrame = null;
			
			rotIndex = new int[skeleton.getJointCount()];
			transIndex = new int[skeleton.getJointCount()];
			
			for(int i = 0; i < skeleton.getJointCount(); i++) {
				rotIndex[i] = i;
				transIndex[i] = i;
			}
		}
		
		void resetTo(SkeletalAnimation animation) {
			this.skeleton = animation.getSkeleton();
			this.baseFrame = (SkeletalKeyFrame) animation.getBaseFrame();
			
			rotIndex = new int[skeleton.getJointCount()];
			transIndex = new int[skeleton.getJointCount()];
			
			int ri = 0;
			int ti = 0;
			for(int i = 0; i < skeleton.getJointCount(); i++) {
				if(animation.getSuppliedRotations().get(i)) {
					rotIndex[i] = ri++; 
				} else {
					rotIndex[i] = -1;
				}
				
				if(animation.getSuppliedPositions().get(i)) {
					transIndex[i] = ti++;
				} else {
					transIndex[i] = -1;
				}
			}
		}
		
		/**
		 * A negative index means the joint has no parent. The identity rotation returned then
		 * leaves the child unchanged.
		 */
		private Quaternion getRotation(SkeletalKeyFrame frame, int index) {
			if(index < 0) {
				return new Quaternion();
			}
			
			int ri = rotIndex[index];
			
			if(ri == -1) {
				return baseFrame.rotations[index];
			} else {
				return frame.rotations[ri];
			}
		}
		
		private Vector3f getTranslation(KeyFrame frame, int index) {
			if(index < 0) {
				return new Vector3f();
			}

			int ti = transIndex[index];
			
			if(ti == -1) {
				return baseFrame.positions[index];
			} else {
				return frame.positions[ti];
			}
		}
		
		void applyTo(SkeletalKeyFrame frame) {
			// Joints are walked from last to first. As long as parents have lower indices than
			// their children, a child is converted while its parent still holds global values. The
			// local rotation is the inverse of the parent rotation times the joint rotation. The
			// local translation is the inverse of the parent rotation applied to the difference
			// from the parent translation.
			for(int i = skeleton.getJointCount() - 1; i >= 0; i--) {
				int parent = skeleton.getParents()[i];
				
				int ti = transIndex[i];
				int ri = rotIndex[i];
				
				Quaternion roti = getRotation(frame, i);
				Quaternion rotp = getRotation(frame, parent);
				
				Vector3f transi = getTranslation(frame, i);
				Vector3f transp = getTranslation(frame, parent);
				
				if(ti >= 0 && ri >= 0) {
					roti.set(rotp.inverse().multLocal(roti));
					transi.subtractLocal(transp);
					rotp.inverse().multLocal(transi);
				} else if(ti >= 0) {
					rotp.inverse().multLocal(roti);
					transi.subtractLocal(transp);
					rotp.inverse().multLocal(transi);
				} else if(ri >= 0) {
					roti.set(rotp.inverse().multLocal(roti));
				}
			}
		}
	}
	
	public static AnimationAnimator createAnimator(Animation animation) {
		if(animation.isSkeletal()) {
			return new SkeletalAnimationAnimator(animation);
		} else {
			return new AnimationAnimator(animation);
		}
	}
	
	/**
	 * Makes a deep copy: each position vector and rotation gets its own new object, so the copy
	 * can be edited without touching the source frame.
	 */
	public static KeyFrame copy(KeyFrame frame) {
		KeyFrame copy = frame.isSkeletal() ? new SkeletalKeyFrame() : new KeyFrame();
		copy.time = frame.time;
		
		Vector3f[] fromPos = frame.positions;
		Vector3f[] positions = new Vector3f[fromPos.length];
		for(int i = 0; i < positions.length; i++) {
			positions[i] = new Vector3f(fromPos[i]);
		}
		copy.positions = positions;

		if(frame.isSkeletal()) {
			Quaternion[] fromRot = ((SkeletalKeyFrame) frame).rotations;
			Quaternion[] rotations = new Quaternion[fromRot.length];
			for(int i = 0; i < rotations.length; i++) {
				rotations[i] = new Quaternion(fromRot[i]);
			}
			((SkeletalKeyFrame) copy).rotations = rotations;
		}
		
		return copy;
	}
	
	/**
	 * Frames hold only the supplied entries, packed in order. pos walks the packed slots while j
	 * walks the joints, so the base position of joint j is added to the next packed entry.
	 * Skeletal animations also have their rotations composed with the base first, as base times
	 * offset.
	 */
	public static void addBaseToOffset(Animation animation) {
		if(animation.isSkeletal()) {
			addBaseToOffsetSkel((SkeletalAnimation)animation);
		}
		
		KeyFrame base = animation.getBaseFrame();
		int positions = base.positions.length;
		
		for(int i = 0; i < animation.size(); i++) {
			KeyFrame frame = animation.getKeyFrame(i);
			int pos = 0;
			for(int j = 0; j < positions; j++) {
				if(animation.getSuppliedPositions().get(j)) {
					frame.positions[pos++].addLocal(base.positions[j]);
				}
			}
		}
	}
	
	private static void addBaseToOffsetSkel(SkeletalAnimation animation) {
		SkeletalKeyFrame base  = animation.getBaseFrameSkeletal();
		int rotations = base.rotations.length;
		Quaternion temp = new Quaternion();
		
		for(int i = 0; i < animation.size(); i++) {
			SkeletalKeyFrame frame = animation.getSkeletal(i);
			
			int pos = 0;
			for(int j = 0; j < rotations; j++) {
				if(animation.getSuppliedRotations().get(j)) {
					frame.rotations[pos].set(
							temp.set(base.rotations[j]).multLocal(frame.rotations[pos++]));
				}
			}
		}
	}
	
	/**
	 * The first and last frames first take any missing entries from the base frame, so every gap
	 * has a known value at both ends. Each null entry between them is then linearly interpolated
	 * by time from the nearest filled frames. With times 0, 2 and 4 and a null middle entry, delta
	 * is 0.5. At least two frames are needed, because the scan starts at index 1.
	 */
	public static void fillIn(Animation animation) {
		if(animation.isSkeletal()) {
			fillInSkel((SkeletalAnimation)animation);
		}
		
		fillIn(animation.first(), animation.getBaseFrame());
		fillIn(animation.last(), animation.getBaseFrame());
		
		int numPositions = animation.first().positions.length;
		
		for(int i = 0; i < numPositions; i++) {
			int prev = 0;
			int next = 0;
			
			do {
				while(animation.getKeyFrame(++next).positions[i] == null) {
					//no-op
				}
						
				if(next > prev + 1) {
					KeyFrame prevFrame = animation.getKeyFrame(prev);
					KeyFrame nextFrame = animation.getKeyFrame(next);
					while(++prev < next) {
						KeyFrame cur = animation.getKeyFrame(prev);
						cur.positions[i] = new Vector3f();
						float delta = (cur.time - prevFrame.time) /
							(nextFrame.time - prevFrame.time);
						cur.positions[i].interpolate(
								prevFrame.positions[i],
								nextFrame.positions[i],
								delta);
					}	
				} else {
					prev = next;
				}				
				
			} while(next < animation.size() - 1);
		}
	}
	
	/**
	 * Does the same gap filling as the position version, but for rotations, using slerp between
	 * the nearest filled frames.
	 */
	private static void fillInSkel(SkeletalAnimation animation) {
		fillInSkel(animation.firstSkeletal(), animation.getBaseFrameSkeletal());
		fillInSkel(animation.lastSkeletal(), animation.getBaseFrameSkeletal());
		
		int numRotations = animation.firstSkeletal().rotations.length;
		
		for(int i = 0; i < numRotations; i++) {
			int prev = 0;
			int next = 0;
			
			do {
				while(animation.getSkeletal(++next).rotations[i] == null) {
					//no-op
				}
						
				if(next > prev + 1) {
					SkeletalKeyFrame prevFrame = animation.getSkeletal(prev);
					SkeletalKeyFrame nextFrame = animation.getSkeletal(next);
					while(++prev < next) {
						SkeletalKeyFrame cur = animation.getSkeletal(prev);
						cur.rotations[i] = new Quaternion();
						float delta = (cur.time - prevFrame.time) /
							(nextFrame.time - prevFrame.time);
						cur.rotations[i].slerp(
								prevFrame.rotations[i],
								nextFrame.rotations[i],
								delta);
					}	
				} else {
					prev = next;
				}				
				
			} while(next < animation.size() - 1);
		}
	}
	
	private static void fillIn(KeyFrame target, KeyFrame base) {
		for(int i = 0; i < target.positions.length; i++) {
			if(target.positions[i] == null) {
				target.positions[i] = new Vector3f(base.positions[i]);
			}
		}
	}
	
	private static void fillInSkel(SkeletalKeyFrame target, SkeletalKeyFrame base) {
		for(int i = 0; i < target.rotations.length; i++) {
			if(target.rotations[i] == null) {
				target.rotations[i] = new Quaternion(base.rotations[i]);
			}
		}
	}
	
}
