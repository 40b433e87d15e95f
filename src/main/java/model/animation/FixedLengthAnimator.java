/*
 * Animator with a time range from min to max and a cycle type. It converts between absolute time
 * and a fraction of that range.
 */
package model.animation;

public abstract class FixedLengthAnimator extends Animator {
	public static final int RT_CLAMP = 0, RT_WRAP = 1, RT_ONCE = 3;
	protected float min, max;
	protected int cycleType;
	
	public int getCycleType() {
		return cycleType;
	}

	public void setCycleType(int cycleType) {
		this.cycleType = cycleType;
	}
	
	public float getMax() {
		return max;
	}

	public void setMax(float max) {
		this.max = max;
	}

	public float getMin() {
		return min;
	}

	public void setMin(float min) {
		this.min = min;
	}

	/**
	 * Gives the fraction of the range that has elapsed. With min 2, max 6 and time 3, this is
	 * 0.25. setDeltaTime applies the inverse mapping.
	 */
	public float getDeltaTime() {
		return (getTime() - min) / (max - min);
	}
	
	public void setDeltaTime(float delta) {
		setTime(min + (max - min) * delta);
	}
	
	public abstract float getTime();
	public abstract void setTime(float time);
}
