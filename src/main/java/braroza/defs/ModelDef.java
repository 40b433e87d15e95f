package braroza.defs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import model.Model;
import model.animation.Animation;

import org.dortezo.md5.MD5AnimReader;
import org.dortezo.md5.MD5MeshReader;

import util.file.Tokenizer;

/**
 * A model declaration: the path of its mesh and the paths of its animations by name.
 */
public class ModelDef extends D3Item
{
	private String modelName;
	private Map animations = new HashMap();

	public ModelDef(DefStore store, String name)
	{
		super(store, name);
	}

	/**
	 * Reads the declaration after its { up to the } that closes it. Only the mesh and anim lines
	 * are kept; other tokens and nested blocks are skipped.
	 */
	void read(Tokenizer tokens)
	{
		String token;
		while ((token = tokens.next()) != null && !token.equals("}"))
		{
			if (token.equals("mesh"))
				modelName = tokens.next();
			else if (token.equals("anim"))
			{
				String animationName = tokens.next();
				animations.put(animationName, tokens.next());
			}
			else if (token.equals("{"))
				tokens.skipBlock();
		}
	}

	/**
	 * The mesh path, or null when the declaration has none.
	 */
	public String getModelName()
	{
		return modelName;
	}

	public Collection getAnimationNames()
	{
		return animations.keySet();
	}

	public Model getModel() throws IOException
	{
		InputStream in = store.open(modelName);
		try
		{
			return new MD5MeshReader().readModel(in);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Returns null for a name the declaration lacks.
	 */
	public Animation getAnimation(String name) throws IOException
	{
		String path = (String) animations.get(name);
		if (path == null)
			return null;
		InputStream in = store.open(path);
		try
		{
			return new MD5AnimReader().readAnimation(in);
		}
		finally
		{
			in.close();
		}
	}
}
