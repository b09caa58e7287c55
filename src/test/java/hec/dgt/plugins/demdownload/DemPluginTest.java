/*
 * Drives the DEM download plugin through a Host whose printout goes to a discarded buffer,
 * checking the options dialog, a chunked download from the services started by Services.start, and
 * the paths for invalid options, empty bounds, failed validation and a failed chunk. The plugin
 * reads its options through DemOptions load, so each test first stores its own set with
 * saveOptions. Calls that open a modal window run as a FutureTask on their own thread. The test
 * thread then finds the window with waitFor, presses a button through Dialogs and collects the
 * result with a timeout.
 */
package hec.dgt.plugins.demdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import standin.Dialogs;
import standin.Host;
import standin.Services;

public class DemPluginTest {

    /**
     * runAction and the options lookups name the plugin by this fully qualified class name.
     */
    private static final String PLUGIN = DemPlugin.class.getName();
    /**
     * The printout goes to an in-memory buffer that no test reads, so only return values and
     * windows are checked.
     */
    private final Host host = new Host(new PrintStream(new ByteArrayOutputStream()));

    /**
     * Stores a complete option set with an empty source. The cast picks the DemView constructor
     * overload for the null argument. The plugin's later load sees exactly these values whatever
     * an earlier test saved.
     */
    private static void saveOptions(String result, String meta, String comp, String size) {
        DemOptions options = new DemOptions((DemView) null);
        options.setSource("");
        options.setResult(result);
        options.setMeta(meta);
        options.setComp(comp);
        options.setSize(size);
        options.save();
    }

    /**
     * Starts the call on a new thread and returns at once, so the caller can operate a modal
     * dialog that the call opens. get on the task waits for the result and wraps any exception the
     * call throws in an ExecutionException.
     */
    private static <T> FutureTask<T> inBackground(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        return task;
    }

    /** Waits for a showing window that is or holds a component of the type. */
    private static <T extends Component> T waitFor(Class<T> type) throws InterruptedException {
        // Polls at most 100 times with 100 ms pauses, about ten seconds, before failing the test.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && type.isInstance(window)) {
                    return type.cast(window);
                }
                // Hidden windows are not searched, so a dialog left from an earlier pass of the
                // test is never returned.
                List<T> found = window.isShowing() ? Dialogs.find(window, type) : List.of();
                if (!found.isEmpty()) {
                    return found.get(0);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed");
    }

