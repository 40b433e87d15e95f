/*
 * Reads an .md5mesh text into a skeletal model. readModel reads the header and the joint and mesh
 * counts, then the joints block, which fills the skeleton's bind frame and an array of
 * object-space MD5Joint copies. After the joints, the bind frame is made parent-relative. readMesh
 * then reads each mesh block into a WeightedMesh, and the default skin gets a shader keyed by that
 * mesh's name.
 */
package org.dortezo.md5;

import com.jme.math.Quaternion;
import com.jme.math.Vector2f;
import com.jme.math.Vector3f;
import com.jme.scene.state.RenderState;

import java.io.IOException;
import java.io.InputStream;

import model.Model;
import model.SimpleShader;
import model.SimpleSkin;
import model.SkeletalKeyFrame;
import model.Skeleton;
import model.WeightedMesh;
import model.animation.AnimationUtils;
import model.file.ModelReader;

import util.file.Tokenizer;

/**
 * Reads an .md5mesh (MD5Version 10) into an MD5Model: its skeleton, one WeightedMesh a mesh,
 * named by its shader, and a default skin that gives each mesh a SimpleShader.
 */
public class MD5MeshReader implements ModelReader {

    public void setProperty(String name, Object value) {
    }

    /**
     * Tokens must come in exactly this order; expect throws IOException on any mismatch, so a
     * missing or misplaced keyword fails the whole read.
     */
    public Model readModel(InputStream in) throws IOException {
        Tokenizer tokens = new Tokenizer(in);
        readHeader(tokens);
        tokens.expect("numJoints");
        int numJoints = tokens.nextInt();
        tokens.expect("numMeshes");
        int numMeshes = tokens.nextInt();

        Skeleton skeleton = new Skeleton(numJoints);
        SkeletalKeyFrame bind = skeleton.getBindFrame();
        MD5Joint[] joints = new MD5Joint[numJoints];
        tokens.expect("joints");
        tokens.expect("{");
        for (int i = 0; i < numJoints; i++) {
            // Each joint line holds a quoted name, a parent index, a position and an orientation;
            // in the sample, the root's parent is -1.
            skeleton.getJointNames()[i] = tokens.next();
            skeleton.getParents()[i] = tokens.nextInt();
            bind.positions[i] = readVector(tokens);
            bind.rotations[i] = readOrientation(tokens);
            // Copies, since globalToLocal makes the bind frame parent-relative in place.
            joints[i] = new MD5Joint(new Vector3f(bind.positions[i]), new Quaternion(bind.rotations[i]));
        }
        tokens.expect("}");
        AnimationUtils.globalToLocal(skeleton);

        SimpleSkin skin = new SimpleSkin();
        MD5Model model = new MD5Model("MD5 model", numMeshes, skin, joints);
        model.setSkeleton(skeleton);
        for (int i = 0; i < numMeshes; i++) {
            WeightedMesh mesh = readMesh(tokens);
            model.getMeshes()[i] = mesh;
            // The key is the mesh name, taken from its shader token, such as "models/skin" in the
            // sample, so meshes with the same shader share one key.
            skin.setShader(mesh.getName(), new SimpleShader(new RenderState[0]));
        }
        model.updateMeshNameMap();
        return model;
    }

    private WeightedMesh readMesh(Tokenizer tokens) throws IOException {
        tokens.expect("mesh");
        tokens.expect("{");
        tokens.expect("shader");
        WeightedMesh mesh = new WeightedMesh(tokens.next());

        tokens.expect("numverts");
        mesh.resetVertexCount(tokens.nextInt());
        Vector2f[] coords = mesh.getVertexTextureCoords(0);
        for (int i = 0; i < mesh.getVertexCount(); i++) {
            tokens.expect("vert");
            // The file's own vertex index is read and dropped, so vertices are placed by their
            // order in the file.
            tokens.nextInt();
            tokens.expect("(");
            // V is flipped as 1 - v, as the other readers do.
            coords[i] = new Vector2f(tokens.nextFloat(), 1 - tokens.nextFloat());
            tokens.expect(")");
            // For example, the sample's "vert 1 ( 1 0 ) 1 2" uses weights 1 and 2.
            mesh.getVertexFirstWeight()[i] = tokens.nextInt();
            mesh.getVertexWeightCount()[i] = tokens.nextInt();
        }

        tokens.expect("numtris");
        mesh.resetTriangleCount(tokens.nextInt());
        int[] corners = mesh.getTriangleCornerArray();
        for (int i = 0; i < mesh.getTriangleCount(); i++) {
            tokens.expect("tri");
            // The triangle index is dropped too; corners are packed three per triangle, so
            // triangle 1 fills slots 3 to 5.
            tokens.nextInt();
            for (int j = 0; j < 3; j++) {
                corners[i * 3 + j] = tokens.nextInt();
            }
        }

        tokens.expect("numweights");
        mesh.resetWeightCount(tokens.nextInt());
        // The bound is the weight count just set; each weight line gives a dropped index, a joint,
        // a bias and an offset.
        for (int i = 0; i < mesh.getWeightJoint().length; i++) {
            tokens.expect("weight");
            tokens.nextInt();
            mesh.getWeightJoint()[i] = tokens.nextInt();
            mesh.getWeightWeight()[i] = tokens.nextFloat();
            mesh.getWeightOffset()[i] = readVector(tokens);
        }
        tokens.expect("}");

        // The buffers are built only once every array above is filled.
        mesh.updateTriangleCorners();
        mesh.updateTextureBuffer(0);
        return mesh;
    }

    /**
     * Reads "MD5Version 10" and the command line, if any, that an .md5mesh and an .md5anim start
     * with.
     */
    static void readHeader(Tokenizer tokens) throws IOException {
        tokens.expect("MD5Version");
        tokens.expect("10");
        // accept leaves any other token unread, so a header without a command line still parses;
        // the quoted command is one token.
        if (tokens.accept("commandline")) {
            tokens.next();
        }
    }

    /**
     * Reads ( x y z ).
     */
    static Vector3f readVector(Tokenizer tokens) throws IOException {
        tokens.expect("(");
        Vector3f vector = new Vector3f(tokens.nextFloat(), tokens.nextFloat(), tokens.nextFloat());
        tokens.expect(")");
        return vector;
    }

    /**
     * Reads ( x y z ) of a unit quaternion.
     */
    static Quaternion readOrientation(Tokenizer tokens) throws IOException {
        Vector3f xyz = readVector(tokens);
        return orientation(xyz.x, xyz.y, xyz.z);
    }

    /**
     * The unit quaternion with these x, y and z, its w taken as not positive.
     */
    static Quaternion orientation(float x, float y, float z) {
        // For the sample's (0, 0, -0.70710678), t = 1 - 0.5 = 0.5 and w = -0.7071; the root's (0,
        // 0, 0) gives w = -1. When rounding makes t negative, w is set to 0 and the square root is
        // skipped.
        float t = 1 - x * x - y * y - z * z;
        return new Quaternion(x, y, z, t < 0 ? 0 : -(float) Math.sqrt(t));
    }
}
