/*
 * Drives per-frame vertex animation of a model instance by blending a list of animators. Each
 * update accumulates elapsed time until the skip rate is reached, then scales it by the controller
 * speed. It advances every animator, drops those that finish or whose fade-out completes, and
 * writes the weight-normalised blend of their positions into the first mesh's vertex buffer. When
 * no animator has weight it loads the instance's bind frame instead. Add, remove and cycle events
 * go through an inner listener hub, which can also move the instance's local translation when a
 * cycle ends.
 */
package model.animation;

import com.jme.math.TransformMatrix;
import com.jme.math.Vector3f;
import com.jme.scene.Controller;
import com.jme.util.geom.BufferUtils;

import java.util.ArrayList;
import java.util.List;

import model.ModelInstance;
import model.ModelUtils;

public class AnimationController extends Controller  {
	
	private static final long serialVersionUID = 1L;
	protected ModelInstance instance;
	protected List<Animator> animators = new ArrayList<Animator>(2);
	private EventHandler eventHandler = new EventHandler();
	
	protected boolean updatingBounds;
	private float skipRate, currentSkip;
	protected boolean updatingLocalTransform;
	
	/**
	 * Both checks run before the instance is stored. A subclass that answers true from isSkeletal
	 * only accepts skeletal instances, and the vertex path blends into a single mesh.
	 */
	public AnimationController(ModelInstance instance) {
		if(instance.isSkeletal() != isSkeletal()) {
			throw new IllegalArgumentException("skeletal/non skeletal mismatch");
		}
		
		if(!isSkeletal() && instance.getMeshes().length > 1) {
			throw new IllegalArgumentException("vertex animations can only have one mesh");
		}
		
		this.instance = instance;
	}
	
	@Override
	public void update(float timePassed) {
		if(!isActive()) {
			return;
		}

		// Time builds up across calls until it reaches the skip rate. For example, with skipRate
		// 0.05 and calls of 0.02, the third call passes 0.06 and resets the counter. With the
		// default rate of 0, every call goes through.
		currentSkip += timePassed;
		if(currentSkip >= skipRate) {
			timePassed = currentSkip;
			currentSkip = 0;	
		} else {
			return;
		}
		
		timePassed *= getSpeed();
		
		float weightMod = 0.0f;
		
		for(int i = 0; i < animators.size(); i++) {
			Animator animator = animators.get(i);
			
			// An animator is dropped when its fade ends with removal, when its own update reports
			// it finished, or when its weight is infinite. The i-- keeps the next animator, which
			// shifts into slot i, from being skipped.
			if(!animator.updateWeight(timePassed) ||
					!animator.update(timePassed) ||
					animator.getWeight() == Float.POSITIVE_INFINITY) 
			{
				animators.remove(i--);
				eventHandler.notify(animator, IAnimationListener.ANIMATION_REMOVED, null);
			} else {
				weightMod += animator.getWeight();
			}
		}
		
		// The reciprocal of the summed weights makes the blend weights add up to one. Weights 0.5
		// and 1.5 sum to 2, so they are applied as 0.25 and 0.75.
		if(weightMod > 0.0f) {
			animate(1.0f / weightMod);
		} else {
			instance.loadBindFrame();
		}
		
		if(animators.isEmpty()) {
			setActive(false);
		}
	}
	
	/**
	 * Rebuilds the first mesh's vertices as the weighted sum of every animator's positions, using
	 * a shared scratch array from AnimationArrayCache. The result is then passed through the
	 * instance transformation unless that transformation is the identity.
	 */
	protected void animate(float weightMod) {
		int vertexCount = instance.getModel().getMeshes()[0].getVertexCount();
		AnimationArrayCache cache = AnimationArrayCache.get();
		Vector3f[] positionsCache = cache.getPositions(vertexCount);
		Vector3f[] target = BufferUtils.getVector3Array(instance.getMeshes()[0].getVertexBuffer(0));
		TransformMatrix base = instance.getTransformation();
		
		boolean identity = ModelUtils.isIdentity(base);
		
		Vector3f temp = new Vector3f();
		
		// The target array is accumulated into, so it has to start at zero.
		for(int i = 0; i < vertexCount; i++) {
			target[i].set(0, 0, 0);
		}
		
		for(int i = 0; i < animators.size(); i++) {
			Animator animator = animators.get(i);
			float weight = animator.getWeight() * weightMod;
			Vector3f[] positions = animator.getPositions(positionsCache, null);
			
			for(int j = 0; j < vertexCount; j++) {
				target[j].addLocal(temp.set(positions[j]).multLocal(weight));
			}
		}
		
		if(!identity) {
			for(int i = 0; i < vertexCount; i++) {
				base.multPoint(target[i]);
			}
		}
		// The summed vectors are copied into a new float buffer, which then replaces vertex buffer
		// 0.
		instance.getMeshes()[0].setVertexBuffer(0, BufferUtils.createFloatBuffer(target));
		
		if(updatingBounds) {
			instance.getMeshes()[0].updateModelBound();
		}
	}
	
