package model.file;

import java.io.IOException;
import java.io.InputStream;

import model.ModelInfo;

/**
 * Interface describing a reader that returns an ModelInfo object
 */ 
public interface ModelInfoReader extends ModelAccessor {

	/**
	 * Reads a ModelInfo from the stream; read or format failures surface as IOException.
	 */
	public ModelInfo readModelInfo(InputStream in) throws IOException;
}
