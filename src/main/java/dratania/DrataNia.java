/*
 * Parses a little-endian MDX model stream into lists of sequences, materials, textures and
 * geosets, and later turns them into a jME scene graph. read walks the top-level chunks, gives
 * each one a length-bounded MDXDataInput, and sends it to a per-chunk reader that appends to the
 * shared lists. makeNode must run after read. It builds one mesh per geoset, finds the geoset's
 * material by index in materials and each layer's texture by index in textures, so those indices
 * depend on the order in which records appear in the file.
 */
package dratania;

import com.jme.image.Texture;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.TextureManager;
import com.jme.util.geom.BufferUtils;

import java.io.DataInput;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.LittleEndianDataInputStream;

public class DrataNia
{
	private String modelName;
	private List sequences = new ArrayList();
	private List materials = new ArrayList();
	private List textures = new ArrayList();
	private List geosets = new ArrayList();


	public static void main(String[] args) throws IOException
	{
		// Parses one file from the working directory and builds no scene from it.
		new DrataNia().read(
			new LittleEndianDataInputStream(
				new FileInputStream("HeroArchMage.mdx")));
	}

	/**
	 * Children are attached in geoset read order; if read has not run, the node has no children.
	 */
	public Node makeNode()
	{
		int c = 0;
		Node node = new Node(modelName);
		for (Iterator i = geosets.iterator(); i.hasNext(); )
		{
			Geoset geo = (Geoset) i.next();
			node.attachChild(makeMesh(geo, c++));
		}
		return node;
	}

	private TriMesh makeMesh(Geoset geo, int id)
	{
		TriMesh mesh = new TriMesh("geo");
		mesh.setVertexBuffer(0, BufferUtils.createFloatBuffer(geo.getVertices()));
		mesh.setIndexBuffer(0, BufferUtils.createIntBuffer(geo.getFaces()));
		Vector2f[][] uvs = geo.getUvs();
		// Each UVAS set gets its own texture unit, so set i feeds unit i.
		for (int i = 0; i < uvs.length; i++)
			mesh.setTextureBuffer(i, BufferUtils.createFloatBuffer(uvs[i]));
		// materialID is a position in MTLS order; an ID past the end of the list throws
		// IndexOutOfBoundsException.
		mesh.setRenderState(makeState(
			(Material) materials.get(geo.getMaterialID())));
		mesh.updateRenderState();
		return mesh;
	}

	private TextureState makeState(Material material)
	{
		TextureState state =
			DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
		Layer[] layers = material.getLayers();
		for (int i = 0; i < layers.length; i++)
		{
			Texture texture = makeTexture(
				(TextureDef) textures.get(layers[i].getTextureID()));
			// Every layer writes unit 0, so with several layers the texture of the last layer is
			// the one the state keeps.
			state.setTexture(texture, 0);
		}
		state.setEnabled(true);
		return state;
	}

	private Texture makeTexture(TextureDef def)
	{
		System.out.println(mungPath(def.getPath()));
		Texture texture = TextureManager.loadTexture(
			mungPath(def.getPath()),
			Texture.MM_LINEAR_LINEAR, Texture.FM_LINEAR);
		// Bit 1 controls S and bit 2 controls T: flags 3 wrap both, 1 wraps S and clamps T, 2
		// clamps S and wraps T, and 0 clamps both.
		boolean wrapU = (def.getWrapFlags() & TextureDef.FLAG_WRAP_WIDTH) > 0,
			wrapV = (def.getWrapFlags() & TextureDef.FLAG_WRAP_HEIGHT) > 0;
		if (wrapU)
			if (wrapV)
				texture.setWrap(Texture.WM_WRAP_S_WRAP_T);
			else
				texture.setWrap(Texture.WM_WRAP_S_CLAMP_T);
		else
			if (wrapV)
				texture.setWrap(Texture.WM_CLAMP_S_WRAP_T);
			else
				texture.setWrap(Texture.WM_CLAMP_S_CLAMP_T);
		return texture;
	}

