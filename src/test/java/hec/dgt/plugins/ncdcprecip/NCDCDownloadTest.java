/*
 * Runs the NCDC precipitation plugin end to end through Host, loading it by class name, against
 * services started once per class. It checks the station data files left behind, the station list
 * update and the messages shown. Before each test, saveOptions stores a fresh set from options(),
 * and after each test clear removes the preference node, so no test sees another's settings.
 * download records the text of every JOptionPane that appears, closes it with OK, and returns the
 * target folder's files sorted by name.
 */
package hec.dgt.plugins.ncdcprecip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Dialogs;
import standin.Host;
import standin.Services;

public class NCDCDownloadTest {

    /** Holds only Tahoe City, which the shipped list lacks and the served, newer list has. */
    private static final String TAHOE = "-120.5,39,-120,39.5";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A thread-safe list, so the handler passed to Dialogs.run can add to it from whatever thread
     * it runs on.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void services() throws IOException {
        Services.start();
    }

    /** Fresh options with an email and the dates 12/01/1978 to 12/02/1978, not saved yet. */
    static NCDCDownloadOptions options() throws Exception {
        // Clears first so load starts from defaults rather than from an earlier test's values.
        clear();
        NCDCDownloadOptions options = new NCDCDownloadOptions().load();
        options.setEmail("me@agency.gov");
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy");
        options.setDateOption(new NCDCDateRange(day.parse("12/01/1978"), day.parse("12/02/1978")));
        return options;
    }

    @Before
    public void saveOptions() throws Exception {
        options().save();
    }

    @After
    public void removeOptions() throws Exception {
        clear();
    }

    static void clear() throws Exception {
        // removeNode drops the plugin's node and every key under it in this package's user
        // preferences.
        Preferences.userNodeForPackage(NCDCDownloadOptions.class).node("NCDCPrecipPlugin").removeNode();
    }

    /** Downloads through the host, noting and closing each message shown; gives the folder's files. */
    private File[] download(String bounds, File dir) throws Exception {
        String wgs84 = read(new File("stubs/wgs84.prj"));
        Dialogs.run(() -> new Host(new PrintStream(new ByteArrayOutputStream())).download(
                Host.load(NCDCPrecipPlugin.class.getName()), bounds, wgs84, dir), dialog -> {
            // The message text comes from the first JOptionPane inside the dialog, and it is cast
            // to String.
            messages.add((String) Dialogs.find(dialog, JOptionPane.class).get(0).getMessage());
            Dialogs.press(dialog, "OK");
        });
        File[] files = dir.listFiles();
        // listFiles gives no set order, so the files are sorted to keep index 0 and 1 stable.
        Arrays.sort(files);
        return files;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void twoStationsInTheBoundsLeaveTheirDataFiles() throws Exception {
        // This box holds two stations, 047630 and 049200. Each file is named 3260_, then a number,
        // then the station id.
        File[] files = download("-122,38.5,-121.4,38.8", folder.getRoot());
        // The recorded messages serve as the failure text, so a shown message explains a wrong
        // count.
        assertEquals(messages.toString(), 2, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("3260_\\d+_047630\\.txt"));
        assertTrue(files[1].getName(), files[1].getName().matches("3260_\\d+_049200\\.txt"));
        // Station 049200's file holds the header and three readings over the two requested days.
        assertEquals("COOPID,DATE,TIME,PRECIP\n049200,19781201,1015,0.19\n049200,19781201,1130,0.08\n"
                + "049200,19781202,1345,0.15\n", read(files[1]));
    }

    @Test
    public void updatedStationListLandsIsRecordedAndUsed() throws Exception {
        NCDCDownloadOptions options = new NCDCDownloadOptions().load();
        // With the update on, the download fetches the station list before picking stations.
        options.setUpdateStationList(true);
        options.save();
        File first = folder.newFolder("first");
        File[] files = download(TAHOE, first);
        File list = new File(first, "updatedStationList.txt");
        // The fetched list is stored in the target folder byte for byte as served.
        assertEquals(read(new File("stubs/data/ncdc/3260stn.txt")), read(list));
        assertTrue(files[0].getName(), files[0].getName().endsWith("_048758.txt"));
        NCDCDownloadOptions saved = new NCDCDownloadOptions().load();
        // The saved options point at the stored list by its canonical path.
        assertEquals(list.getCanonicalPath(), saved.getOverrideStationLocation());
        // The ETag saved now differs from the default one in the resources, so the served list's
        // tag was recorded.
        assertNotEquals(NCDCI18n.getI18n("NCDCPrecipPlugin.Station.ETag").getText(), saved.getStationETag());

        // The recorded ETag names the served list: nothing newer comes, the recorded list is used.
        File second = folder.newFolder("second");
        files = download(TAHOE, second);
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().endsWith("_048758.txt"));
        // Neither download showed any message.
        assertEquals(Collections.emptyList(), messages);
    }

    @Test
    public void emptyShapeShowsNoBoxAndBoundsWithoutStationShowNoStations() throws Exception {
        assertEquals(0, download("", folder.newFolder("empty")).length);
        // An empty shape shows the NoBox text.
        assertEquals(NCDCI18n.getI18n("NCDCPrecipPlugin.NoBox").getText(), messages.get(0));
        messages.clear();
        // This box holds no station, and exactly one message, NoStations, is shown.
        assertEquals(0, download("-100,30,-99,31", folder.newFolder("none")).length);
        assertEquals(Arrays.asList(NCDCI18n.getI18n("NCDCPrecipPlugin.NoStations").getText()), messages);
    }

    @Test
    public void orderTheServiceCannotFillLeavesNoFiles() throws Exception {
        // Elko is in the list but has no 15-minute data: the service answers with a NOTICE! page.
        assertEquals(0, download("-116,40.5,-115.5,41", folder.getRoot()).length);
        // The failed order shows no message to the user.
        assertEquals(Collections.emptyList(), messages);
    }
}
