package model.animation;

import java.util.BitSet;

import model.SkeletalKeyFrame;
import model.Skeleton;

/**
 * An animation of a skeleton's joints. Each frame holds the positions and rotations, relative to
 * the parent joints, of the joints the animation supplies; the base frame holds every joint.
 */
public class SkeletalAnimation extends Animation {

    protected Skeleton skeleton;

    /**
     * Which joints' rotations are supplied by the animation and which by the base frame.
     */
    protected BitSet suppliedRotations = new BitSet();

    public SkeletalAnimation( String name, Skeleton skeleton ) {
        super( name );
        this.skeleton = skeleton;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public BitSet getSuppliedRotations() {
        return suppliedRotations;
    }

    public SkeletalKeyFrame getSkeletal( int index ) {
        return (SkeletalKeyFrame) getKeyFrame( index );
    }

    public SkeletalKeyFrame getBaseFrameSkeletal() {
        return (SkeletalKeyFrame) baseFrame;
    }

    public SkeletalKeyFrame firstSkeletal() {
        return (SkeletalKeyFrame) first();
    }

    public SkeletalKeyFrame lastSkeletal() {
        return (SkeletalKeyFrame) last();
    }

    @Override
    public boolean isSkeletal() {
        return true;
    }

    /**
     * The copy shares the skeleton and the supplied rotations, as subset shares the rest.
     */
    @Override
    protected Animation copy( String name ) {
        SkeletalAnimation copy = new SkeletalAnimation( name, skeleton );
        copy.suppliedRotations = suppliedRotations;
        return copy;
    }
}
