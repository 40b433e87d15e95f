package model;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import util.file.FileUtils;

/**
 * <code>SkeletalModel</code> extends Model to add support for skeletal
 * animation. A SkeletalModel contains a Skeleton whose bind frame is used
 * when the model has no bind frame of its own.
 *
 */
public class SkeletalModel extends Model {

    private Skeleton skeleton;

    /**
     * Public no-argument constructor needed by Externalizable.
     */
    public SkeletalModel() {
    }

    public SkeletalModel(String name, int meshCount, Skin defaultSkin) {
        super(name, meshCount, defaultSkin);
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public void setSkeleton(Skeleton skeleton) {
        this.skeleton = skeleton;
    }

    public SkeletalKeyFrame getBindSkeletal() {
        // The model's own bind frame takes precedence. Anything else stored there throws
        // ClassCastException.
        SkeletalKeyFrame bind = (SkeletalKeyFrame)super.getBind();
        if (bind == null) {
            // Throws NullPointerException if the model has neither its own bind frame nor a
            // skeleton.
            bind = skeleton.getBindFrame();
        }
        
        return bind;
    }

    /**
     * Overridden so that generic callers of getBind also get the skeleton fallback.
     */
    public KeyFrame getBind() {
        return getBindSkeletal();
    }

    public ModelInstance createInstance() {
        return new SkeletalModelInstance(this);
    }
    
    public boolean isSkeletal() {
        return true;
    }

    // externalizable methods

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Field order must match writeExternal: superclass data, version byte 1, then the
        // skeleton.
        super.readExternal(in);
        FileUtils.checkVersionByte(in, 1, 1);
        skeleton = (Skeleton)in.readObject();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeByte(1);
        out.writeObject(skeleton);
    }
}
