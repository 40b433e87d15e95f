/*
 * Drives the MD5 viewer's Swing selection window against a pak written into a temporary folder.
 * Each test starts the viewer loop on a daemon thread and finds the model and animation lists and
 * their buttons by walking the window's components. It clicks through them on the event thread,
 * then polls the shown instance until its first vertex is at its bind place or has moved away from
 * it.
 */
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

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import braroza.defs.Paks;
import braroza.defs.PakLoader;

public class MD5WebStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Walks depth-first, adding each component before its own children, so the list order follows
     * the layout.
     */
    private static void collect(Container container, List components) {
        for (Component component : container.getComponents()) {
            components.add(component);
            if (component instanceof Container)
                collect((Container) component, components);
        }
    }

    /**
     * Returns the first component of the given type. A null text accepts any such component;
     * otherwise the button label must match, and the cast runs only when a text is given.
     */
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
        // Adds the absolute differences on each axis, which is zero only at the bind place.
        return Math.abs(vertex.x - 1) + Math.abs(vertex.y - 1) + Math.abs(vertex.z);
    }

    private MD5WebStart app;
    private Thread loop;
    private Frame frame;
    private JList models, animations;
    private AbstractButton chooseModel, chooseAnimation;

    @Before
    public void start() throws Exception {
        File pak = Paks.write(folder.newFile("pak000.pk4"));
        app = new MD5WebStart(PakLoader.loadPak(new File[] { pak }));
        // A daemon thread, so a loop still running after the test cannot keep the JVM alive.
        loop = new Thread(app::start);
        loop.setDaemon(true);
        loop.start();
        // The selection window is found by its title among the displayable frames.
        frame = Arrays.stream(Frame.getFrames())
                .filter(f -> f.isDisplayable() && f.getTitle().equals("Select model")).findFirst().get();
        List components = new ArrayList();
        collect(frame, components);
        models = (JList) find(components, JList.class, null);
        // The animation list is the first list after the model list in walk order.
        animations = (JList) find(components.subList(components.indexOf(models) + 1,
                components.size()), JList.class, null);
        chooseModel = (AbstractButton) find(components, AbstractButton.class, "Choose model");
        chooseAnimation = (AbstractButton) find(components, AbstractButton.class, "Choose animation");
    }

    @After
    public void stop() {
        // Interrupts the loop thread and closes the window, so the next test finds only its own
        // window.
        loop.interrupt();
        frame.dispose();
    }

    private boolean moves() throws Exception {
        // Polls up to 500 times 10 ms apart, about five seconds, for an instance whose first
        // vertex has left its bind place by more than 0.01.
        for (int i = 0; i < 500; i++) {
            Thread.sleep(10);
            if (app.instance != null && offBind(app) > 0.01f)
                return true;
        }
        return false;
    }

    @Test
    public void choosingAModelShowsItAndChoosingAnAnimationPlaysIt() throws Exception {
        // The written pak supplies these two model names, in this order.
        assertEquals(Arrays.asList("archvile", "imp"), items(models));
        // With nothing selected, choosing a model shows none.
        SwingUtilities.invokeAndWait(() -> chooseModel.doClick());
        assertEquals(null, app.instance);

        SwingUtilities.invokeAndWait(() -> {
            models.setSelectedValue("imp", false);
            chooseModel.doClick();
        });
        // Choosing imp fills the animation list with that model's animations.
        assertEquals(Arrays.asList("idle", "walk"), items(animations));
        // The instance appears later, so the test waits for it; before any animation plays, it
        // stands at its bind place.
        for (int i = 0; i < 500 && app.instance == null; i++)
            Thread.sleep(10);
        assertEquals(0, offBind(app), 1e-4f);

        SwingUtilities.invokeAndWait(() -> {
            animations.setSelectedValue("walk", false);
            chooseAnimation.doClick();
        });
        assertTrue(moves());
    }

    @Test
    public void anAnimationChosenBeforeItsModelLoadsPlaysOnIt() throws Exception {
        // All four clicks run in one event-thread task with no wait for the model instance between
        // them, so walk is chosen before the test has seen the model loaded. doClick(0) keeps each
        // press from holding for the default time.
        SwingUtilities.invokeAndWait(() -> {
            models.setSelectedValue("imp", false);
            chooseModel.doClick(0);
            animations.setSelectedValue("walk", false);
            chooseAnimation.doClick(0);
        });
        assertTrue(moves());
    }
}
