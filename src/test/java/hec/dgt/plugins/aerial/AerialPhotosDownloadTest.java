/*
 * Runs the aerial-photo plug-in, loaded by class name through the host, with its options stored
 * directly in the Preferences node the dialog test uses, so no dialog is shown. setUp clears that
 * node before each test and saves server 1, JPEG, the false_color style and an 800 by 600 size.
 * Each test that needs a layer adds one itself. The tests check the image size and the .img
 * contents, that a service exception report fails the task with IOException, that a missing layer
 * throws IllegalArgumentException, and the axis order of the request box.
 */
package hec.dgt.plugins.aerial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.vividsolutions.jts.io.WKTReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.geotools.data.ows.CRSEnvelope;
import org.geotools.referencing.CRS;
import org.junit.Before;
import org.junit.Test;

import standin.Host;
import standin.Services;

public class AerialPhotosDownloadTest {

    static final String WGS84 = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],"
            + "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";
    /**
     * A triangle whose box runs from -122 to -121 and from 38 to 39.
     */
    static final String SHAPE = "POLYGON((-122 38, -121 38, -121 39, -122 38))";

    private final Preferences prefs = AerialPhotosOptionsDialogTest.PREFS;
    private final Host host = new Host(new PrintStream(new ByteArrayOutputStream()));
    private final File dir = new File("target/aerial");

    @Before
    public void setUp() throws Exception {
        Services.start();
        prefs.clear();
        prefs.putInt("server", 1);
        prefs.put("format", "image/jpeg");
        prefs.put("style", "false_color");
        prefs.putInt("width", 800);
        prefs.putInt("height", 600);
    }

    @Test
    public void savedOptionsGiveTheImageOfTheAskedSizeAndItsImgFile() throws Exception {
        prefs.put("layer", "NAIP Imagery - naip");
        List<File> files = host.download(Host.load(AerialPhotosOptionsDialogTest.PLUGIN), SHAPE, WGS84, dir);

        // The trailing numbers are the triangle's centroid: (-122 - 121 - 121) / 3 = -121.333...
        // and (38 + 38 + 39) / 3 = 38.333...
        String name = "aerial.imagery.statemaps.example.net.-121.33333333333333.38.333333333333336";
        File image = new File(dir, name + ".jpeg");
        assertEquals(Arrays.asList(new File(dir, name + ".img")), files);
        BufferedImage read = ImageIO.read(image);
        assertEquals(Arrays.asList(800, 600), Arrays.asList(read.getWidth(), read.getHeight()));
        // The .img holds two lines: the shape's box as minX,minY,maxX,maxY, and the canonical path
        // of the image.
        assertEquals(Arrays.asList("extent=-122.0,38.0,-121.0,39.0", "image=" + image.getCanonicalPath()),
                Files.readAllLines(files.get(0).toPath(), StandardCharsets.UTF_8));
    }

    /** A width of 0 gets the server's exception report, not an image: the task fails and writes no .img. */
    @Test
    public void serviceExceptionInsteadOfTheImageFailsTheTask() throws Exception {
        prefs.put("layer", "NAIP Imagery - naip");
        prefs.putInt("width", 0);
        // The folder is emptied first so that an .img left by the other test cannot fail this
        // one's check.
        FileUtils.deleteDirectory(dir);
        assertThrows(IOException.class, () -> host.download(Host.load(AerialPhotosOptionsDialogTest.PLUGIN), SHAPE, WGS84, dir));
        assertFalse(Arrays.stream(dir.list()).anyMatch(name -> name.endsWith(".img")));
    }

    @Test
    public void noLayerChosenThrows() {
        // setUp saves no layer, so this download runs without one.
        assertThrows(IllegalArgumentException.class,
                () -> host.download(Host.load(AerialPhotosOptionsDialogTest.PLUGIN), SHAPE, WGS84, dir));
    }

    /** The shape's longitude-first corners become x and y of the latitude-first EPSG:4326 box. */
    @Test
    public void requestBoxIsLongitudeLatitude() throws Exception {
        CRSEnvelope box = AerialPhotosOptions.buildCRSEnvelope(new WKTReader().read(SHAPE), CRS.parseWKT(WGS84));
        // The box prints its CRS code followed by minX, minY, maxX and maxY.
        assertEquals("EPSG:4326[-122.0,38.0,-121.0,39.0]", box.toString());
    }
}
