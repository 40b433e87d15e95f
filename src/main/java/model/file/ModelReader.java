package model.file;

import java.io.IOException;
import java.io.InputStream;

import model.Model;

/**
 * Interface describing a reader than returns a Model object directly
 */ 
public interface ModelReader extends ModelAccessor{

	/**
	 * Reads a Model from the stream; read or format failures surface as IOException.
	 */
	public Model readModel(InputStream in) throws IOException;
}
