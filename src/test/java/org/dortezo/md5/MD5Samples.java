package org.dortezo.md5;

/**
 * A three-joint .md5mesh and an .md5anim that turns its middle joint, for the tests.
 */
public class MD5Samples {

    /**
     * "middle" stands at (1, 0, 0) and "tip" at (1, 1, 0), both turned a quarter about z. Vertex
     * 0 is on the middle joint at (1, 1, 0); vertex 1 is weighted half on "origin" at (0, 0, 1)
     * and half on "tip" at (1, 1, 1).
     */
    public static final String MESH = "MD5Version 10\n"
            + "commandline \"\"\n"
            + "numJoints 3\n"
            + "numMeshes 1\n"
            + "joints {\n"
            + "\t\"origin\" -1 ( 0 0 0 ) ( 0 0 0 )\t\t// object space\n"
            + "\t\"middle\" 0 ( 1 0 0 ) ( 0 0 -0.70710678 )\n"
            + "\t\"tip\" 1 ( 1 1 0 ) ( 0 0 -0.70710678 )\n"
            + "}\n"
            + "mesh {\n"
            + "\tshader \"models/skin\"\n"
            + "\tnumverts 3\n"
            + "\tvert 0 ( 0 0 ) 0 1\n"
            + "\tvert 1 ( 1 0 ) 1 2\n"
            + "\tvert 2 ( 0 1 ) 3 1\n"
            + "\tnumtris 1\n"
            + "\ttri 0 0 1 2\n"
            + "\tnumweights 4\n"
            + "\tweight 0 1 1.0 ( 1 0 0 )\n"
            + "\tweight 1 0 0.5 ( 0 0 1 )\n"
            + "\tweight 2 2 0.5 ( 0 0 1 )\n"
            + "\tweight 3 2 1.0 ( 1 0 0 )\n"
            + "}\n";

    /**
     * Two frames at 24 a second: the middle joint turns from a quarter to a half turn about z.
     */
    public static final String ANIM = "MD5Version 10\n"
            + "commandline \"\"\n"
            + "numFrames 2\n"
            + "numJoints 3\n"
            + "frameRate 24\n"
            + "numAnimatedComponents 1\n"
            + "hierarchy {\n"
            + "\t\"origin\" -1 0 0\n"
            + "\t\"middle\" 0 32 0\n"
            + "\t\"tip\" 1 0 0\n"
            + "}\n"
            + "bounds {\n"
            + "\t( -2 -2 -2 ) ( 2 2 2 )\n"
            + "\t( -2 -2 -2 ) ( 2 2 2 )\n"
            + "}\n"
            + "baseframe {\n"
            + "\t( 0 0 0 ) ( 0 0 0 )\n"
            + "\t( 1 0 0 ) ( 0 0 -0.70710678 )\n"
            + "\t( 1 0 0 ) ( 0 0 0 )\n"
            + "}\n"
            + "frame 0 {\n\t-0.70710678\n}\n"
            + "frame 1 {\n\t-1\n}\n";
}
