// Stands in for jME 1.0's com.jme.bounding.BoundingBox: no bounds are computed.
package com.jme.bounding;

public class BoundingBox extends BoundingVolume {
}
