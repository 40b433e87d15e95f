package model.file;

import java.io.IOException;
import java.io.InputStream;

import model.animation.Animation;

/**
 *  Interface describing a file reader that loads an {@link Animation} file
 */ 
public interface AnimationReader extends ModelAccessor{

	/**
	 * Reads an animation from the stream; read or format failures surface as IOException.
	 */
	public Animation readAnimation(InputStream in) throws IOException;
}