	public void clearAnimators() {
		animators.clear();
		eventHandler.notify(null, IAnimationListener.ANIMATION_REMOVED_ALL, null);
	}
	
	public AnimationAnimator addAnimation(Animation animation) {
		AnimationAnimator animator = AnimationUtils.createAnimator(animation);
		addAnimator(animator);
		return animator;
	}
	
	protected void setupAnimator(Animator animator) {
		animator.setAnimationController(this);
	}

	/**
	 * Adding any animator reactivates the controller, because update deactivates it once the list
	 * is empty.
	 */
	public void addAnimator(Animator animator) {
		setActive(true);
		setupAnimator(animator);
		animators.add(animator);
		eventHandler.notify(animator, IAnimationListener.ANIMATION_ADDED, null);
	}
	
	public void addAnimator(int index, Animator animator) {
		setActive(true);
		setupAnimator(animator);
		animators.add(index, animator);
		eventHandler.notify(animator, IAnimationListener.ANIMATION_ADDED, null);
	}
	
	public void setAnimator(int index, Animator animator) {
		setActive(true);
		setupAnimator(animator);
		animators.set(index, animator);
		eventHandler.notify(animator, IAnimationListener.ANIMATION_ADDED, null);
	}
	
	/**
	 * Every current animator fades to zero over fadeTime and is then removed by update. The new
	 * animator ramps from 0 to 1 over the same time, so the blend stays normalised throughout.
	 */
	public void fadeToAnimator(Animator animator, float fadeTime) {
		for(int i = 0; i < animators.size(); i++) {
			animators.get(i).fadeOut(fadeTime, true);
		}
		
		addAnimator(animator);
		animator.fadeIn(fadeTime);
	}
	
	public int getAnimatorCount() {
		return animators.size();
	}
	
	public Animator getAnimatorAt(int index) {
		return animators.get(index);
	}
	
	public Animator removeAnimator(int index) {
		Animator ret = animators.remove(index);
		ret.setAnimationController(null);
		eventHandler.notify(ret, IAnimationListener.ANIMATION_REMOVED, null);
		return ret;
	}
	
	public ModelInstance getModelInstance() {
		return instance;
	}

	public boolean isUpdatingBounds() {
		return updatingBounds;
	}

	public void setUpdatingBounds(boolean updatingBounds) {
		this.updatingBounds = updatingBounds;
	}
	
	public void addListener(IAnimationListener listener) {
		eventHandler.addListener(listener);
	}
	
	public void removeListener(IAnimationListener listener) {
		eventHandler.removeListener(listener);
	}
	
	public Animator createBindAnimator() {
		return new BindAnimator();
	}
	
	public boolean isSkeletal() {
		return false;
	}
	
	private float getTotalWeight() {
		float total = 0;
		for(int i = 0; i < animators.size(); i++) {
			total += animators.get(i).getWeight();
		}
		
		return total;
	}
	
	/**
	 * This only acts on ANIMATION_CYCLE_ENDED. The animator's movement translation is scaled by
	 * the instance's local scale and by the animator's share of the total weight, then added to
	 * the local translation. Weights of 1 and 3 give the first animator a share of 0.25.
	 */
	protected void updateTransform(Animator animator, int type) {
		switch(type) {
		case IAnimationListener.ANIMATION_CYCLE_ENDED:
			Vector3f trans = animator.getMovementTranslation(null);
			trans.multLocal(instance.getLocalScale());
			trans.multLocal(animator.getWeight() / getTotalWeight());
			instance.getLocalTranslation().addLocal(trans);
			break;
		}
	}

	public boolean isUpdatingLocalTransform() {
		return updatingLocalTransform;
	}

	public void setUpdatingLocalTransform(boolean updatingLocalTransform) {
		this.updatingLocalTransform = updatingLocalTransform;
	}

	public float getSkipRate() {
		return skipRate;
	}

	public void setSkipRate(float skipRate) {
		this.skipRate = skipRate;
	}

	/**
	 * Fans events out to the registered listeners. When updatingLocalTransform is set, it first
	 * applies updateTransform, and this happens whether or not any listeners exist.
	 */
	private class EventHandler implements IAnimationListener {
		
		private List listeners;
		
		public void notify(Animator animator, int type, Object userObject) {
			if(updatingLocalTransform) {
				updateTransform(animator, type);
			}
			
			if(listeners == null) {
				return;
			}
			
			// An empty list is released on the next event, so later events return early.
			// addListener creates a new list when needed.
			if(listeners.isEmpty()) {
				listeners = null;
				return;
			}
			
			for(int i = 0; i < listeners.size(); i++) {
				((IAnimationListener)listeners.get(i)).notify(animator, type, userObject);
			}
		}
		
		public void addListener(IAnimationListener listener) {
			if(listeners == null) {
				listeners = new ArrayList(1);
			}
			listeners.add(listener);
		}
		
		public void removeListener(IAnimationListener listener) {
			if(listeners != null) {
				listeners.remove(listener);
			}
		}
	}
	
	public IAnimationListener getEventHandler() {
		return eventHandler;
	}
}
