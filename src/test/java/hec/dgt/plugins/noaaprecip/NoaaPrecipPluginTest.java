package hec.dgt.plugins.noaaprecip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.junit.Test;
import org.opengis.feature.simple.SimpleFeature;

import rma.swing.RmaJCalendarField;
import standin.Host;
import standin.Services;

public class NoaaPrecipPluginTest {

    static final String WGS84 = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],"
            + "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";

    @Test
    public void stationsInTheBoxAreWrittenWithoutTheDroppedAttributes() throws Exception {
        Services.start();
        File dir = new File("target/noaa");
        FileUtils.deleteDirectory(dir);
        new Host(new PrintStream(new ByteArrayOutputStream())).download(new NoaaPrecipPlugin(),
                "POLYGON((-90 30, -80 30, -80 40, -90 30))", WGS84, dir);
        Map<String, Object> params = new HashMap<>();
        params.put("url", new File(dir, "noaapreci.shp").toURI().toURL());
        DataStore store = DataStoreFinder.getDataStore(params);
        SimpleFeatureIterator it = store.getFeatureSource(store.getTypeNames()[0]).getFeatures(f -> true).features();
        Map<Object, Object> hpcp = new HashMap<>();
        SimpleFeature station = null;
        while (it.hasNext()) {
            station = it.next();
            hpcp.put(station.getAttribute("STATION"), ((Number) station.getAttribute("HPCP")).doubleValue());
        }
        store.dispose();
        assertEquals("{COOP:401663=0.12, COOP:406750=0.4}", new java.util.TreeMap<>(hpcp).toString());
        List<String> names = new ArrayList<>();
        station.getFeatureType().getAttributeDescriptors().forEach(d -> names.add(d.getLocalName()));
        assertEquals("[the_geom, STATION, STATION_NA, ELEVATION, DATE, HPCP]", names.toString());
        assertTrue(new String(Files.readAllBytes(new File(dir, "noaapreci.prj").toPath())).startsWith("GEOGCS[\"WGS 84\""));
    }

    @Test
    public void okCopiesBothDatesIntoTheModelAndCancelLeavesThem() throws Exception {
        NoaaPrecipPlugin plugin = new NoaaPrecipPlugin();
        NoaaPrecipDialog dialog = open(() -> plugin.getActions()[0].actionPerformed(null));
        List<RmaJCalendarField> fields = fields(dialog);
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("2010-06-01");
            fields.get(1).setText("2010-06-30");
        });
        press(dialog, "OK");

        dialog = open(() -> plugin.getActions()[0].actionPerformed(null));
        List<RmaJCalendarField> shown = fields(dialog);
        assertEquals("2010-06-01", shown.get(0).getText());
        assertEquals("2010-06-30", shown.get(1).getText());
        SwingUtilities.invokeAndWait(() -> shown.get(0).setText("1999-01-01"));
        press(dialog, "Cancel");

        dialog = open(() -> plugin.getActions()[0].actionPerformed(null));
        assertEquals("2010-06-01", fields(dialog).get(0).getText());
        press(dialog, "Cancel");
    }

    @Test
    public void mainOpensTheDialogOnItsOwn() throws Exception {
        NoaaPrecipDialog dialog = open(() -> NoaaPrecipDialog.main(new String[0]));
        assertEquals(2, fields(dialog).size());
        press(dialog, "Cancel");
    }

    /** Runs the opener on its own thread and waits for the dialog it shows. */
    static NoaaPrecipDialog open(Runnable opener) throws Exception {
        new Thread(opener).start();
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof NoaaPrecipDialog && w.isShowing()) {
                    return (NoaaPrecipDialog) w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No dialog opened");
    }

    static List<RmaJCalendarField> fields(Container c) {
        List<RmaJCalendarField> list = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (child instanceof RmaJCalendarField) {
                list.add((RmaJCalendarField) child);
            } else if (child instanceof Container) {
                list.addAll(fields((Container) child));
            }
        }
        return list;
    }

    static void press(Container dialog, String name) throws Exception {
        AbstractButton button = find(dialog, name);
        assertNotNull(name, button);
        SwingUtilities.invokeAndWait(button::doClick);
        Thread.sleep(200);
    }

    private static AbstractButton find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && name.equals(child.getName())) {
                return (AbstractButton) child;
            } else if (child instanceof Container && find((Container) child, name) != null) {
                return find((Container) child, name);
            }
        }
        return null;
    }
}
