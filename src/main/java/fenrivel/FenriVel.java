/*
 * Parses a little-endian Milkshape3d version 4 stream into a ModelInfo holding one skeletal model
 * and one animation. readModelInfo reads the sections strictly in file order: vertices, triangles,
 * groups, materials, then joints. Every helper reads through the shared field in, so each must
 * consume exactly its own bytes. Groups become meshes whose materials are first recorded by index
 * on a ProxySkin, and readMaterials then swaps those indices for material names and supplies the
 * real SimpleSkin.
 */
package fenrivel;

import com.jme.image.Texture;
import com.jme.math.Quaternion;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.TextureManager;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.JointedMesh;
import model.ModelInfo;
import model.ModelUtils;
import model.ProxySkin;
import model.Shader;
import model.SimpleShader;
import model.SimpleSkin;
import model.SkeletalKeyFrame;
import model.SkeletalModel;
import model.Skeleton;
import model.animation.AnimationUtils;
import model.animation.SkeletalAnimation;
import model.file.ModelInfoReader;

import util.LittleEndianDataInputStream;

/**
 * <code>FenriVel</code> a class to handle files exported by the Milkshape3d
 * modeling tool this class allow for the loading of milkshape files as 
 * ModelInfo objects
 */
public class FenriVel implements ModelInfoReader {

	/**
	 * Set anew by each readModelInfo call and read by every helper, so one instance must not parse
	 * two streams at once.
	 */
	private DataInput in;
	
	/**
	 * Accepts and ignores every property.
	 */
	public void setProperty(String name, Object value) {
	}

	public ModelInfo readModelInfo(InputStream oIn) throws IOException {
		in = new LittleEndianDataInputStream(oIn);
		// The ten header bytes are compared whole, with no cut at a zero byte.
		if (!readString(10).equals("MS3D000000"))
			throw new IOException("Not a Milkshape3d file");
		int version = in.readInt();
		if (version != 4)
			throw new IOException("Expected version 4, got " + version);
		Vertex[] vertices = readVertices();
		Triangle[] triangles = readTriangles();
		SkeletalModel model = readGroups(vertices, triangles);
		// The cast holds because readGroups builds the model with a ProxySkin as its default skin.
		readMaterials((ProxySkin) model.getDefaultSkin());
		SkeletalAnimation animation = readJoints(model);
		ModelInfo info = new ModelInfo(model);
		// The single animation is registered under its own name, which readJoints sets to
		// "animation".
		info.addAnimation(animation.getName(), animation);
		return info;
	}

	/**
	 * Each vertex takes 15 bytes: one skipped byte, three position floats, a bone index byte and
	 * one more skipped byte.
	 */
	private Vertex[] readVertices() throws IOException {
		int numVertices = in.readUnsignedShort();
		Vertex[] vertices = new Vertex[numVertices];
		for (int i = 0; i < numVertices; i++) {
			in.skipBytes(1);
			vertices[i] =
				new Vertex(
					new Vector3f(in.readFloat(), in.readFloat(), in.readFloat()),
					in.readUnsignedByte());
			in.skipBytes(1);
		}
		return vertices;
	}

	private Triangle[] readTriangles() throws IOException {
		int numTriangles = in.readUnsignedShort();
		Triangle[] triangles = new Triangle[numTriangles];
		float[] us = new float[3];
		// The us buffer can be reused across triangles because all three u values are consumed
		// within the same iteration.
		for (int i = 0; i < numTriangles; i++) {
			in.skipBytes(2);
			int[] indices = new int[3];
			Vector2f[] textures = new Vector2f[3];
			for (int j = 0; j < 3; j++)
				indices[j] = in.readUnsignedShort();
			// Skips nine floats that lie between the corner indices and the texture coordinates.
			in.skipBytes(36);
			for (int j = 0; j < 3; j++)
				us[j] = in.readFloat();
			for (int j = 0; j < 3; j++)
				textures[j] = new Vector2f(us[j], 1 - in.readFloat());
			triangles[i] = new Triangle(indices, textures);
			in.skipBytes(2);
		}
		return triangles;
	}

