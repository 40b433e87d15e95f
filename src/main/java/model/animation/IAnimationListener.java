/*
 * Event codes and the callback that AnimationController uses to report changes to its animator
 * list.
 */
package model.animation;

public interface IAnimationListener {
	public static final int ANIMATION_ADDED = 1;
	public static final int ANIMATION_REMOVED = 2;
	/**
	 * This is sent with a null animator when clearAnimators empties the list.
	 */
	public static final int ANIMATION_REMOVED_ALL = 3;
	public static final int ANIMATION_CYCLE_ENDED = 4;
	public static final int ANIMATION_TIME_RESET = 5;
	
	void notify(Animator animator, int type, Object userObject);
}
