/*
 * Keeps a model together with animations registered by name. Animations are either added directly
 * or parsed from a URL by a supplied reader, and the model and animations are serialized behind a
 * version byte.
 */
package model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import model.animation.Animation;
import model.file.AnimationReader;

import util.file.FileUtils;

/**
 * Contains information about the model outside of the model data itself, such as animations.
 */
public class ModelInfo implements Externalizable {

    /**
     * Adding under an existing name replaces the earlier animation.
     */
    private Map animations = new HashMap();

    private Model model;

    public ModelInfo() {
    }

    public ModelInfo(Model model) {
        this.model = model;
    }

    public void addAnimation(String name, Animation animation) {
        animations.put(name, animation);
    }

    public Animation getAnimation(String name) {
        return (Animation)animations.get(name);
    }
    
    public Animation loadAnimation(String name, URL url, AnimationReader reader) throws IOException {
        // The stream is closed in finally even when the reader throws, and the map changes only
        // after a successful read.
        InputStream in = url.openStream();
        try {
            Animation animation = reader.readAnimation(in);
            animations.put(name, animation);
            return animation;
        } finally {
            in.close();
        }
    }

    public Model getModel() {
        return model;
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        FileUtils.checkVersionByte(in, 1, 1);
        model = (Model)in.readObject();
        // Read in write order: the model first, then the animation map.
        animations = (Map)in.readObject();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeByte(1);
        out.writeObject(model);
        out.writeObject(animations);
    }
}