	private SkeletalModel readGroups(Vertex[] vertices, Triangle[] triangles)
		throws IOException {
		int numGroups = in.readUnsignedShort();
		ProxySkin skin = new ProxySkin(null);
		SkeletalModel model = new SkeletalModel("MS3d model", numGroups, skin);
		List groupVerts = new ArrayList();
		// Maps a global vertex index to its index in groupVerts, with -1 meaning the current group
		// has not used it yet; it is refilled for each group.
		int[] vertMeshInd = new int[vertices.length];
		for (int i = 0; i < numGroups; i++) {
			Arrays.fill(vertMeshInd, -1);
			groupVerts.clear();
			in.skipBytes(1);
			String name = readName(32);
			int numTris = in.readUnsignedShort();
			JointedMesh mesh = new JointedMesh(name, numTris, 0);
			model.getMeshes()[i] = mesh;
			int[] indices = mesh.getTriangleCornerArray();
			for (int j = 0; j < numTris; j++) {
				Triangle tri = triangles[in.readUnsignedShort()];
				for (int k = 0; k < 3; k++) {
					Vertex vertex;
					int vertNum = tri.indices[k];
					// Example: a group whose triangles reference global vertices 7, 3, 7 gets
					// local indices 0, 1, 0, with groupVerts holding vertex 7 then vertex 3.
					if (vertMeshInd[vertNum] < 0) {
						// get returns the original Vertex to the first group that uses it and a
						// fresh copy to later groups, so each mesh keeps its own texture
						// coordinate.
						vertex = vertices[vertNum].get();
						groupVerts.add(vertex);
						vertMeshInd[vertNum] = groupVerts.size() - 1;
					} else
						vertex = (Vertex) groupVerts.get(vertMeshInd[vertNum]);
					indices[j * 3 + k] = vertNum = vertMeshInd[vertNum];
					// A vertex takes its texture coordinate from the first corner that uses it,
					// and a later corner in the same group with a different coordinate aborts the
					// load.
					if (vertex.texture == null)
						vertex.texture = tri.texture[k];
					else if (!vertex.texture.equals(tri.texture[k]))
						throw new IOException(
							"Vertex with multiple texture coords");
				}
			}
			// The mesh is resized to the local vertex count before its per-vertex arrays are
			// fetched and filled.
			mesh.resetVertexCount(groupVerts.size());
			int[] bones = mesh.getVertexBone();
			Vector2f[] textures = mesh.getVertexTextureCoords(0);
			Vector3f[] offsets = mesh.getVertexOffset();
			for (int j = 0; j < groupVerts.size(); j++) {
				Vertex vertex = (Vertex) groupVerts.get(j);
				// Copies made by get share the original's position vector, so several meshes may
				// hold the same Vector3f.
				offsets[j] = vertex.position;
				textures[j] = vertex.texture;
				bones[j] = vertex.bone;
			}
			mesh.updateTriangleCorners();
			mesh.updateTextureBuffer(0);
			// 0xff marks a group with no material; otherwise the group name maps to the material
			// index as a string, which readMaterials later repoints to the material name.
			int material = in.readUnsignedByte();
			if (material != 0xff)
				skin.setNameMap(name, String.valueOf(material));
		}
		model.updateMeshNameMap();
		return model;
	}

	private void readMaterials(ProxySkin toChange) throws IOException {
		SimpleSkin skin = new SimpleSkin();
		toChange.setProxied(skin);
		int numMaterials = in.readUnsignedShort();
		for (int i = 0; i < numMaterials; i++) {
			String name = readName(32);
			// Material i replaces the placeholder String.valueOf(i) that readGroups stored.
			toChange.repoint(String.valueOf(i), name);
			MaterialState material =
				DisplaySystem.getDisplaySystem().getRenderer().createMaterialState();
			// Each colour is four floats in red, green, blue, alpha order.
			material.setAmbient(readColour());
			material.setDiffuse(readColour());
			material.setSpecular(readColour());
			material.setEmissive(readColour());
			material.setShininess(in.readFloat());
			material.setEnabled(true);
			// transparency float and mode byte
			in.skipBytes(5);
			// Both texture names are fixed 128-byte fields ending at the first zero byte; an empty
			// name means no texture.
			String diffuseTex = readName(128);
			String alphaTex = readName(128);
			if (alphaTex.length() > 0)
				throw new IOException("Alpha map not yet supported");
			Shader shader; 
			if (diffuseTex.length() > 0) {
				TextureState texture =
					DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
				texture.setTexture(
					TextureManager.loadTexture(
						diffuseTex,
						Texture.MM_LINEAR_LINEAR,
						Texture.FM_LINEAR));
				texture.setEnabled(true);
				shader = new SimpleShader(new RenderState[]{material, texture});
			} else 
				shader = new SimpleShader(new RenderState[]{material});
			skin.setShader(name, shader);
		}
	}
	
