/*
 * Opens the aerial options dialog the way the host does, by running the plug-in's "Options" action
 * on a separate thread, because a modal dialog blocks the thread that shows it. open polls the
 * windows until the dialog is showing, and press closes it with a button, then joins that thread.
 * The dialog's private Swing fields are reached by reflection and are read or changed only inside
 * SwingUtilities.invokeAndWait on the EDT. PREFS is cleared before each test, so values saved
 * earlier cannot leak in; the tests check that OK saves the choices and reopening restores them,
 * that Cancel saves nothing, that the default style replaces a saved one, and that a dialog
 * without a model still closes on OK.
 */
package hec.dgt.plugins.aerial;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import standin.Dialogs;
import standin.Host;
import standin.Services;

/** The "Options" action, run as the host runs it, with the dialog driven on the EDT. */
public class AerialPhotosOptionsDialogTest {

    static final String PLUGIN = "hec.dgt.plugins.aerial.AerialPhotosPlugin";
    /**
     * AerialPhotosDownloadTest writes its options into this same node.
     */
    static final Preferences PREFS = Preferences.userRoot().node("hec/dgt/plugins/aerial/AerialPhotosOptions");

    /**
     * The thread that ran the most recent open; press waits for it to end.
     */
    private Thread action;

    @Before
    public void setUp() throws Exception {
        Services.start();
        PREFS.clear();
    }

    @Test
    public void chosenServerFillsListsOkSavesAndCancelSavesNothing() throws Exception {
        AerialPhotosOptionsDialog dialog = open();
        // This runs as its own invokeAndWait, which returns only after any events the selection
        // queued, so the lists read in the next block are already filled.
        onEdt(() -> combo(dialog, "_serversCombo").setSelectedIndex(1));
        onEdt(() -> {
            assertEquals(Arrays.asList("image/png", "image/jpeg"), items(combo(dialog, "_filetypesCombo")));
            assertEquals(Arrays.asList("NAIP Imagery - naip", "Land Cover - landcover"), items(combo(dialog, "_layersCombo")));
            assertEquals(Arrays.asList("", "color", "false_color"), items(combo(dialog, "_stylesCombo")));
            combo(dialog, "_filetypesCombo").setSelectedIndex(1);
            combo(dialog, "_layersCombo").setSelectedIndex(0);
            combo(dialog, "_stylesCombo").setSelectedIndex(2);
            field(dialog, "_widthTextField").setValue(800);
            field(dialog, "_heightTextField").setValue(600);
        });
        // press also waits for the action to return, so the saved preferences are complete before
        // they are read.
        press(dialog, "OK");
        // The server is saved by its index in the combo.
        assertEquals(1, PREFS.getInt("server", -1));
        assertEquals("image/jpeg", PREFS.get("format", null));
        assertEquals("NAIP Imagery - naip", PREFS.get("layer", null));
        assertEquals("false_color", PREFS.get("style", null));
        assertEquals(800, PREFS.getInt("width", 0));
        assertEquals(600, PREFS.getInt("height", 0));

        AerialPhotosOptionsDialog again = open();
        onEdt(() -> {
            // A seven-character slice of the server's label identifies server 1 without comparing
            // the whole label.
            assertEquals(Arrays.asList("imagery", "image/jpeg", "NAIP Imagery - naip", "false_color", 800, 600),
                    Arrays.asList(((String) combo(again, "_serversCombo").getSelectedItem()).substring(7, 14),
                            combo(again, "_filetypesCombo").getSelectedItem(), combo(again, "_layersCombo").getSelectedItem(),
                            combo(again, "_stylesCombo").getSelectedItem(),
                            field(again, "_widthTextField").getValue(), field(again, "_heightTextField").getValue()));
            // These changes are followed by Cancel, and the assertions after it show that none of
            // them reaches the preferences.
            combo(again, "_serversCombo").setSelectedIndex(0);
            combo(again, "_layersCombo").setSelectedIndex(2);
            field(again, "_widthTextField").setValue(100);
        });
        press(again, "Cancel");
        assertEquals(1, PREFS.getInt("server", -1));
        assertEquals("NAIP Imagery - naip", PREFS.get("layer", null));
        assertEquals(800, PREFS.getInt("width", 0));
    }

    /** The default style chosen after a named one is saved as the default (""). */
    @Test
    public void defaultStyleReplacesTheSavedOne() throws Exception {
        PREFS.putInt("server", 1);
        PREFS.put("layer", "NAIP Imagery - naip");
        PREFS.put("style", "false_color");
        // The cast picks the constructor that takes a view, since a bare null would match more
        // than one constructor; load then reads the node.
        AerialPhotosOptions options = new AerialPhotosOptions((AerialPhotosView) null);
        options.load();
        assertEquals("false_color", options.getSelectedStyle());
        // Index 0 is the empty default style, as the style list in the first test shows.
        options.setSelectedStyle(0);
        options.save();
        assertEquals("", PREFS.get("style", null));
    }

    /** A dialog built without a model, as its constructor allows, takes a width and closes on OK. */
    @Test
    public void dialogWithoutAModelClosesOnOk() throws Exception {
        AerialPhotosOptionsDialog dialog = Dialogs.open(AerialPhotosOptionsDialog.class,
                () -> new AerialPhotosOptionsDialog(null, true, null).setVisible(true));
        onEdt(() -> field(dialog, "_widthTextField").setValue(800));
        Dialogs.press(dialog, "OK");
        assertEquals(false, dialog.isShowing());
    }

    /** Runs the action on its own thread (the dialog is modal) and waits for the dialog. */
    private AerialPhotosOptionsDialog open() throws Exception {
        // setVisible on a modal dialog blocks until the dialog closes, so the action needs its own
        // thread.
        action = new Thread(() -> {
            try {
                new Host(new PrintStream(new ByteArrayOutputStream())).runAction(PLUGIN, "Options");
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        });
        action.start();
        // 200 tries 100 ms apart give the dialog about 20 seconds to appear.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof AerialPhotosOptionsDialog && window.isShowing()) {
                    return (AerialPhotosOptionsDialog) window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no options dialog");
    }

    private void press(AerialPhotosOptionsDialog dialog, String name) throws Exception {
        Dialogs.press(dialog, name);
        // Waits at most 10 seconds for the action to return after the dialog closes.
        action.join(10000);
        assertEquals(false, dialog.isShowing());
    }

    private static Object get(AerialPhotosOptionsDialog dialog, String name) {
        try {
            // The fields are private to the dialog, so they are looked up by name and made
            // accessible.
            java.lang.reflect.Field field = AerialPhotosOptionsDialog.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(dialog);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static JComboBox<?> combo(AerialPhotosOptionsDialog dialog, String name) {
        return (JComboBox<?>) get(dialog, name);
    }

    private static JFormattedTextField field(AerialPhotosOptionsDialog dialog, String name) {
        return (JFormattedTextField) get(dialog, name);
    }

    private static List<Object> items(JComboBox<?> combo) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            items.add(combo.getItemAt(i));
        }
        return items;
    }

    private static void onEdt(Runnable runnable) throws Exception {
        // invokeAndWait rethrows anything the runnable throws, wrapped in
        // InvocationTargetException, so a failed assertion on the EDT fails the test.
        SwingUtilities.invokeAndWait(runnable);
    }
}
