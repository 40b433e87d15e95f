package braroza.defs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import util.file.Tokenizer;

/**
 * Opens Doom 3 paks, which are zip files, and reads the model declarations of their .def
 * entries.
 */
public class PakLoader
{
	public static DefStore loadPak(File[] files) throws IOException
	{
		DefStore store = new DefStore();
		for (int i = 0; i < files.length; i++)
		{
			ZipFile pak = new ZipFile(files[i]);
			store.addPak(pak);
			for (Enumeration e = pak.entries(); e.hasMoreElements();)
			{
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (entry.getName().toLowerCase().endsWith(".def"))
					readDefs(store, pak.getInputStream(entry));
			}
		}
		return store;
	}

	/**
	 * Keeps each model declaration; every other declaration is skipped whole.
	 */
	private static void readDefs(DefStore store, InputStream in) throws IOException
	{
		Tokenizer tokens;
		try
		{
			tokens = new Tokenizer(in);
		}
		finally
		{
			in.close();
		}
		String token;
		while ((token = tokens.next()) != null)
		{
			if (token.equals("model"))
			{
				ModelDef def = new ModelDef(store, tokens.next());
				tokens.expect("{");
				def.read(tokens);
				store.addModelDef(def);
			}
			else if (token.equals("{"))
				tokens.skipBlock();
		}
	}
}
