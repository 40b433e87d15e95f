package webstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jme.math.Vector3f;
import com.jme.util.geom.BufferUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import braroza.defs.Paks;
import braroza.defs.PakLoader;

public class MD5WebStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void collect(Container container, List components) {
        for (Component component : container.getComponents()) {
            components.add(component);
            if (component instanceof Container)
                collect((Container) component, components);
        }
    }

    private static Component find(List components, Class type, String text) {
        for (Object component : components)
            if (type.isInstance(component)
                    && (text == null || text.equals(((AbstractButton) component).getText())))
                return (Component) component;
        return null;
    }

    private static List items(JList list) {
        ListModel model = list.getModel();
        List items = new ArrayList();
        for (int i = 0; i < model.getSize(); i++)
            items.add(model.getElementAt(i));
        return items;
    }

    /**
     * How far the first vertex stands from its bind place, (1, 1, 0).
     */
    private float offBind(MD5WebStart app) {
        Vector3f vertex = BufferUtils.getVector3Array(app.instance.getMeshes()[0].getVertexBuffer(0))[0];
        return Math.abs(vertex.x - 1) + Math.abs(vertex.y - 1) + Math.abs(vertex.z);
    }

    @Test
    public void choosingAModelShowsItAndChoosingAnAnimationPlaysIt() throws Exception {
        File pak = Paks.write(folder.newFile("pak000.pk4"));
        final MD5WebStart app = new MD5WebStart(PakLoader.loadPak(new File[] { pak }));
        Thread loop = new Thread(app::start);
        loop.setDaemon(true);
        loop.start();
        Frame frame = Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().equals("Select model"))
                .findFirst().get();
        List components = new ArrayList();
        collect(frame, components);
        final JList models = (JList) find(components, JList.class, null);
        final JList animations = (JList) find(components.subList(components.indexOf(models) + 1,
                components.size()), JList.class, null);
        final AbstractButton chooseModel =
                (AbstractButton) find(components, AbstractButton.class, "Choose model");
        final AbstractButton chooseAnimation =
                (AbstractButton) find(components, AbstractButton.class, "Choose animation");
        try {
            assertEquals(Arrays.asList("archvile", "imp"), items(models));
            SwingUtilities.invokeAndWait(() -> chooseModel.doClick());
            assertEquals(null, app.instance);

            SwingUtilities.invokeAndWait(() -> {
                models.setSelectedValue("imp", false);
                chooseModel.doClick();
            });
            assertEquals(Arrays.asList("idle", "walk"), items(animations));
            for (int i = 0; i < 500 && app.instance == null; i++)
                Thread.sleep(10);
            assertEquals(0, offBind(app), 1e-4f);

            SwingUtilities.invokeAndWait(() -> {
                animations.setSelectedValue("walk", false);
                chooseAnimation.doClick();
            });
            boolean moved = false;
            for (int i = 0; i < 500 && !moved; i++) {
                Thread.sleep(10);
                moved = offBind(app) > 0.01f;
            }
            assertTrue(moved);
        } finally {
            loop.interrupt();
            frame.dispose();
        }
    }
}