	// Textures are loaded from .tga files in place of .blp ones
	private String mungPath(String path)
	{
		// For "a/b.blp", cutting three characters leaves "a/b." and appending gives "a/b.tga".
		if (path.endsWith(".blp"))
			return path.substring(0, path.length() - 3) + "tga";
		return path;
	}

	public void hexdump(DataInput in) throws IOException
	{
		int cur = 0;
		StringBuffer line = new StringBuffer();
		try
		{
			for (;;)
			{
				// cur is tested before it is incremented, so a new row starts at bytes 0, 16, 32
				// and so on. Each row first prints the text of the previous row and then a
				// six-digit hex offset; the very first row is preceded by an empty text column.
				if (cur++ % 16 == 0)
				{
					System.out.print(" " + line + "\n" +
						pad(Integer.toHexString(cur - 1), 6) +
						":");
					line.setLength(0);
				}
				int read = in.readByte() & 0xff;
				String hex = Integer.toHexString(read);
				// Bytes from 32 upward are shown as characters and control bytes as '.'.
				if (read >= 32)
					line.append((char) read);
				else
					line.append('.');
				System.out.print(" " + pad(hex, 2));
			}
		}
		catch (EOFException eof)
		{
			// EOF is the only exit from the loop, and the text column of the last, possibly short,
			// row is printed here.
			if (line.length() > 0)
				System.out.println(" " + line);
		}
	}

	private static String pad(String s, int amount)
	{
		// Left-pads with zeros until the string reaches the requested length; "a" padded to 2
		// gives "0a", and longer strings are returned unchanged.
		for (; s.length() < amount; s = "0" + s)
			;
		return s;
	}

	public void read(DataInput inp) throws IOException
	{
		MDXDataInput in;
		// A bare DataInput is wrapped with a length of -1, so the top level is read without a byte
		// limit.
		if (inp instanceof MDXDataInput)
			in = (MDXDataInput) inp;
		else
			in = new MDXDataInput(inp, "MDLX", -1);
		if (!in.readID().equals("MDLX"))
			throw new IOException("Not an MDX file");
		String id;
		// readID returns null only when EOF hits at a chunk boundary, and that is what ends the
		// loop.
		while ((id = in.readID()) != null)
		{
			int length = in.readInt();
			// Each chunk reads through its own bounded view, so a reader that overruns gets an
			// EOFException named after the chunk instead of eating the next chunk's tag.
			MDXDataInput newIn = new MDXDataInput(in, id, length);
			if (id.equals("VERS"))
				readVersion(newIn);
			else if (id.equals("MODL"))
				readModel(newIn);
			else if (id.equals("SEQS"))
				readSequences(newIn);
			else if (id.equals("GLBS"))
				readGlobalSequences(newIn);
			else if (id.equals("MTLS"))
				readMaterials(newIn);
			else if (id.equals("TEXS"))
				readTextures(newIn);
			else if (id.equals("GEOS"))
				readGeosets(newIn);
			else if (id.equals("BONE"))
				readBones(newIn);
			else
			{
				System.out.println("Found " + id + ", length=" + length);
				// Unknown chunks are skipped; skipBytes caps the amount at the chunk's remaining
				// length.
				newIn.skipBytes(Integer.MAX_VALUE);
			}
			// A reader that leaves bytes of its chunk unread aborts the parse, because the next
			// readID would otherwise start mid-record.
			if (newIn.getRemaining() > 0)
				throw new IOException("Bytes remaining at end of " + id);
		}
		System.out.println("Read " + modelName);
	}

	private void readVersion(MDXDataInput in) throws IOException
	{
		int version = in.readInt();
		// Only version 800 is accepted; the message shows the value in hex, so 801 reports "got
		// 321".
		if (version != 800)
			throw new IOException("Incorrect version: got " +
				Integer.toHexString(version));
	}

