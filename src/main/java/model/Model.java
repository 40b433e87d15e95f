/*
 * Holds a model's meshes, its bind frame and its default skin, plus a lookup of meshes by name.
 * The lookup is not serialized. updateMeshNameMap rebuilds it from the mesh array, which
 * readExternal does after loading. Callers who fill meshes by hand must call it before getMesh.
 */
package model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

import util.file.FileUtils;

public class Model implements Externalizable {

    private String name;

    private KeyFrame bindFrame;

    private Mesh[] meshes;
    /**
     * Derived from meshes; a later mesh with a duplicate name replaces the earlier entry.
     */
    private Map meshNames = new HashMap();

    private Skin defaultSkin;

    public Model() {
    }

    public Model(String name, int meshCount, Skin defaultSkin) {
        resetMeshCount(meshCount);
        this.name = name;
        this.defaultSkin = defaultSkin;
    }

    public void resetMeshCount(int meshCount) {
        // The count can differ from 1 only when isSkeletal returns true; here it returns false, so
        // any other count throws.
        if (meshCount != 1 && !isSkeletal()) {
            throw new IllegalArgumentException("Only one mesh allowed for non-skeletal models");
        }
        this.meshes = new Mesh[meshCount];
    }

    public Mesh[] getMeshes() {
        return meshes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Mesh getMesh(String name) {
        // Returns null for names absent from the map.
        return (Mesh)meshNames.get(name);
    }

    public void updateMeshNameMap() {
        meshNames.clear();
        // Every slot must hold a mesh by now, because each one is asked for its name.
        for (int i = 0; i < meshes.length; i++) {
            meshNames.put(meshes[i].getName(), meshes[i]);
        }
    }

    public Skin getDefaultSkin() {
        return defaultSkin;
    }

    public void setDefaultSkin(Skin defaultSkin) {
        this.defaultSkin = defaultSkin;
    }

    public KeyFrame getBind() {
        return bindFrame;
    }

    public KeyFrame getBindFrame() {
        return bindFrame;
    }

    public void setBindFrame(KeyFrame bindFrame) {
        this.bindFrame = bindFrame;
    }

    public ModelInstance createInstance() {
        return new ModelInstance(this);
    }

    public boolean isSkeletal() {
        return false;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        FileUtils.checkVersionByte(in, 1, 1);
        // Fields are read in the same order writeExternal writes them, and the name map is rebuilt
        // afterwards.
        name = in.readUTF();
        meshes = (Mesh[])in.readObject();
        bindFrame = (KeyFrame)in.readObject();
        defaultSkin = (Skin)in.readObject();
        updateMeshNameMap();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeByte(1); // version
        out.writeUTF(name);
        out.writeObject(meshes);
        out.writeObject(bindFrame);
        out.writeObject(defaultSkin);
    }
}
