/*
 * Keeps the key frames of a motion sorted by time, along with a base frame and a bit set of the
 * vertices the frames supply. Frames store positions only for supplied vertices, packed in order,
 * so a vertex's slot is the count of set bits below it. addKeyFrame inserts each frame by time
 * through findIndex, which walks from a starting hint toward the bracketing position. The frames,
 * translation and supplied set are shared by reference with subsets and with animators reading
 * them.
 */
package model.animation;

import com.jme.math.Vector3f;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.BitSet;

import model.KeyFrame;

import util.file.FileUtils;

/**
 * A list of frames describing the motion of a model.
 */
public class Animation implements Externalizable {

    protected KeyFrame baseFrame;

    protected ArrayList keyFrames = new ArrayList();

    protected String name;

    /**
     * An array of booleans keeping track of which vertices are supplied by the
     * animation and which by the base frame.
     */
    protected BitSet suppliedPositions = new BitSet();

    protected Vector3f translation = new Vector3f();

    public Animation() {}

    public Animation( String name ) {
        this.name = name;
    }

    /**
     * Frames with equal time keep insertion order: for times 0, 1, 2, a new frame at 1 lands at
     * index 2.
     */
    public void addKeyFrame( KeyFrame keyframe ) {
        if ( keyframe.isSkeletal() != isSkeletal() )
            throw new IllegalArgumentException( "skeletal/non skeletal mismatch" );
        // With the MAX_VALUE hint the search starts at the last frame and walks backward.
        int index = findIndex( keyframe.time, Integer.MAX_VALUE );
        keyFrames.add( index, keyframe );
    }

    /**
     * Returns the index of the first frame later than time, so frames pos-1 and pos bracket it.
     * For times 0, 1, 2, time 1.5 and hint 0, it walks forward to 2. It returns 0 when empty and
     * the size when time is past every frame.
     */
    public int findIndex( float time, int pos ) {
        if ( keyFrames.isEmpty() ) return 0;
        int length = keyFrames.size();
        if ( pos >= length )
            pos = length - 1;
        else
            if ( pos < 0 ) pos = 0;
        // The sentinel values from time() end both walks: -MAX_VALUE at -1 stops the backward
        // walk, and the length check stops the forward one.
        if ( time( pos - 1 ) > time )
            while ( time( pos - 1 ) > time )
                pos--;
        else
            if ( time( pos ) <= time ) for ( ; ( pos < length )
                    && ( time( pos ) <= time ); pos++ );

        return pos;
    }

    public KeyFrame first() {
        return (KeyFrame) keyFrames.get( 0 );
    }

    public KeyFrame getKeyFrame( int index ) {
        return (KeyFrame) keyFrames.get( index );
    }

    public KeyFrame getBaseFrame() {
        return baseFrame;
    }

    public Vector3f getMovementTranslation() {
        return translation;
    }

    public String getName() {
        return name;
    }

    /**
     * Clamps the index into range and returns null only for an empty list.
     */
    public KeyFrame getNearestKeyFrame( int index ) {
        if ( keyFrames.isEmpty() ) return null;
        if ( index < 0 )
            index = 0;
        else
            if ( index >= keyFrames.size() ) index = keyFrames.size() - 1;
        return (KeyFrame) keyFrames.get( index );
    }

    public BitSet getSuppliedPositions() {
        return suppliedPositions;
    }

    public boolean isSkeletal() {
        return false;
    }

    public KeyFrame last() {
        return (KeyFrame) keyFrames.get( keyFrames.size() - 1 );
    }

    @Override
    public void readExternal( ObjectInput in ) throws IOException,
            ClassNotFoundException {
        FileUtils.checkVersionByte( in, 1, 1 );
        name = in.readUTF();
        baseFrame = (KeyFrame) in.readObject();
        keyFrames = (ArrayList) in.readObject();
        translation = (Vector3f) in.readObject();
        suppliedPositions = (BitSet) in.readObject();
    }

    /**
     * Sets translation to the vertex's last-frame position minus its first-frame position, or zero
     * if the frames do not supply it.
     */
    public void recalculateMovementTranslation( int vertex ) {
        if ( !suppliedPositions.get( vertex ) ) {
            translation.set( 0.0f, 0.0f, 0.0f );
            return;
        }
        int pos = 0;
        // Converts the vertex index to its packed slot: with bits 0, 2 and 5 set, vertex 5 maps to
        // slot 2.
        for ( int i = 0; i < vertex; i++ )
            if ( suppliedPositions.get( i ) ) pos++;

        translation.set( last().positions[pos] );
        translation.subtractLocal( first().positions[pos] );
    }

    public void remove( int index ) {
        keyFrames.remove( index );
    }

    public void setBaseFrame( KeyFrame baseFrame ) {
        if ( baseFrame.isSkeletal() != isSkeletal() )
            throw new IllegalArgumentException( "skeletal/non skeletal mismatch" );
        this.baseFrame = baseFrame;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public int size() {
        return keyFrames.size();
    }

    /**
     * The supplied set, translation and base frame are the same objects as in this animation; only
     * frames from index from up to, but not including, to are copied into a new list.
     */
    public Animation subset( String name, int from, int to ) {
        Animation copy = copy( name );
        copy.suppliedPositions = suppliedPositions;
        copy.translation = translation;
        copy.keyFrames.addAll( keyFrames.subList( from, to ) );
        copy.baseFrame = baseFrame;
        return copy;
    }

    public float time( int pos ) {
        // Out-of-range indices return infinite-like sentinels, so findIndex can probe one past
        // either end.
        if ( pos < 0 ) return -Float.MAX_VALUE;
        if ( pos >= keyFrames.size() ) return Float.MAX_VALUE;
        return ( (KeyFrame) keyFrames.get( pos ) ).time;
    }

    public void trimToSize() {
        keyFrames.trimToSize();
    }

    @Override
    public void writeExternal( ObjectOutput out ) throws IOException {
        out.writeByte( 1 );
        out.writeUTF( name );
        out.writeObject( baseFrame );
        out.writeObject( keyFrames );
        out.writeObject( translation );
        out.writeObject( suppliedPositions );
    }

    /**
     * Subclasses override this so subset returns their own type.
     */
    protected Animation copy( String name ) {
        return new Animation( name );
    }
}