	private void readModel(MDXDataInput in) throws IOException
	{
		// The record is 0x150 name bytes plus 0x20 and 4 skipped bytes, 372 in all; a MODL chunk
		// of any other size fails the check in read.
		modelName = in.readString(0x150);
		in.skipBytes(0x20);
		in.skipBytes(4);
	}

	private void readSequences(MDXDataInput in) throws IOException
	{
		// Each sequence record is 80 + 4 + 4 + 12 + 32 = 132 bytes; a short trailing record ends
		// in an EOFException.
		while (in.getRemaining() > 0)
		{
			String name = in.readString(0x50);
			int startFrame = in.readInt();
			int endFrame = in.readInt();
			in.skipBytes(12);
			in.skipBytes(32);
			sequences.add(new Sequence(name, startFrame, endFrame));
		}
	}

	private void readGlobalSequences(MDXDataInput in) throws IOException
	{
		in.skipBytes(Integer.MAX_VALUE);
	}

	private void readMaterials(MDXDataInput in) throws IOException
	{
		int i = 0;
		while (in.getRemaining() > 0)
		{
			// The size field counts its own 4 bytes, which have already been read, so 4 is taken
			// off for the sub-view.
			int amount = in.readInt() - 4;
			MDXDataInput newIn = new MDXDataInput(in, "MTLS-" + i++, amount);
			newIn.skipBytes(4);
			int renderMode = newIn.readInt();
			List layerList = loadLayers(newIn);
			Layer[] layers = (Layer[])
				layerList.toArray(new Layer[layerList.size()]);
			materials.add(new Material(renderMode, layers));
			// Bytes after the layers are skipped so the next loop pass starts on the next
			// material's size field.
			newIn.skipBytes(Integer.MAX_VALUE);
		}
	}

	private List loadLayers(MDXDataInput in) throws IOException
	{
		if (!in.readID().equals("LAYS"))
			throw new IOException("Expected LAYS");
		int numLayers = in.readInt();
		List layers = new ArrayList();
		for (int i = 0; i < numLayers; i++)
		{
			// A layer's size counts its own int, and the fields read below take 24 bytes, so only
			// a declared size of 28 passes both the EOF limit and the remaining-bytes check.
			int amount = in.readInt() - 4;
			MDXDataInput newIn = new MDXDataInput(in, "LAYS-" + i, amount);
			int filterMode = newIn.readInt();
			int shading = newIn.readInt();
			int textureID = newIn.readInt();
			int textureVertexAnimID = newIn.readInt();
			int coordID = newIn.readInt();
			float alpha = newIn.readFloat();
			// 0 = none, 1 = transparent, 2 = blend,
			// 3 = additive, 4 = addalpha, 5 = modulate
			// 1 unshaded, 2 sphere env map, 0x10 two-sided,
			// 0x20 unfogged, 0x40 no depth test, 0x80 no depth set
			if (newIn.getRemaining() > 0)
				throw new IOException("Unexpected data at end of layer");
			layers.add(new Layer(filterMode, shading, textureID,
				textureVertexAnimID, coordID, alpha));
		}
		return layers;
	}

	private void readTextures(MDXDataInput in) throws IOException
	{
		while (in.getRemaining() > 0)
		{
			// A texture record is 4 + 256 + 4 + 4 = 268 bytes.
			int replaceableID = in.readInt();
			String path = in.readString(256);
			in.skipBytes(4);
			int wrap = in.readInt();
			// Every record is kept, since a layer's texture id counts them all.
			textures.add(new TextureDef(path, wrap));
		}
	}

