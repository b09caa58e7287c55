/*
 * Runs the plug-in's download through Host against one fixed polygon, saving first the options
 * each case needs, then reads the written DSS file back as text and checks its pathnames, header
 * lines, value times and which gages appear. The download helper ties the cases together: it
 * starts Services, saves options through UsgsDssOptionsDialogTest.saved, deletes the earlier
 * output and returns the text of the first file the host hands back. The remaining cases drive the
 * Open Dss File action through the lastUsedDssFile preference and check the per-state gage lists
 * that getStationsForStates leaves in the working directory.
 */
package hec.dgt.plugins.usgsdss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.junit.Test;

import standin.Host;
import standin.Services;

public class UsgsDssDownloadTest {

    /** Around Freeport and Fair Oaks; Michigan Bar lies east of it and Vernalis south. */
    static final String SHAPE = "POLYGON((622000 4251000, 661000 4251000, 661000 4285000, 622000 4285000, 622000 4251000))";
    /**
     * The polygon's coordinates are metres in this projection: eastings 622000 to 661000 and
     * northings 4251000 to 4285000 make a box 39 km wide and 34 km tall.
     */
    static final String UTM_10N = "PROJCS[\"WGS 84 / UTM zone 10N\",GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\","
            + "SPHEROID[\"WGS 84\",6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]],"
            + "PROJECTION[\"Transverse_Mercator\"],PARAMETER[\"latitude_of_origin\",0],PARAMETER[\"central_meridian\",-123],"
            + "PARAMETER[\"scale_factor\",0.9996],PARAMETER[\"false_easting\",500000],PARAMETER[\"false_northing\",0],"
            + "UNIT[\"metre\",1]]";

    /**
     * Relative to the working directory; every download case writes saved.dss here.
     */
    private final File dir = new File("target/usgsdss");

    /**
     * Saves the options, runs one download and returns the output file as a string; the timeZone
     * argument is the saved option code (1, 2 or 3 in these cases).
     */
    private String download(String type, String start, String end, int timeZone) throws Exception {
        Services.start();
        UsgsDssOptionsDialogTest.saved(type, start, end, timeZone);
        // Host output goes to a discarded buffer, so progress text does not clutter the run.
        Host host = new Host(new PrintStream(new ByteArrayOutputStream()));
        // DssFile.open reads the records already in a file and merges new values into them, so an
        // earlier case's output is removed first to keep its records out of these assertions.
        new File(dir, "saved.dss").delete();
        List<File> files = host.download(new UsgsDssPlugin(), SHAPE, UTM_10N, dir);
        // The saved filename is the relative "saved.dss", yet the host is expected to place it
        // inside dir.
        assertEquals(new File(dir, "saved.dss").getAbsoluteFile(), files.get(0).getAbsoluteFile());
        // DssFile writes each record as a plain text block, so the whole file is read as one UTF-8
        // string and searched for exact blocks.
        return new String(Files.readAllBytes(files.get(0).toPath()), "UTF-8");
    }

    @Test
    public void downloadWritesTheGagesInsideTheShapeWithinTheSavedDates() throws Exception {
        // Time zone code 1 is expected to label the daily record UTC.
        String dss = download("Daily", "2020-01-10", "2020-01-12", 1);
        // The three saved days, 10 to 12 January, give three values stamped 08:00 on the 11th,
        // 12th and 13th; the checks below rule out a value stamped 08:00 on the 10th and any on
        // the 14th.
        assertTrue(dss, dss.contains("/USGS/11447650/FLOW//1DAY/USGS/\nunits=CFS\ntype=PER-AVER\ntimeZone=UTC\n"
                + "2020-01-11 08:00\t24140.0\n2020-01-12 08:00\t23730.0\n2020-01-13 08:00\t23090.0\n\n"));
        assertTrue(dss, dss.contains("/USGS/11447650/STAGE//1DAY/USGS/"));
        assertTrue(dss, dss.contains("/USGS/11446500/FLOW//1DAY/USGS/"));
        // None of these three gages may appear, since only gages inside SHAPE are to be
        // downloaded.
        assertFalse(dss, dss.contains("11335000") || dss.contains("11303500") || dss.contains("01646500"));
        assertFalse(dss, dss.contains("2020-01-10 08:00") || dss.contains("2020-01-14"));
        // userNodeForPackage gives one node for the whole package, the same node the Open Dss File
        // case below writes to.
        assertEquals(new File(dir, "saved.dss").getAbsolutePath(),
                Preferences.userNodeForPackage(UsgsDssCallable.class).get("lastUsedDssFile", null));
    }

    @Test
    public void instantaneousTimesFollowTheTimeZoneOptionAcrossTheChangeToDaylightTime() throws Exception {
        // 03:00 PDT on 2020-03-08 is 02:00 PST.
        String lst = download("Instantaneous (15-min, hourly)", "2020-03-08", "2020-03-08", 2);
        // Under code 2 the header's timeZone is empty and the times run on standard time with no
        // jump.
        assertTrue(lst, lst.contains("/USGS/11447650/FLOW//15MIN/USGS/\nunits=CFS\ntype=INST-VAL\ntimeZone=\n"));
        assertTrue(lst, lst.contains("2020-03-08 01:45\t17490.0\n2020-03-08 02:00\t17320.0\n"));
        assertFalse(lst, lst.contains("2020-03-07"));
        // Code 3 labels the record America/Los_Angeles, so the clock jumps from 01:45 straight to
        // 03:00 on the same 15-minute step.
        String local = download("Instantaneous (15-min, hourly)", "2020-03-08", "2020-03-08", 3);
        assertTrue(local, local.contains("timeZone=America/Los_Angeles\n"));
        assertTrue(local, local.contains("2020-03-08 01:45\t17490.0\n2020-03-08 03:00\t17320.0\n"));
    }

