/*
 * Lets the user pick one or more pak files, loads them into a DefStore, and shows a Swing window
 * that lists the models whose mesh file ends in .md5mesh, plus the animations of the chosen model.
 * Button presses on the Swing thread only store the choice in an atomic reference. simpleUpdate on
 * the game thread takes each stored choice and builds the model instance, or fades its animation
 * controller to the chosen animation. An animation takes effect only once a model has been loaded.
 */
package webstart;

import com.jme.app.SimpleGame;
import com.jme.renderer.ColorRGBA;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import braroza.defs.DefStore;
import braroza.defs.ModelDef;
import braroza.defs.PakLoader;

import model.Model;
import model.ModelInstance;
import model.animation.Animation;
import model.animation.AnimationController;
import model.animation.AnimationUtils;

public class MD5WebStart extends SimpleGame
{
    /**
     * Set once by the constructor and read on both threads.
     */
    DefStore store;
    /**
     * Set by selectModel only after getModel succeeds, so a failed load leaves the previous
     * model's def, instance and animator in place.
     */
    ModelDef def;
    ModelInstance instance;
    AnimationController animator;
    /**
     * The chosen model and animation name: set on the Swing thread and taken on the game thread,
     * which alone uses def, instance and animator.
     */
    final AtomicReference newModel = new AtomicReference();
    final AtomicReference newAnimation = new AtomicReference();

    public static void main(String[] args) throws IOException
    {
        // The node remembers the last directory the chooser was in; get returns null on the first
        // run.
        Preferences prefs = Preferences.userNodeForPackage(MD5WebStart.class);
        String filename = prefs.get("pk4path", null);
        JFileChooser c = new JFileChooser();
        c.setMultiSelectionEnabled(true);
        if (filename != null)
        {
            File f = new File(filename);
            // A remembered path that is no longer a directory is ignored, and the chooser opens at
            // its default location.
            if (f.isDirectory()) c.setCurrentDirectory(f);
        }
        // Cancelling or closing the chooser ends main without creating the game.
        if (c.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;
        // The chooser's current directory is saved, not the selected files, so the next run opens
        // in the same folder.
        prefs.put("pk4path", c.getCurrentDirectory().getAbsolutePath());
        DefStore store = PakLoader.loadPak(c.getSelectedFiles());
        MD5WebStart app = new MD5WebStart(store);
        app.setDialogBehaviour(2);
        app.start();
    }

    /**
     * Defs whose model name is null or does not end in .md5mesh are left out. The result is
     * unsorted; addAll sorts it.
     */
    private List modelNames()
    {
        List names = new ArrayList();
        for (Iterator i = store.getModelDefNames().iterator(); i.hasNext();)
        {
            String name = (String) i.next();
            ModelDef def = store.getModelDef(name);
            String modelName = def.getModelName();
            if (modelName != null && modelName.endsWith(".md5mesh")) names.add(name);
        }
        return names;
    }

    /**
     * Builds and shows the selection window before start() is called, so the Swing lists are
     * usable while the game loop runs.
     */
    public MD5WebStart(DefStore aStore)
    {
        store = aStore;
        JFrame frame = new JFrame("Select model");
        frame.getContentPane().setLayout(new BorderLayout());
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        frame.getContentPane().add(split, BorderLayout.CENTER);
        DefaultListModel msModel = new DefaultListModel();
        addAll(msModel, modelNames());
        final DefaultListModel aModel = new DefaultListModel();
        JPanel ms = new JPanel(new BorderLayout());
        final JList msList = new JList(msModel);
        JButton msButton = new JButton("Choose model");
        msButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (msList.getSelectedValue() != null)
                {
                    ModelDef def = store.getModelDef(msList.getSelectedValue().toString());
                    newModel.set(def); // loaded later in simpleUpdate, on the game thread
                    // The animation list is refilled from the def right away, even though the
                    // model itself is loaded later on the game thread.
                    aModel.removeAllElements();
                    addAll(aModel, def.getAnimationNames());
                }
            }
        });
        ms.add(new JScrollPane(msList), BorderLayout.CENTER);
        ms.add(msButton, BorderLayout.SOUTH);
        JPanel a = new JPanel(new BorderLayout());
        final JList aList = new JList(aModel);
        JButton aButton = new JButton("Choose animation");
        aButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (aList.getSelectedValue() != null)
                {
                    newAnimation.set(aList.getSelectedValue().toString());
                }
            }
        });
        a.add(new JScrollPane(aList), BorderLayout.CENTER);
        a.add(aButton, BorderLayout.SOUTH);
        split.setLeftComponent(ms);
        split.setRightComponent(a);
        frame.pack();
        frame.setVisible(true);

    }

    /**
     * If getModel throws, the error is shown in a dialog and the scene and fields are left
     * unchanged.
     */
    void selectModel(ModelDef def)
    {
        try
        {
            Model model = def.getModel();
            this.def = def;
            instance = model.createInstance();
            animator = instance.addAnimationController();
            instance.setLocalScale(0.25f);
            // The bind animator is added first as the base the controller starts from.
            animator.addAnimator(animator.createBindAnimator());
            // Detaching everything keeps only one model in the scene at a time.
            rootNode.detachAllChildren();
            rootNode.attachChild(instance);
            // Needed after attaching so the new instance picks up the root's render states, such
            // as the light.
            rootNode.updateRenderState();
        } catch (IOException e)
        {
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }

    void selectAnimation(String name)
    {
        try
        {
            // An animation chosen before any model has loaded is dropped.
            if (def == null || animator == null) return;
            Animation animation = def.getAnimation(name);
            if (animation != null)
            {
                // Unknown names yield null and are ignored; otherwise the controller blends to the
                // new animator with a fade value of 0.33.
                animator.fadeToAnimator(AnimationUtils.createAnimator(animation), 0.33f);
            }

        } catch (IOException e)
        {
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }

    protected void simpleInitGame()
    {
        lightState.get(0).setAmbient(new ColorRGBA(2.5f, 2.5f, 2.5f, 1));
    }

    protected void simpleUpdate()
    {
        // Loading happens here so scene changes stay on the game thread. A model chosen with an
        // animation is loaded first, so the animation is looked up in it.
        ModelDef model = (ModelDef) newModel.getAndSet(null);
        if (model != null)
        {
            selectModel(model);
        }
        // getAndSet takes and clears the choice in one step, so each choice is applied once, and
        // if two choices come in between frames, only the later one is kept.
        String animation = (String) newAnimation.getAndSet(null);
        if (animation != null)
        {
            selectAnimation(animation);
        }
    }

    /**
     * Items are copied and sorted by natural order, so they must be mutually comparable, as the
     * names here are. Elements are appended, so callers clear the model first.
     */
    void addAll(final DefaultListModel model, Collection items)
    {
        List list = new ArrayList(items);
        Collections.sort(list);
        for (Iterator i = list.iterator(); i.hasNext();)
        {
            model.addElement(i.next());
        }
    }

}