	private void readGeosets(MDXDataInput in) throws IOException
	{
		int i = 0;
		while (in.getRemaining() > 0)
		{
			// Each geoset's sections must come in this order, because every readIDSize checks its
			// tag and throws on a mismatch.
			int amount = in.readInt();
			MDXDataInput newIn = new MDXDataInput(in, "GEOS-" + i++, amount);
			List vertexList = loadVertices(newIn);
			Vector3f[] vertices = (Vector3f[])
				vertexList.toArray(new Vector3f[vertexList.size()]);
			skipNormals(newIn);
			int[] faces = loadFaces(newIn);
			short[] groups = loadVertexGroups(newIn);
			skipMatrices(newIn);
			int materialID = newIn.readInt();
			// Two ints and 28 bytes are read and dropped, and then nAnim records of 28 bytes each
			// are skipped.
			newIn.readInt();
			newIn.readInt();
			newIn.skipBytes(28);
			int nAnim = newIn.readInt();
			newIn.skipBytes(28 * nAnim);
			Vector2f[][] uvs = readUVs(newIn);
			geosets.add(new Geoset(vertices, faces, groups, materialID, uvs));
		}
	}

	private List loadVertices(MDXDataInput in) throws IOException
	{
		// Each vertex is three floats (x, y, z), 12 bytes.
		int numVertices = in.readIDSize("VRTX");
		List vertices = new ArrayList();
		for (int i = 0; i < numVertices; i++)
		{
			Vector3f vec = new Vector3f(in.readFloat(), in.readFloat(),
				in.readFloat());
			vertices.add(vec);
		}
		return vertices;
	}

	private void skipNormals(MDXDataInput in) throws IOException
	{
		int numNormals = in.readIDSize("NRMS");
		in.skipBytes(numNormals * 12);
	}

	private int[] loadFaces(MDXDataInput in) throws IOException
	{
		// PTYP and PCNT entries are 4 bytes each and are skipped; the PVTX count is the number of
		// 16-bit indices.
		int count = in.readIDSize("PTYP");
		in.skipBytes(count * 4);
		count = in.readIDSize("PCNT");
		in.skipBytes(count * 4);
		count = in.readIDSize("PVTX");

		int[] faces = new int[count];
		for (int i = 0; i < count; i++)
		{
			// Indices are unsigned 16-bit in the file, widened to int for the index buffer.
			faces[i] = in.readUnsignedShort();
		}
		return faces;
	}

	private short[] loadVertexGroups(MDXDataInput in) throws IOException
	{
		int amt = in.readIDSize("GNDX");
		short[] groups = new short[amt];
		for (int i = 0; i < amt; i++)
			groups[i] = (short) in.readUnsignedByte();
		return groups;
	}

	private void skipMatrices(MDXDataInput in) throws IOException
	{
		int amt = in.readIDSize("MTGC");
		// Each MTGC and MATS entry is one int, read and dropped.
		while (amt-- > 0)
			in.readInt();
		amt = in.readIDSize("MATS");
		while (amt-- > 0)
			in.readInt();
	}

	private Vector2f[][] readUVs(MDXDataInput in) throws IOException
	{
		int amt = in.readIDSize("UVAS");
		Vector2f[][] uvs = new Vector2f[amt][];
		for (int i = 0; i < amt; i++)
		{
			int size = in.readIDSize("UVBS");
			uvs[i] = new Vector2f[size];
			// V is flipped
			for (int j = 0; j < size; j++)
				uvs[i][j] = new Vector2f(in.readFloat(), 1 - in.readFloat());
		}
		return uvs;
	}

	private void readBones(MDXDataInput in) throws IOException
	{
		while (in.getRemaining() > 0)
		{
			// Each bone is an object record followed by two ints.
			loadObject(in);
			in.readInt();
			in.readInt();
		}
	}

	private ObjectDef loadObject(MDXDataInput in) throws IOException
	{
		in = new MDXDataInput(in, "OBJ", in.readInt() - 4);
		// The object's size counts its own int, so the view is 4 bytes shorter. After the 80-byte
		// name and three ints, skipBytes runs to the end of that view.
		in.readString(80);
		in.readInt();
		in.readInt();
		in.readInt();
		// The animation tracks, up to the object's size, are skipped.
		in.skipBytes(Integer.MAX_VALUE);
		return new ObjectDef();
	}

