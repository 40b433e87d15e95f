/*
 * Gives each thread its own set of reusable vector and quaternion arrays, so animation code can
 * avoid allocating on every frame. get() returns the calling thread's instance, creating it on
 * first use. Each getter returns its array when it is already large enough, or grows it while
 * keeping the existing objects. Arrays never shrink, so a result may be longer than requested and
 * still hold earlier values. Separate plain and accumulator arrays let one caller use both at
 * once, but every caller on a thread receives the same objects.
 */
package model.animation;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

public class AnimationArrayCache {

    /**
     * One cache per thread, so the arrays are never handed to two threads.
     */
    private static final ThreadLocal THREADLOCAL = new ThreadLocal();

    private Vector3f[] positions;

    private Vector3f[] positionsAccum;

    private Quaternion[] rotations;

    private Quaternion[] rotationsAccum;

    public static AnimationArrayCache get() {
        AnimationArrayCache cache = (AnimationArrayCache) THREADLOCAL.get();
        if ( cache == null ) {
            cache = new AnimationArrayCache();
            THREADLOCAL.set( cache );
        }
        return cache;
    }

    /**
     * A first call with size 10 creates 10 vectors; a later call with size 4 returns that same
     * array; size 16 keeps the 10 vectors and adds 6 new ones.
     */
    public Vector3f[] getPositions( int size ) {
        if ( positions == null ) {
            positions = new Vector3f[size];
            for ( int i = 0; i < size; i++ )
                positions[i] = new Vector3f();
        } else if ( positions.length < size ) {
            Vector3f[] oldPos = positions;
            positions = new Vector3f[size];
            System.arraycopy( oldPos, 0, positions, 0, oldPos.length );
            for ( int i = oldPos.length; i < positions.length; i++ )
                positions[i] = new Vector3f();
        }
        return positions;
    }

    /**
     * Grows like getPositions but keeps a separate array, so both can be held at once.
     */
    public Vector3f[] getPositionsAccum( int size ) {
        if ( positionsAccum == null ) {
            positionsAccum = new Vector3f[size];
            for ( int i = 0; i < size; i++ )
                positionsAccum[i] = new Vector3f();
        } else if ( positionsAccum.length < size ) {
            Vector3f[] oldPos = positionsAccum;
            positionsAccum = new Vector3f[size];
            System.arraycopy( oldPos, 0, positionsAccum, 0, oldPos.length );
            for ( int i = oldPos.length; i < positionsAccum.length; i++ )
                positionsAccum[i] = new Vector3f();
        }
        return positionsAccum;
    }

    /**
     * Same growth rule as getPositions, for quaternions.
     */
    public Quaternion[] getRotations( int size ) {
        if ( rotations == null ) {
            rotations = new Quaternion[size];
            for ( int i = 0; i < size; i++ )
                rotations[i] = new Quaternion();
        } else if ( rotations.length < size ) {
            Quaternion[] oldRot = rotations;
            rotations = new Quaternion[size];
            System.arraycopy( oldRot, 0, rotations, 0, oldRot.length );
            for ( int i = oldRot.length; i < rotations.length; i++ )
                rotations[i] = new Quaternion();
        }
        return rotations;
    }

    /**
     * Separate from getRotations, so rotations and their accumulator never alias.
     */
    public Quaternion[] getRotationsAccum( int size ) {
        if ( rotationsAccum == null ) {
            rotationsAccum = new Quaternion[size];
            for ( int i = 0; i < size; i++ )
                rotationsAccum[i] = new Quaternion();
        } else if ( rotationsAccum.length < size ) {
            Quaternion[] oldRot = rotationsAccum;
            rotationsAccum = new Quaternion[size];
            System.arraycopy( oldRot, 0, rotationsAccum, 0, oldRot.length );
            for ( int i = oldRot.length; i < rotationsAccum.length; i++ )
                rotationsAccum[i] = new Quaternion();
        }
        return rotationsAccum;
    }
}
