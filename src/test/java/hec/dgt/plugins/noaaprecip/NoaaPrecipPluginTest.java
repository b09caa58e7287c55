/*
 * Tests the NOAA precipitation plugin. A download through Host from the running services writes a
 * shapefile, which WfsToShpPluginTest.readBack reads back keyed by STATION. An answer that is not
 * GML makes downloadFeatures throw IOException. The date dialog is checked on OK, Cancel and main.
 * The helpers wait for a NoaaPrecipDialog through Dialogs.open, read its RmaJCalendarField fields,
 * and check after each press that the dialog is no longer displayable. One plugin instance opens
 * the dialog three times, so the test sees which dates carry from one opening to the next.
 */
package hec.dgt.plugins.noaaprecip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.opengis.feature.simple.SimpleFeature;

import hec.dgt.plugins.WfsToShpPluginTest;
import rma.swing.RmaJCalendarField;
import standin.Dialogs;
import standin.Host;
import standin.Services;

public class NoaaPrecipPluginTest {

    /**
     * WKT for geographic WGS 84, matching the polygon given in degrees.
     */
    static final String WGS84 = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],"
            + "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";

    @Test
    public void stationsInTheBoxAreWrittenWithoutTheDroppedAttributes() throws Exception {
        Services.start();
        File dir = new File("target/noaa");
        FileUtils.deleteDirectory(dir);
        // A triangle spanning longitudes -90 to -80 and latitudes 30 to 40.
        List<File> files = new Host(new PrintStream(new ByteArrayOutputStream())).download(new NoaaPrecipPlugin(),
                "POLYGON((-90 30, -80 30, -80 40, -90 30))", WGS84, dir);
        // Only the .shp path is returned, although a .prj is written beside it.
        assertEquals(Arrays.asList(new File(dir, "noaapreci.shp")), files);
        Map<Object, SimpleFeature> stations = WfsToShpPluginTest.readBack(new File(dir, "noaapreci.shp"), "STATION");
        // A TreeMap sorts the station ids, so the string form has a fixed order.
        Map<Object, Object> hpcp = new java.util.TreeMap<>();
        // HPCP is compared as a double whatever numeric type the shapefile gives back.
        stations.forEach((id, feature) -> hpcp.put(id, ((Number) feature.getAttribute("HPCP")).doubleValue()));
        assertEquals("{COOP:401663=0.12, COOP:406750=0.4}", hpcp.toString());
        // Any one feature is enough, since all of them share the feature type.
        SimpleFeature station = stations.values().iterator().next();
        List<String> names = new ArrayList<>();
        station.getFeatureType().getAttributeDescriptors().forEach(d -> names.add(d.getLocalName()));
        // The geometry comes first, then exactly these five attributes, with no others.
        assertEquals("[the_geom, STATION, STATION_NA, ELEVATION, DATE, HPCP]", names.toString());
        assertTrue(new String(Files.readAllBytes(new File(dir, "noaapreci.prj").toPath())).startsWith("GEOGCS[\"WGS 84\""));
    }

    @Test
    public void anAnswerThatIsNotGmlFailsTheDownload() {
        // An HTML error text instead of GML must make downloadFeatures throw rather than write the
        // shapefile.
        assertThrows(IOException.class, () -> new NoaaPrecipPlugin().downloadFeatures(NoaaPrecipPlugin.LAYER_NAME,
                new File("target/noaa/error.shp"), new ByteArrayInputStream("<html>Service unavailable".getBytes())));
    }

    @Test
    public void okCopiesBothDatesIntoTheModelAndCancelLeavesThem() throws Exception {
        NoaaPrecipPlugin plugin = new NoaaPrecipPlugin();
        NoaaPrecipDialog dialog = open(() -> plugin.getActions()[0].actionPerformed(null));
        List<RmaJCalendarField> fields = fields(dialog);
        // The fields are changed on the event thread before OK is pressed.
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("2010-06-01");
            fields.get(1).setText("2010-06-30");
        });
        press(dialog, "OK");

        // Reopening must show the dates that OK stored.
        dialog = open(() -> plugin.getActions()[0].actionPerformed(null));
        List<RmaJCalendarField> shown = fields(dialog);
        assertEquals("2010-06-01", shown.get(0).getText());
        assertEquals("2010-06-30", shown.get(1).getText());
        // This change is made and then dropped by Cancel.
        SwingUtilities.invokeAndWait(() -> shown.get(0).setText("1999-01-01"));
        press(dialog, "Cancel");

        dialog = open(() -> plugin.getActions()[0].actionPerformed(null));
        // The date cancelled above did not replace the one stored by OK.
        assertEquals("2010-06-01", fields(dialog).get(0).getText());
        press(dialog, "Cancel");
    }

    @Test
    public void mainOpensTheDialogOnItsOwn() throws Exception {
        NoaaPrecipDialog dialog = open(() -> NoaaPrecipDialog.main(new String[0]));
        // Opened by main, the dialog still has its two date fields.
        assertEquals(2, fields(dialog).size());
        press(dialog, "Cancel");
    }

    private static NoaaPrecipDialog open(Runnable opener) throws Exception {
        return Dialogs.open(NoaaPrecipDialog.class, opener);
    }

    private static List<RmaJCalendarField> fields(NoaaPrecipDialog dialog) {
        return Dialogs.find(dialog, RmaJCalendarField.class);
    }

    private static void press(NoaaPrecipDialog dialog, String button) throws Exception {
        Dialogs.press(dialog, button);
        // A pressed button must both close and dispose the dialog.
        assertFalse(dialog.isDisplayable());
    }
}
