package braroza.defs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The chosen paks and the model declarations read from them. Where two paks hold the same entry
 * or declaration, the one chosen later is used.
 */
public class DefStore
{
	private List paks = new ArrayList();
	private Map modelDefs = new HashMap();

	void addPak(ZipFile pak)
	{
		paks.add(pak);
	}

	void addModelDef(ModelDef def)
	{
		modelDefs.put(def.getName(), def);
	}

	public Collection getModelDefNames()
	{
		return modelDefs.keySet();
	}

	public ModelDef getModelDef(String name)
	{
		return (ModelDef) modelDefs.get(name);
	}

	/**
	 * Opens the pak entry at path, compared without regard to case.
	 */
	public InputStream open(String path) throws IOException
	{
		for (int i = paks.size() - 1; i >= 0; i--)
		{
			ZipFile pak = (ZipFile) paks.get(i);
			for (Enumeration e = pak.entries(); e.hasMoreElements();)
			{
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (entry.getName().equalsIgnoreCase(path))
					return pak.getInputStream(entry);
			}
		}
		throw new IOException("Not found in the chosen paks: " + path);
	}
}
