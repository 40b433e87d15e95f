package org.dortezo.util;

import com.jme.bounding.BoundingBox;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Line;
import com.jme.scene.Node;
import com.jme.scene.state.MaterialState;

/**
 * Code for creating rotation lines for skeleton joints.
 * @see SkeletonDebugger
 *
 * @see com.jme.scene.Line
 * @see com.jme.scene.Node
 */
public final class AxisLines extends Node {

    /**
     * Builds the coloured x, y and z axis lines, each with a letter drawn
     * near its tip, and attaches them to this node.
     *
     * @param renderer
     *            The Renderer being used
     */
    public void createAxis(final Renderer renderer) {
        // All three axes start at this point, so each joint's axes meet at the node's origin and
        // therefore at the joint position.
        final Vector3f start = new Vector3f(0.0f, 0.0f, 0.0f);

        // x axis -----------------------------------------------------------

        final Vector3f xEnd = new Vector3f(25.0f, 0.0f, 0.0f);
        final Vector3f[] xVerts = new Vector3f[] { start, xEnd };
        // Each axis is 25 units long before the node is scaled; the letters are drawn just past or
        // beside the far end.
        Line xAxis = new Line("X Axis", xVerts, null, null, null);
        xAxis.setMode(1);
        // Cloned so the line never holds the shared red constant itself.
        xAxis.setDefaultColor(ColorRGBA.red.clone());

        // Set the colour material on the x, y and z axis so their colours are
        // not affected whether lights are attached or not
        final MaterialState ms = renderer.createMaterialState();
        ms.setColorMaterial(5);
        xAxis.setRenderState(ms);
        // The state takes effect only after updateRenderState; keep this call after
        // setRenderState.
        xAxis.updateRenderState();

        // Gives the line bounds that fit its vertices, so culling sees its real extent.
        xAxis.setModelBound(new BoundingBox());
        xAxis.updateModelBound();

        attachChild(xAxis);

        // X text
        final Vector3f xTextStart1 = new Vector3f(xEnd.x - 2.0f, 2.5f, 0.0f);
        final Vector3f xTextEnd1 = new Vector3f(xEnd.x, 2.5f, 0.0f);

        final Vector3f xTextStart2 = new Vector3f(xEnd.x - 2.0f, 0.5f, 0.0f);
        final Vector3f xTextEnd2 = new Vector3f(xEnd.x, 0.5f, 0.0f);

        // One diagonal runs from (23, 2.5) down to (25, 0.5).
        final Vector3f[] xTextVerts1 = new Vector3f[] { xTextStart1, xTextEnd2 };
        Line xAxisText1 = new Line("X Axis Text 1", xTextVerts1, null, null, null);
        xAxisText1.setMode(1);
        xAxisText1.setDefaultColor(ColorRGBA.red.clone());
        xAxisText1.setRenderState(ms);
        xAxisText1.updateRenderState();

        xAxisText1.setModelBound(new BoundingBox());
        xAxisText1.updateModelBound();

        attachChild(xAxisText1);

        // The other diagonal runs from (25, 2.5) down to (23, 0.5), crossing the first to form the
        // X.
        final Vector3f[] xTextVerts2 = new Vector3f[] { xTextEnd1, xTextStart2 };
        Line xAxisText2 = new Line("X Axis Text 2", xTextVerts2, null, null, null);
        xAxisText2.setMode(1);
        xAxisText2.setDefaultColor(ColorRGBA.red.clone());
        xAxisText2.setRenderState(ms);
        xAxisText2.updateRenderState();

        xAxisText2.setModelBound(new BoundingBox());
        xAxisText2.updateModelBound();

        attachChild(xAxisText2);

        // --------------------------------------------------------------------

        // y axis ---------------------------------------------------------

        final Vector3f yEnd = new Vector3f(0.0f, 25.0f, 0.0f);
        final Vector3f[] yVerts = new Vector3f[] { start, yEnd };
        Line yAxis = new Line("Y Axis", yVerts, null, null, null);
        yAxis.setMode(1);
        yAxis.setDefaultColor(ColorRGBA.green.clone());

        // Set the colour material on the x, y and z axis so their colours are
        // not affected whether lights are attached or not
        final MaterialState msY = renderer.createMaterialState();
        msY.setColorMaterial(5);
        yAxis.setRenderState(msY);
        yAxis.updateRenderState();

        yAxis.setModelBound(new BoundingBox());
        yAxis.updateModelBound();

        attachChild(yAxis);

        // Y text
        final Vector3f yTextStart1 = new Vector3f(0.5f, yEnd.y, 0.0f);
        final Vector3f yTextEnd1 = new Vector3f(2.5f, yEnd.y, 0.0f);

        final Vector3f yTextStart2 = new Vector3f(1.5f, yEnd.y - 1.0f, 0.0f);
        final Vector3f yTextEnd2 = new Vector3f(1.5f, yEnd.y - 2.0f, 0.0f);

        // Vertex order matters: left arm down to the fork, then the stem.
        final Vector3f[] yTextVerts1 = new Vector3f[] { yTextStart1,
                yTextStart2, yTextEnd2 };
        Line yAxisText1 = new Line("Y Axis Text 1", yTextVerts1, null, null,
                null);
        yAxisText1.setMode(1);
        yAxisText1.setDefaultColor(ColorRGBA.green.clone());
        yAxisText1.setRenderState(msY);
        yAxisText1.updateRenderState();

        yAxisText1.setModelBound(new BoundingBox());
        yAxisText1.updateModelBound();

        attachChild(yAxisText1);

        // The right arm, from the upper right point to the fork.
        final Vector3f[] yTextVerts2 = new Vector3f[] { yTextEnd1, yTextStart2 };
        Line yAxisText2 = new Line("Y Axis Text 2", yTextVerts2, null, null,
                null);
        yAxisText2.setMode(1);
        yAxisText2.setDefaultColor(ColorRGBA.green.clone());
        yAxisText2.setRenderState(msY);
        yAxisText2.updateRenderState();

        yAxisText2.setModelBound(new BoundingBox());
        yAxisText2.updateModelBound();

        attachChild(yAxisText2);

        // --------------------------------------------------------------------

        // z axis -----------------------------------------------------------

        final Vector3f zEnd = new Vector3f(0.0f, 0.0f, 25.0f);
        final Vector3f[] zVerts = new Vector3f[] { start, zEnd };
        Line zAxis = new Line("Z Axis", zVerts, null, null, null);
        zAxis.setMode(1);
        zAxis.setDefaultColor(ColorRGBA.blue.clone());

        // Set the colour material on the x, y and z axis so their colours are
        // not affected whether lights are attached or not
        final MaterialState msZ = renderer.createMaterialState();
        msZ.setColorMaterial(5);
        zAxis.setRenderState(msZ);
        zAxis.updateRenderState();

        zAxis.setModelBound(new BoundingBox());
        zAxis.updateModelBound();

        attachChild(zAxis);

        // Z text
        final Vector3f zTextStart1 = new Vector3f(0.0f, 2.5f, zEnd.z - 2.0f);
        final Vector3f zTextEnd1 = new Vector3f(0.0f, 2.5f, zEnd.z);

        final Vector3f zTextStart2 = new Vector3f(0.0f, 0.5f, zEnd.z - 2.0f);
        final Vector3f zTextEnd2 = new Vector3f(0.0f, 0.5f, zEnd.z);

        // Vertex order traces top edge, diagonal, then bottom edge, forming the Z.
        final Vector3f[] zTextVerts = new Vector3f[] { zTextStart1, zTextEnd1,
                zTextStart2, zTextEnd2 };
        Line zAxisText = new Line("Z Axis Text", zTextVerts, null, null, null);
        zAxisText.setMode(1);
        zAxisText.setDefaultColor(ColorRGBA.blue.clone());
        zAxisText.setRenderState(ms);
        zAxisText.updateRenderState();

        zAxisText.setModelBound(new BoundingBox());
        zAxisText.updateModelBound();

        attachChild(zAxisText);
    }
}
