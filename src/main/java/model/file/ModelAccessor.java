package model.file;

/**
 * Base interface from ModelInfoReader, ModelReader and AnimationReader to
 * allow setting of properties on the reader.
 */ 
public interface ModelAccessor {

	/**
	 * Sets the property with name name to value value
	 */ 
	public void setProperty(String name, Object value);
}
