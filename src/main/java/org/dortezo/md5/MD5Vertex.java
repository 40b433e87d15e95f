package org.dortezo.md5;

import com.jme.math.Vector2f;

/**
 * MD5Vertex will only present a vertex with the texture coordinates and a reference to its
 * influencing Weights.
 */
public class MD5Vertex {

    private Vector2f uvCoords;           // Stq co-ords

    /**
     * The weights for this vertex are the run from weightsStart through weightsStart +
     * weightsCount - 1. For example, start 4 with count 2 covers weights 4 and 5.
     */
    private int weightsStart;            // Starting weight index for this vertex

    private int weightsCount;            // Number of weights influencing this vertex


    /**
     * gets UVcoordinates
     *
     * @return UVcoordinates
     */
    public Vector2f getUvCoords() {
        return uvCoords;
    }


    /**
     * sets UVcoordinates
     *
     * @param uvCoords uvCoordinates
     */
    public void setUvCoords(Vector2f uvCoords) {
        // Stores the given vector itself, so later changes to it show here.
        this.uvCoords = uvCoords;
    }


    /**
     * get WeightsStart
     *
     * @return WeightsStart
     */
    public int getWeightsStart() {
        return weightsStart;
    }


    /**
     * set WeightsStart
     *
     * @param weightsStart WeightsStart
     */
    public void setWeightsStart(int weightsStart) {
        this.weightsStart = weightsStart;
    }


    /**
     * get WeightsCount
     *
     * @return WeightsCount
     */
    public int getWeightsCount() {
        return weightsCount;
    }


    /**
     * set WeightsCount
     *
     * @param weightsCount weightsCount
     */
    public void setWeightsCount(int weightsCount) {
        this.weightsCount = weightsCount;
    }
}