    @Test
    public void annualPeaksAreTheWholeRecordWhateverDatesAnotherTypeSaved() throws Exception {
        // The saved dates hold no peak; the card shows none of them.
        String dss = download("Annual Peak Data", "2005-06-01", "2005-06-01", 1);
        // The time zone code is 1 here, which gave UTC for daily data, yet the peak header's
        // timeZone is empty and each peak is stamped 00:00.
        assertTrue(dss, dss.contains("/USGS/11447650/FLOW-PEAK//IR-CENTURY/USGS/\nunits=CFS\ntype=INST-VAL\ntimeZone=\n"
                + "1986-02-19 00:00\t112000.0\n1997-01-02 00:00\t118000.0\n2006-04-06 00:00\t96800.0\n"
                + "2017-02-10 00:00\t101000.0\n2019-02-28 00:00\t89000.0\n\n"));
        // Only the first peak of this gage is checked; its 1862 date shows the saved 2005 dates
        // limit nothing.
        assertTrue(dss, dss.contains("/USGS/11446500/FLOW-PEAK//IR-CENTURY/USGS/\nunits=CFS\ntype=INST-VAL\ntimeZone=\n"
                + "1862-01-01 00:00\t318000.0\n"));
    }

    @Test
    public void openDssFileHandsTheRecordedFileToTheDesktopAndWithoutOneDoesNothing() throws Exception {
        // Without a desktop the case is skipped rather than failed.
        assumeTrue(Desktop.isDesktopSupported());
        List<LogRecord> logged = new ArrayList<>();
        // Collects every record the plug-in's logger publishes, so a failure inside the action can
        // be checked even though the action itself throws nothing.
        Handler handler = new Handler() {
            public void publish(LogRecord r) {
                logged.add(r);
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger.getLogger(UsgsDssPlugin.class.getName()).addHandler(handler);
        Preferences prefs = Preferences.userNodeForPackage(UsgsDssCallable.class);
        File dss = new File(dir, "open.dss").getAbsoluteFile();
        dir.mkdirs();
        // An empty file is enough: it only has to exist for the action to try to open it.
        Files.write(dss.toPath(), new byte[0]);
        try {
            prefs.put("lastUsedDssFile", dss.getPath());
            // Index 1 is the Open Dss File action, the second one HostListingTest expects the
            // plug-in to list.
            new UsgsDssPlugin().getActions()[1].actionPerformed(new ActionEvent(this, 0, "Open Dss File"));
            // No application here opens .dss files: Desktop.open reports the path it was given.
            assertEquals(1, logged.size());
            assertTrue(logged.get(0).getThrown().getMessage(), logged.get(0).getThrown().getMessage().endsWith(dss.getPath()));
            // The third frame of the logged exception must be Desktop.open, showing the failure
            // came from inside that call.
            assertTrue(logged.get(0).getThrown().getStackTrace()[2].toString().startsWith("java.desktop/java.awt.Desktop.open"));

            logged.clear();
            // With no preference set, and then with one naming a file that does not exist, the
            // action must log nothing.
            prefs.remove("lastUsedDssFile");
            new UsgsDssPlugin().getActions()[1].actionPerformed(new ActionEvent(this, 0, "Open Dss File"));
            prefs.put("lastUsedDssFile", new File(dir, "gone.dss").getAbsolutePath());
            new UsgsDssPlugin().getActions()[1].actionPerformed(new ActionEvent(this, 0, "Open Dss File"));
            assertEquals(0, logged.size());
        } finally {
            // Removed in finally so a failed assertion does not leave the handler collecting
            // records for later cases.
            Logger.getLogger(UsgsDssPlugin.class.getName()).removeHandler(handler);
        }
    }

    @Test
    public void getStationsForStatesLeavesOneGageListPerState() throws Exception {
        Services.start();
        try {
            // Writes one <state>.tsv for each state code into the working directory, not into dir.
            UsgsDssPlugin.getStationsForStates();
            for (String state : UsgsDssUtil.STATE_CODES) {
                assertTrue(state, new File(state + ".tsv").isFile());
            }
            // A header line plus one tab-separated gage row for AZ.
            assertEquals(List.of("site_no\tstation_nm\tdec_lat_va\tdec_long_va",
                    "09380000\tCOLORADO RIVER AT LEES FERRY, AZ\t36.8647\t-111.5878"), Files.readAllLines(new File("AZ.tsv").toPath()));
            // Five lines for CA are the header and four gages; one line for NY is the header
            // alone, so a state with no gages still gets a file.
            assertEquals(5, Files.readAllLines(new File("CA.tsv").toPath()).size());
            assertEquals(1, Files.readAllLines(new File("NY.tsv").toPath()).size());
        } finally {
            // Deleted in finally because the files land in the working directory, where later runs
            // would find them.
            for (String state : UsgsDssUtil.STATE_CODES) {
                new File(state + ".tsv").delete();
            }
        }
    }
}
