package model.animation;

import com.jme.math.Quaternion;

import java.util.BitSet;

import model.SkeletalKeyFrame;

/**
 * Plays a SkeletalAnimation: the rotations are found as AnimationAnimator finds the positions.
 */
public class SkeletalAnimationAnimator extends AnimationAnimator implements ISkeletalAnimator {

    public SkeletalAnimationAnimator( Animation animation ) {
        super( animation );
    }

    public Quaternion[] getRotations( Quaternion[] rotations, BitSet provided ) {
        SkeletalAnimation skeletal = (SkeletalAnimation) animation;
        Quaternion[] base = skeletal.getBaseFrameSkeletal().rotations;
        if ( provided != null )
            provided.set( 0, base.length );
        float delta = getDelta();

        SkeletalKeyFrame near = (SkeletalKeyFrame) getNearFrame( delta );
        if ( near != null )
            return populateRotations( rotations, near );
        Quaternion[] prev = skeletal.getSkeletal( timePoint - 1 ).rotations;
        Quaternion[] next = skeletal.getSkeletal( timePoint ).rotations;
        BitSet set = skeletal.getSuppliedRotations();
        int pos = 0;

        // prev and next are packed, so pos advances only on supplied joints while i walks every
        // joint.
        for ( int i = 0; i < base.length; i++ )
            if ( set.get( i ) )
                rotations[i].slerp( prev[pos], next[pos++], delta );
            else
                rotations[i].set( base[i] );
        return rotations;
    }

    private Quaternion[] populateRotations( Quaternion[] rotations, SkeletalKeyFrame frame ) {
        SkeletalAnimation skeletal = (SkeletalAnimation) animation;
        Quaternion[] base = skeletal.getBaseFrameSkeletal().rotations;
        Quaternion[] cur = frame.rotations;
        // As with positions, a frame that supplies every joint returns its own array.
        if ( cur.length == base.length ) return cur;

        BitSet set = skeletal.getSuppliedRotations();
        int pos = 0;
        for ( int i = 0; i < base.length; i++ )
            if ( set.get( i ) )
                rotations[i].set( cur[pos++] );
            else
                rotations[i].set( base[i] );
        return rotations;
    }

    /**
     * An animation keeps no turn, so this is always the identity.
     */
    public Quaternion getMovementRotation( Quaternion target ) {
        if ( target == null ) return new Quaternion();

        return target.set( new Quaternion() );
    }

    public Quaternion getBaseRotation( Quaternion target ) {
        Quaternion base = ( (SkeletalAnimation) animation ).getBaseFrameSkeletal().rotations[0];
        if ( target == null ) return new Quaternion( base );

        return target.set( base );
    }

    @Override
    public boolean isSkeletal() {
        return true;
    }
}
