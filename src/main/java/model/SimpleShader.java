package model;

import com.jme.scene.state.RenderState;

/**
 * <code>SimpleShader</code> sets states as given by an array.
 * The array itself is passed in directly, so any subsquent
 * changes to it may change what states are set.
 */
public class SimpleShader extends Shader {
	private RenderState[] states;
	
	public SimpleShader(RenderState[] states) {
		this.states = states;
	}

	public void setup(ModelTriMesh mesh) {
		for (int i = 0; i < states.length; i++) {
			// A null element is passed through to the mesh as it is.
			mesh.setRenderState(states[i]);
		}
	}

	/**
	 * All states are set once in setup, so there is nothing to update per frame.
	 */
	public void updateMesh(ModelTriMesh mesh) {
	}
}
