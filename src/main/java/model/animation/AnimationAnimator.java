/*
 * Plays an Animation by moving a time value between the first and last key frame times. update
 * advances the time, handles running past the end according to the cycle type, and refreshes
 * timePoint to the first frame later than the time. getPositions reads time and timePoint from the
 * last update. It either uses a single frame when the time is within interpolationThreshold of it,
 * or blends the two bracketing frames by getDelta. Vertices the frames do not supply are filled
 * from the base frame.
 */
package model.animation;

import com.jme.math.Vector3f;

import java.util.BitSet;

import model.KeyFrame;

public class AnimationAnimator extends FixedLengthAnimator {

    /**
     * Shared by all animators; each one copies it when constructed, so later changes affect only
     * new instances.
     */
    private static float defaultInterpolationThreshold = 0.01f;

    protected float time;

    protected int timePoint;

    protected float interpolationThreshold = defaultInterpolationThreshold;

    protected Animation animation;

    /**
     * Creates a new AnimationAnimator for the given animation.
     */
    public AnimationAnimator( Animation animation ) {
        // The animation needs at least one frame, since first() and last() read the list ends.
        if ( animation.isSkeletal() != isSkeletal() )
            throw new IllegalArgumentException( "Skeletal/non-skeletal mismatch" );

        this.animation = animation;
        max = animation.last().time;
        min = animation.first().time;
        cycleType = RT_WRAP;
        time = min;
    }

    public Animation getAnimation() {
        return animation;
    }

    @Override
    public boolean update( float timeDelta ) {
        // The step is scaled by getSpeed, and a time below the start is pulled back to min.
        time += timeDelta * getSpeed();
        if ( time < min ) time = min;
        if ( time > max ) {
            // Listeners hear of the cycle end before the time is wrapped or clamped.
            animationController.getEventHandler().notify( this,
                IAnimationListener.ANIMATION_CYCLE_ENDED, null );
            if ( cycleType == RT_WRAP ) {
                // RT_WRAP wraps by whole lengths: with min 0 and max 2, time 5.5 becomes 3.5,
                // then 1.5. A zero length would never leave the loop, so time is held at max.
                float len = max - min;
                if ( len > 0.0f )
                    while ( time > max )
                        time -= len;
                else
                    time = max;
            } else if ( cycleType == RT_ONCE )
                return false;
            else
                time = max;
        }
        // The previous timePoint is the search hint, so steady playback only walks a frame or two.
        timePoint = animation.findIndex( time, timePoint );
        return true;
    }

    @Override
    public Vector3f[] getPositions( Vector3f[] positions, BitSet provided ) {
        // Every base-frame vertex is reported as provided, including those taken from the base
        // frame.
        if ( provided != null )
            provided.set( 0, animation.getBaseFrame().positions.length );
        float delta = getDelta();

        KeyFrame near = getNearFrame( delta );
        if ( near != null )
            return populatePositions( positions, near );
        Vector3f[] base = animation.getBaseFrame().positions;
        // These are the two frames bracketing the current time, as found by the last update.
        Vector3f[] prev = animation.getKeyFrame( timePoint - 1 ).positions;
        Vector3f[] next = animation.getKeyFrame( timePoint ).positions;
        BitSet set = animation.getSuppliedPositions();
        int pos = 0;

        for ( int i = 0, length = animation.getBaseFrame().positions.length; i < length; i++ )
            if ( set.get( i ) ) {
                // pos advances only for supplied vertices because frames store packed positions;
                // delta 0 yields prev and delta 1 yields next.
                positions[i].interpolate( prev[pos], next[pos++], delta );
            } else
                positions[i].set( base[i] );
        return positions;
    }

    /**
     * The frame to use as is: the only one, or the nearer of the two around the time when it lies
     * within interpolationThreshold. Null when the two are to be blended.
     */
    protected KeyFrame getNearFrame( float delta ) {
        if ( animation.size() == 1 )
            return animation.first();
        // A delta below one half means the time is nearer the earlier frame: with frames at 1.0
        // and 2.0, time 1.005 and threshold 0.01, the frame at 1.0 is used.
        if ( delta < 0.5 ) {
            KeyFrame frame = animation.getKeyFrame( timePoint - 1 );
            if ( time - frame.time < interpolationThreshold )
                return frame;
        } else {
            KeyFrame frame = animation.getKeyFrame( timePoint );
            if ( frame.time - time < interpolationThreshold )
                return frame;
        }
        return null;
    }

    private Vector3f[] populatePositions( Vector3f[] positions, KeyFrame frame ) {
        Vector3f[] base = animation.getBaseFrame().positions;
        Vector3f[] cur = frame.positions;
        // A frame supplying every vertex has its own array returned, rather than copied into
        // positions.
        if ( cur.length == base.length ) return frame.positions;

        BitSet set = animation.getSuppliedPositions();
        int pos = 0;
        for ( int i = 0, length = animation.getBaseFrame().positions.length; i < length; i++ )
            if ( set.get( i ) )
                positions[i].set( cur[pos++] );
            else
                positions[i].set( base[i] );
        return positions;
    }

    protected float getDelta() {
        // Returns how far the time lies between the bracketing frames, clamped to 0 through 1:
        // with frames at 1 and 3 and time 2.5, it gives 0.75. Equal frame times give 0.
        float prev = animation.time( timePoint - 1 );
        float cur = animation.time( timePoint );
        if ( prev == cur ) return 0.0f;
        float distance = ( time - prev ) / ( cur - prev );
        if ( distance < 0.0f ) return 0.0f;
        if ( distance > 1.0f ) return 1.0f;
        return distance;
    }

    @Override
    public Vector3f getMovementTranslation( Vector3f target ) {
        // The animation's vector is copied, so callers never receive the shared translation
        // itself.
        if ( target == null )
            target = new Vector3f( animation.getMovementTranslation() );
        else
            target.set( animation.getMovementTranslation() );

        return target;
    }

    @Override
    public Vector3f getBasePosition( Vector3f target ) {
        // Only vertex 0 of the base frame is used.
        Vector3f base = animation.getBaseFrame().positions[0];
        if ( target == null ) return new Vector3f( base );

        return target.set( base );
    }

    public float getInterpolationThreshold() {
        return interpolationThreshold;
    }

    public void setInterpolationThreshold( float set ) {
        interpolationThreshold = set;
    }

    @Override
    public void setTime( float time ) {
        // The old time is boxed so it can travel as the event argument; timePoint is not refreshed
        // until the next update.
        Float oldTime = new Float( this.time );
        if ( time < min ) time = min;
        if ( time > max ) time = max;
        this.time = time;
        // Without a controller the time still changes, but no event is sent.
        if ( animationController != null )
            animationController.getEventHandler().notify( this,
                IAnimationListener.ANIMATION_TIME_RESET, oldTime );
    }

    @Override
    public float getTime() {
        return time;
    }

    public boolean isSkeletal() {
        return false;
    }

    /**
     * @return The default interpolation threshold.
     */
    public static float getDefaultInterpolationThreshold() {
        return defaultInterpolationThreshold;
    }

    /**
     * Sets the default interpolation threshold.
     */
    public static void setDefaultInterpolationThreshold( float defaultInterpolationThreshold ) {
        AnimationAnimator.defaultInterpolationThreshold = defaultInterpolationThreshold;
    }
}
