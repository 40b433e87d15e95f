// Stands in for jME 1.0's com.jme.math.Matrix3f: only the members this project calls.
package com.jme.math;

/**
 * A 3x3 matrix, its entries row by row.
 */
public class Matrix3f {

    float[] m = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };

    public Matrix3f invertLocal() {
        float[] a = m;
        float c00 = a[4] * a[8] - a[5] * a[7], c01 = a[5] * a[6] - a[3] * a[8],
                c02 = a[3] * a[7] - a[4] * a[6];
        float det = a[0] * c00 + a[1] * c01 + a[2] * c02;
        // The adjugate (the transposed cofactors) over the determinant.
        m = new float[] { c00, a[2] * a[7] - a[1] * a[8], a[1] * a[5] - a[2] * a[4],
                c01, a[0] * a[8] - a[2] * a[6], a[2] * a[3] - a[0] * a[5],
                c02, a[1] * a[6] - a[0] * a[7], a[0] * a[4] - a[1] * a[3] };
        for (int i = 0; i < 9; i++)
            m[i] /= det;
        return this;
    }

    /**
     * Sets v to this matrix times v.
     */
    public Vector3f multLocal(Vector3f v) {
        return v.set(m[0] * v.x + m[1] * v.y + m[2] * v.z, m[3] * v.x + m[4] * v.y + m[5] * v.z,
                m[6] * v.x + m[7] * v.y + m[8] * v.z);
    }
}