	private static class Material
	{
		/**
		 * Bit masks for the value stored in renderFlags.
		 */
		public static final int FLAGS_CONSTANT_COLOUR = 0x00000001,
			FLAGS_SORT_PRIMS_FAR_Z = 0x00000010,
			FLAGS_FULL_RESOLUTION = 0x00000020;

		private int renderFlags;
		private Layer[] layers;

		public Material(int flags, Layer[] layers)
		{
			renderFlags = flags;
			this.layers = layers;
		}
		public Layer[] getLayers()
		{
			return layers;
		}
		public int getRenderFlags()
		{
			return renderFlags;
		}
	}

	private static class Layer
	{
		/**
		 * The modes are the values listed for filterMode in loadLayers, and the flag bits are
		 * those listed for the shading value.
		 */
		public static final int MODE_NONE = 0,
			MODE_TRANSPARENT = 1,
			MODE_BLEND = 2,
			MODE_ADDITIVE = 3,
			MODE_ADDALPHA = 4,
			MODE_MODULATE = 5,
			FLAG_UNSHADED = 1,
			FLAG_SPHERE_ENV_MAP = 2,
			FLAG_TWO_SIDED = 0x10,
			FLAG_UNFOGGED = 0x20,
			FLAG_NODEPTHTEST = 0x40,
			FLAG_NODEPTHSET = 0x80;

		private int filterMode, flags, textureID, textureVertexAnimID, coordID;
		private float alpha;

		public Layer(int mode, int flags, int textureid,
			int animID, int coordid, float alpha)
		{
			filterMode = mode;
			this.flags = flags;
			textureID = textureid;
			textureVertexAnimID = animID;
			coordID = coordid;
			this.alpha = alpha;
		}
		public float getAlpha()
		{
			return alpha;
		}
		public int getCoordID()
		{
			return coordID;
		}
		public int getFilterMode()
		{
			return filterMode;
		}
		public int getFlags()
		{
			return flags;
		}
		public int getTextureID()
		{
			return textureID;
		}
		public int getTextureVertexAnimID()
		{
			return textureVertexAnimID;
		}
	}

	private static class TextureDef
	{
		/**
		 * Bits tested in makeTexture to pick the S and T wrap modes.
		 */
		public static final int FLAG_WRAP_WIDTH = 1,
			FLAG_WRAP_HEIGHT = 2;

		String path;
		int wrapFlags;

		public TextureDef(String path, int flags)
		{
			this.path = path;
			wrapFlags = flags;
		}
		public String getPath()
		{
			return path;
		}
		public int getWrapFlags()
		{
			return wrapFlags;
		}
	}

	private static class Geoset
	{
		private Vector3f[] vertices;
		private int[] faces;
		private short[] groups;
		private int materialID;
		private Vector2f[][] uvs;

		public Geoset(Vector3f[] vertices, int[] faces, short[] groups,
			int materialid, Vector2f[][] uvs)
		{
			this.vertices = vertices;
			this.faces = faces;
			this.groups = groups;
			this.materialID = materialid;
			this.uvs = uvs;
		}
		public int[] getFaces()
		{
			return faces;
		}
		public short[] getGroups()
		{
			return groups;
		}
		public int getMaterialID()
		{
			return materialID;
		}
		public Vector2f[][] getUvs()
		{
			return uvs;
		}
		public Vector3f[] getVertices()
		{
			return vertices;
		}
	}

	private static class Sequence
	{
		private String name;
		private int startFrame, endFrame;

		public Sequence(String name, int startFrame, int endFrame)
		{
			this.name = name;
			this.startFrame = startFrame;
			this.endFrame = endFrame;
		}
		public int getEndFrame()
		{
			return endFrame;
		}
		public String getName()
		{
			return name;
		}
		public int getStartFrame()
		{
			return startFrame;
		}
	}

	private static class ObjectDef
	{

	}
}