    /**
     * Joins the items, each followed by "|", or by "*|" when it is the selected one. For items A
     * and B with B selected it gives "A|B*|". An empty combo gives "", as the source combo does
     * here.
     */
    private static String items(JComboBox<?> combo) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < combo.getItemCount(); i++) {
            text.append(combo.getItemAt(i)).append(i == combo.getSelectedIndex() ? "*|" : "|");
        }
        return text.toString();
    }

    @Test
    public void optionsDialogShowsSavedOptionsOkSavesCancelDoesNot() throws Exception {
        // The saved codes 05, H, T and 50 must come back as the selected items in the dialog.
        saveOptions("05", "H", "T", "50");
        // Both buttons go through the same steps, and the original set is saved again at the end
        // of each pass so the Cancel pass starts from the same state.
        for (String button : Arrays.asList("OK", "Cancel")) {
            FutureTask<Boolean> action = inBackground(() -> host.runAction(PLUGIN, "Options"));
            DemDataDialog dialog = waitFor(DemDataDialog.class);
            // Even indices hold labels, and odd indices 1 to 9 hold the five combos.
            Component[] parts = dialog.getContentPane().getComponents();
            // Labels and combos alternate: source, result, meta, compression, size.
            assertEquals("", items((JComboBox<?>) parts[1]));
            assertEquals("01 - ArcGrid|02 - GeoTiff|05 - GridFloat*|15 - BIL|", items((JComboBox<?>) parts[3]));
            assertEquals("X - XML|H - HTML*|T - TXT|S - SGML|F - FAQ|", items((JComboBox<?>) parts[5]));
            assertEquals("Z - ZIP|T - TGZ*|", items((JComboBox<?>) parts[7]));
            assertEquals("15|25|50*|75|100|250|", items((JComboBox<?>) parts[9]));
            // The user picks BIL and 250; OK saves them with the rest as loaded, Cancel keeps the saved ones.
            EventQueue.invokeAndWait(() -> {
                ((JComboBox<?>) parts[3]).setSelectedIndex(3);
                ((JComboBox<?>) parts[9]).setSelectedIndex(5);
            });
            // Either button must end the action with true within ten seconds.
            Dialogs.press(dialog, button);
            assertTrue(action.get(10, TimeUnit.SECONDS));
            DemOptions saved = new DemOptions((DemView) null);
            saved.load();
            // Under OK, index 3 of the result combo, "15 - BIL", is saved as code 15, and index 5
            // of the size combo is saved as 250.
            assertEquals("OK".equals(button) ? "15 H T 250" : "05 H T 50",
                    saved.getResult() + " " + saved.getMeta() + " " + saved.getComp() + " " + saved.getSize());
            // Restores the saved set, so the Cancel pass expects 05 and 50 again.
            saveOptions("05", "H", "T", "50");
        }
    }

    /** The isSourceValid fault held every download at the options dialog (this test then times out). */
    @Test(timeout = 90000)
    public void downloadFetchesEachChunkIntoTheFolder() throws Exception {
        Services.start();
        // A size of 15 caps each chunk, which is why the half-degree box splits in two.
        saveOptions("05", "X", "Z", "15");
        File dir = new File("target/dem");
        // Empties the folder so the listing check sees only this run's files.
        FileUtils.deleteDirectory(dir);
        // Half a square degree of 1 arc-second cells is about 25 MB: two chunks of at most 15 MB.
        List<File> files = host.download(new DemPlugin(), "-122,38,-121,38.5", FileUtils.readFileToString(new File("stubs/wgs84.prj"), "UTF-8"), dir);
        // The chunks come back in order as absolute paths.
        assertEquals(Arrays.asList(new File(dir, "dem_0.zip").getAbsoluteFile(), new File(dir, "dem_1.zip").getAbsoluteFile()), files);
        String[] names = dir.list();
        // File.list gives no set order, so the names are sorted before comparing.
        Arrays.sort(names);
        assertEquals("[dem_0.zip, dem_1.zip]", Arrays.toString(names));
        for (int i = 0; i < 2; i++) {
            try (ZipFile zip = new ZipFile(new File(dir, names[i]))) {
                // The first entry of each zip echoes the request. Its layers line joins the codes
                // 05, X and Z. The box is split at longitude -121.5: chunk 0 spans -122 to -121.5
                // and chunk 1 spans -121.5 to -121, both from 38 to 38.5.
                String text = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), StandardCharsets.UTF_8);
                assertEquals("layers 05XZ\nleft " + (i == 0 ? "-122" : "-121.5") + "\nbottom 38\nright " + (i == 0 ? "-121.5" : "-121") + "\ntop 38.5\n", text);
            }
        }
    }

    @Test(timeout = 60000)
    public void invalidOptionsOpenTheDialogAndEmptyBoundsShowTheNoBoxMessage() throws Exception {
        // Q is not among the compression items Z and T, so the download opens the options dialog,
        // and Cancel there ends it with no files.
        saveOptions("05", "X", "Q", "15");
        File dir = new File("target/dem-none");
        FileUtils.deleteDirectory(dir);
        FutureTask<List<File>> download = inBackground(() -> host.download(new DemPlugin(), "-122,38,-121,38.5", null, dir));
        Dialogs.press(waitFor(DemDataDialog.class), "Cancel");
        assertEquals(0, download.get(10, TimeUnit.SECONDS).size());
        // File.list returns null for a missing folder, so this check also requires that the
        // download created the folder.
        assertEquals(0, dir.list().length);

        // An empty bounds string must bring up the no-box message instead of the dialog.
        download = inBackground(() -> host.download(new DemPlugin(), "", null, dir));
        JOptionPane message = waitFor(JOptionPane.class);
        assertEquals("You have not defined a bounding box around the data you wish to download!", message.getMessage());
        Dialogs.press(message, "OK");
        assertEquals(0, download.get(10, TimeUnit.SECONDS).size());
        assertEquals(0, dir.list().length);
    }

    @Test(timeout = 60000)
    public void failedValidationGivesNoTasks() throws Exception {
        // Validation is answered by the running service, so the services must be started.
        Services.start();
        saveOptions("05", "X", "Z", "15");
        // The service answers a SOAP fault for a bound that is no number.
        assertEquals(0, host.download(new DemPlugin(), "-122,38,-121,north", null, new File("target/dem-fault")).size());
    }

    /** The stand-in has no download DEM0: its transfer and its completion fail. */
    @Test(timeout = 90000)
    public void failedChunkLeavesNoFileAndIsNoSuccess() throws Exception {
        Services.start();
        File dir = new File("target/dem-failed");
        // Leaves a file from an earlier run at chunk 0's name, which getDataWhenReady must delete
        // when that chunk fails.
        File earlier = new File(dir, "dem_0.zip");
        FileUtils.writeStringToFile(earlier, "an earlier run's chunk", "UTF-8");
        // getStatus is overridden to report 400 without asking the service.
        DemDownloadObject ready = new DemDownloadObject(null, "DEM0") {
            @Override
            public int getStatus() {
                return 400;
            }
        };
        // The list is wrapped in a mutable ArrayList for the method, which must answer false for
        // the failed chunk.
        assertFalse(new DemPlugin().getDataWhenReady(new ArrayList<>(List.of(ready)), dir.getPath()));
        assertFalse(earlier.exists());
    }
}
