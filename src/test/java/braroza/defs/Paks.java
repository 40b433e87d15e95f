package braroza.defs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dortezo.md5.MD5Samples;

/**
 * Writes .pk4 paks for the tests.
 */
public class Paks {

    /**
     * A .def declaring "imp" (a mesh and the anims "walk" and "idle"), "archvile" (whose mesh no
     * pak holds), "crate" (not an .md5mesh) and an entityDef, with the imp's files beside it.
     */
    public static final String DEF = "/* monsters */\n"
            + "entityDef monster_imp {\n"
            + "\t\"model\" \"imp\"\n"
            + "\t\"editor_usage\" \"a model { not this one }\"\n"
            + "}\n"
            + "model imp {\n"
            + "\tmesh models/md5/Imp.md5mesh // the imp\n"
            + "\tchannel torso ( *Waist )\n"
            + "\tanim walk models/md5/walk.md5anim {\n"
            + "\t\tframe 1 sound_body snd_footstep\n"
            + "\t}\n"
            + "\tanim idle \"models/md5/idle.md5anim\"\n"
            + "}\n"
            + "model archvile {\n"
            + "\tmesh models/md5/archvile.md5mesh\n"
            + "}\n"
            + "model crate {\n"
            + "\tmesh models/crate.lwo\n"
            + "}\n";

    public static File write(File file) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        String[] entries = { "def/monsters.def", DEF, "models/md5/imp.md5mesh", MD5Samples.MESH,
                "models/md5/walk.md5anim", MD5Samples.ANIM, "models/md5/idle.md5anim", MD5Samples.ANIM };
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.write(entries[i + 1].getBytes());
        }
        zip.close();
        return file;
    }
}
