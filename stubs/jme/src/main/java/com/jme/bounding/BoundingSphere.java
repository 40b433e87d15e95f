// Stands in for jME 1.0's com.jme.bounding.BoundingSphere: no bounds are computed.
package com.jme.bounding;

public class BoundingSphere extends BoundingVolume {
}
