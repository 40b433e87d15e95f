/*
 * Writes a pak with Paks into a temporary folder and loads it through PakLoader. One test checks
 * the model names, mesh path and animations read back. The other checks the error raised for a
 * mesh the pak lacks.
 */
package braroza.defs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import model.SkeletalModel;
import model.animation.SkeletalAnimation;

public class PakLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTheModelDeclarationsOfThePaks() throws Exception {
        DefStore store = PakLoader.loadPak(new File[] { Paks.write(folder.newFile("pak000.pk4")) });
        // The entityDef in the .def is skipped, so only the three model declarations appear.
        assertEquals(new HashSet(Arrays.asList("imp", "archvile", "crate")),
                new HashSet(store.getModelDefNames()));

        ModelDef imp = store.getModelDef("imp");
        assertEquals("models/md5/Imp.md5mesh", imp.getModelName());
        assertEquals(new HashSet(Arrays.asList("walk", "idle")), new HashSet(imp.getAnimationNames()));
        // The declared path Imp.md5mesh finds the entry imp.md5mesh because open compares names
        // without regard to case.
        assertEquals(3, ((SkeletalModel) imp.getModel()).getSkeleton().getJointCount());
        assertEquals(2, ((SkeletalAnimation) imp.getAnimation("idle")).size());
        // run is not declared, so null is returned before any entry is opened.
        assertNull(imp.getAnimation("run"));
    }

    @Test
    public void aMeshNoPakHoldsIsAnErrorNamingIt() throws Exception {
        DefStore store = PakLoader.loadPak(new File[] { Paks.write(folder.newFile("pak000.pk4")) });
        try {
            store.getModelDef("archvile").getModel();
            fail();
        } catch (IOException e) {
            // The message carries the path as the declaration spells it.
            assertEquals("Not found in the chosen paks: models/md5/archvile.md5mesh", e.getMessage());
        }
    }
}