	private SkeletalAnimation readJoints(SkeletalModel model) throws IOException {
		// Three values ahead of the joint count are read and discarded.
		in.readFloat();
		in.readFloat();
		in.readInt();
		int numJoints = in.readUnsignedShort();
		float[] angles = new float[3];
		Skeleton skeleton = new Skeleton(numJoints);
		model.setSkeleton(skeleton);
		String[] jointNames = skeleton.getJointNames();
		List names = new ArrayList();
		List parents = new ArrayList();
		SkeletalKeyFrame bind = new SkeletalKeyFrame(numJoints);
		skeleton.setBindFrame(bind);
		SkeletalAnimation animation = new SkeletalAnimation("animation", skeleton);
		animation.setBaseFrame(skeleton.getBindFrame());
		animation.getSuppliedPositions().set(0,numJoints);
		animation.getSuppliedRotations().set(0,numJoints);
		// Each joint record holds one skipped byte, a 32-byte name, a 32-byte parent name, three
		// bind angles and a bind position, then both key counts, then the rotation keys and then
		// the translation keys.
		for (int i = 0; i < numJoints; i++) {
			in.skipBytes(1);
			jointNames[i] = readName(32);
			names.add(jointNames[i]);
			parents.add(readName(32));
			for (int j = 0; j < 3; j++)
				angles[j] = in.readFloat();
			bind.rotations[i] = new Quaternion(angles);
			bind.positions[i] = new Vector3f(in.readFloat(), in.readFloat(), in.readFloat());
			int numRotations = in.readUnsignedShort();
			int numTranslations = in.readUnsignedShort();
			for (int j = 0; j < numRotations; j++) {
				float time = in.readFloat();
				for (int l = 0; l < 3; l++)
					angles[l] = in.readFloat();
				// Keys with equal times share one frame across joints, so a frame may hold a
				// rotation for a joint but no position.
				SkeletalKeyFrame frame = getFrame(animation, time);
				frame.rotations[i] = new Quaternion(angles);
			}
			for (int j = 0; j < numTranslations; j++) {
				float time = in.readFloat();
				SkeletalKeyFrame frame = getFrame(animation, time);
				frame.positions[i] = new Vector3f(in.readFloat(), in
						.readFloat(), in.readFloat());
			}
		}
		int[] parent = skeleton.getParents();
		// Parents are resolved by name only after all joints are read, so a parent may come later
		// in the file; an unmatched name gives -1 and a duplicated name resolves to its first
		// joint.
		for (int i = 0; i < numJoints; i++)
			parent[i] = names.indexOf(parents.get(i));
		for (int i = 0; i < model.getMeshes().length; i++) 
			ModelUtils.convertToSkeletonSpace(skeleton,(JointedMesh) model.getMeshes()[i]);
	    // A joint's missing key stands for no offset from its bind pose.
	    SkeletalKeyFrame[] ends = { animation.firstSkeletal(), animation.lastSkeletal() };
	    for (int i = 0; i < ends.length; i++)
	    	for (int j = 0; j < numJoints; j++) {
	    		if (ends[i].positions[j] == null)
	    			ends[i].positions[j] = new Vector3f();
	    		if (ends[i].rotations[j] == null)
	    			ends[i].rotations[j] = new Quaternion();
	    	}
	    AnimationUtils.fillIn(animation);
	    // Each frame's position for joint j is rotated in place by joint j's bind rotation, before
	    // addBaseToOffset combines the keys with the base frame.
	    for (int i = 0; i < animation.size(); i++) {
	    	SkeletalKeyFrame frame = animation.getSkeletal(i);
	    	for (int j = 0; j < frame.positions.length; j++)
	    		bind.rotations[j].multLocal(frame.positions[j]);
	    }
	    AnimationUtils.addBaseToOffset(animation);
		return animation;
	}
	
	/**
	 * Returns the frame already at exactly this time, or adds a new empty one. Only the frame just
	 * before the index that findIndex returns is checked, and pos 0 means no such frame.
	 */
	private SkeletalKeyFrame getFrame(SkeletalAnimation animation, float time) {
		int pos = animation.findIndex(time, Integer.MAX_VALUE);
		if (pos > 0 && pos <= animation.size()
				&& animation.getKeyFrame(pos-1).time == time) 
			return animation.getSkeletal(pos-1);
		SkeletalKeyFrame frame = new SkeletalKeyFrame(animation.getSkeleton().getJointCount());
		frame.time = time;
		animation.addKeyFrame(frame);
		return frame;
	}
	
	private ColorRGBA readColour() throws IOException { 
		return new ColorRGBA(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
	}
	/**
	 * Keeps every byte, zeros included.
	 */
	private String readString(int length) throws IOException {
		byte[] data = new byte[length];
		in.readFully(data);
		return new String(data, "US-ASCII");
	}

	/**
	 * Example: bytes 'h', 'i', 0, 'x' give "hi"; with no zero byte, all length bytes are kept.
	 */
	private String readName(int length) throws IOException {
		byte[] data = new byte[length];
		in.readFully(data);
		int end = 0;
		for (; end < data.length; end++)
			if (data[end] == 0)
				break;
		return new String(data, 0, end, "US-ASCII");
	}

	private static class Vertex {
		private Vector3f position;
		private int bone;
		/**
		 * Set once get has returned this instance, so later calls return copies with no texture
		 * yet.
		 */
		private boolean used = false;
		private Vector2f texture;

		public Vertex(Vector3f position, int bone) {
			this.position = position;
			this.bone = bone;
		}

		public Vertex get() {
			if (used)
				return new Vertex(position, bone);
			else {
				used = true;
				return this;
			}
		}

	}

	/**
	 * Holds the global vertex indices and the per-corner texture coordinates, both indexed 0 to 2
	 * by corner.
	 */
	private static class Triangle {
		private int[] indices;
		private Vector2f[] texture;

		public Triangle(int[] indices, Vector2f[] textures) {
			this.indices = indices;
			this.texture = textures;
		}

	}
}
