/*
 * Keeps a frame's transformation matrices in a private vector.
 */
package org.dortezo.md5;

import com.jme.math.TransformMatrix;

import java.util.Vector;

public class MD5Frame {

    private Vector<TransformMatrix> transformation;

}
