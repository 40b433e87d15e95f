// Stands in for jME 1.0's com.jme.bounding.BoundingVolume: no bounds are computed.
package com.jme.bounding;

public abstract class BoundingVolume {
}
