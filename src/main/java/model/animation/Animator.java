/*
 * Base for anything that supplies positions to an AnimationController. It holds speed, a blend
 * weight and an optional timed fade. The controller calls updateWeight and then update every
 * frame, and drops the animator when either returns false.
 */
package model.animation;

import com.jme.math.Vector3f;

import java.util.BitSet;

import model.ModelInstance;

public abstract class Animator {
	protected float speed = 1, weight = 1, fadePerSec = 0, fadeTarget = -1;
	protected boolean removedAfterFade = false;
	protected AnimationController animationController;
	
	public void setAnimationController(AnimationController animationController) {
		this.animationController = animationController;
	}
	
	protected ModelInstance getModelInstance() {
		return animationController.getModelInstance();
	}
	
	/**
	 * The weight moves by fadePerSec per second. On reaching or passing the target it is snapped
	 * to the target and the fade stops. It returns false only at that moment, and only if removal
	 * after the fade was requested.
	 */
	public boolean updateWeight(float deltaTime) {
		if(fadePerSec != 0) {
			weight += fadePerSec * deltaTime;
			
			if(fadePerSec > 0) {
				if(weight >= fadeTarget) {
					fadePerSec = 0;
					weight = fadeTarget;
					if(removedAfterFade) {
						return false;
					}
				}
				
			} else if(fadePerSec < 0) {
				if(weight <= fadeTarget) {
					fadePerSec = 0;
					weight = fadeTarget;
					if(removedAfterFade) {
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}
	
	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}
	
	public void fadeIn(float time) {
		setWeight(0.0f);
		fadeTo(1.0f, time);
	}
	
	public void fadeOut(float time, boolean removedAfterFade) {
		fadeTo(0.0f, time);
		setRemovedAfterFade(removedAfterFade);
	}
	
	/**
	 * The rate is the distance to the target divided by the time. Fading from 0.2 to 1 over 2
	 * seconds gives 0.4 per second.
	 */
	public void fadeTo(float weight, float time) {
		fadeTarget = weight;
		fadePerSec = (weight - this.weight) / time;
	}

	public boolean isRemovedAfterFade() {
		return removedAfterFade;
	}

	public void setRemovedAfterFade(boolean removedAfterFade) {
		this.removedAfterFade = removedAfterFade;
	}
	
	public abstract boolean update(float timeDelta);
	public abstract Vector3f[] getPositions(Vector3f[] positions, BitSet provided);
	public abstract Vector3f getMovementTranslation(Vector3f target);
	public abstract Vector3f getBasePosition(Vector3f target);
}
