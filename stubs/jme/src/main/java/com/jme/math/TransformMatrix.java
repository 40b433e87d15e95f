// Stands in for jME 1.0's com.jme.math.TransformMatrix: only the members this project calls.
package com.jme.math;

/**
 * A rotation, translation and scale; a point is scaled, then rotated, then moved.
 */
public class TransformMatrix {

    private Quaternion rotation = new Quaternion();
    private Vector3f translation = new Vector3f();
    private Vector3f scale = new Vector3f(1, 1, 1);

    public TransformMatrix() {
    }

    public TransformMatrix(TransformMatrix copy) {
        set(copy);
    }

    public void set(Quaternion rotation, Vector3f translation) {
        this.rotation.set(rotation);
        this.translation.set(translation);
    }

    public TransformMatrix set(TransformMatrix matrix) {
        rotation.set(matrix.rotation);
        translation.set(matrix.translation);
        scale.set(matrix.scale);
        return this;
    }

    /**
     * Sets this to this × child: a point goes through child first. temp is scratch space.
     */
    public TransformMatrix multLocal(TransformMatrix child, Vector3f temp) {
        translation.set(multPoint(temp.set(child.translation)));
        rotation.multLocal(child.rotation);
        scale.multLocal(child.scale);
        return this;
    }

    /**
     * Sets this to parent × this.
     */
    public TransformMatrix combineWithParent(TransformMatrix parent) {
        return set(new TransformMatrix(parent).multLocal(this, new Vector3f()));
    }

    public Vector3f multPoint(Vector3f point) {
        return rotation.multLocal(point.multLocal(scale)).addLocal(translation);
    }

    public Vector3f getTranslation(Vector3f store) {
        return store == null ? new Vector3f(translation) : store.set(translation);
    }

    public Vector3f getScale(Vector3f store) {
        return store == null ? new Vector3f(scale) : store.set(scale);
    }

    public Quaternion getRotation(Quaternion store) {
        return store == null ? new Quaternion(rotation) : store.set(rotation);
    }

    public Matrix3f getRotation(Matrix3f store) {
        if (store == null)
            store = new Matrix3f();
        float x = rotation.x, y = rotation.y, z = rotation.z, w = rotation.w;
        store.m = new float[] { 1 - 2 * (y * y + z * z), 2 * (x * y - z * w), 2 * (x * z + y * w),
                2 * (x * y + z * w), 1 - 2 * (x * x + z * z), 2 * (y * z - x * w),
                2 * (x * z - y * w), 2 * (y * z + x * w), 1 - 2 * (x * x + y * y) };
        return store;
    }
}
