// Stands in for jME 1.0's com.jme.bounding.OrientedBoundingBox: no bounds are computed.
package com.jme.bounding;

public class OrientedBoundingBox extends BoundingVolume {
}
