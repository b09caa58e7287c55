/*
 * Runs two WFS plug-ins through the host against services started once for the class, then reads
 * each written shapefile back with GeoTools and checks its features, geometry and .prj. Each test
 * first gets an emptied folder from freshDir, so files left by an earlier run cannot satisfy its
 * assertions. The third test covers the two failure paths, a malformed shape and a box that meets
 * no feature: each returns null and writes nothing.
 */
package hec.dgt.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import hec.dgt.plugins.hucs.HucToShpPlugin;
import hec.dgt.plugins.usdasoils.UsdaSoilsPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opengis.feature.simple.SimpleFeature;

import standin.Host;
import standin.Services;

public class WfsToShpPluginTest {

    /**
     * Passed as the shape's CRS; because download sends the box in the shape's own coordinates,
     * the BBOX in each request is in these degrees.
     */
    static final String WGS84 = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\",SPHEROID[\"WGS 84\",6378137,298.257223563]],"
            + "PRIMEM[\"Greenwich\",0],UNIT[\"degree\",0.0174532925199433]]";

    private final Host host = new Host(new PrintStream(new ByteArrayOutputStream()));

    @BeforeClass
    public static void startServices() throws Exception {
        Services.start();
    }

    private static File freshDir(String name) throws Exception {
        File dir = new File("target/wfs/" + name);
        FileUtils.deleteDirectory(dir);
        dir.mkdirs();
        return dir;
    }

    /** The features of a shapefile as read back, by the value of the key attribute. */
    public static Map<Object, SimpleFeature> readBack(File shp, String key) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("url", shp.toURI().toURL());
        DataStore store = DataStoreFinder.getDataStore(params);
        Map<Object, SimpleFeature> features = new HashMap<>();
        // A shapefile store holds a single type, so the first type name is taken; the filter f ->
        // true keeps every feature.
        SimpleFeatureIterator it = store.getFeatureSource(store.getTypeNames()[0]).getFeatures(f -> true).features();
        while (it.hasNext()) {
            SimpleFeature f = it.next();
            // Features with the same key value overwrite one another, so the map's size counts
            // distinct keys.
            features.put(f.getAttribute(key), f);
        }
        // The iterator is closed before the store is disposed, which releases the files so
        // freshDir can delete them on a later run.
        it.close();
        store.dispose();
        return features;
    }

    @Test
    public void soilsInsideTheShapesBoxAreWrittenAndReadBackTheSame() throws Exception {
        File dir = freshDir("soils");
        // The shape is a triangle, and download sends only its box, from -121.55 to -121.45 and
        // 38.42 to 38.48.
        List<File> files = host.download(new UsdaSoilsPlugin(),
                "POLYGON((-121.55 38.42, -121.45 38.42, -121.45 38.48, -121.55 38.42))", WGS84, dir);
        assertEquals(Arrays.asList(new File(dir, "soils.shp")), files);
        Map<Object, SimpleFeature> soils = readBack(new File(dir, "soils.shp"), "MUSYM");
        // The message shows the keys that were found if the count is wrong.
        assertEquals(soils.keySet().toString(), 2, soils.size());
        SimpleFeature capay = soils.get("CaA");
        assertEquals(459001, ((Number) capay.getAttribute("MUKEY")).intValue());
        assertEquals("Capay clay, 0 to 2 percent slopes", capay.getAttribute("MUNAME"));
        assertEquals(1804.25, ((Number) soils.get("SaB").getAttribute("MUAREAACRE")).doubleValue(), 1e-9);
        Geometry expected = new WKTReader().read("POLYGON((-121.6 38.4, -121.6 38.5, -121.5 38.5, -121.5 38.4, -121.6 38.4))");
        // equalsTopo compares the point sets, so a different start vertex or ring direction still
        // matches.
        assertTrue(expected.equalsTopo((Geometry) capay.getAttribute("the_geom")));
        // writeToShpFile writes the geometry's CRS, or the default WGS 84 lat/lon CRS when there
        // is none; either one starts with this text.
        assertTrue(new String(Files.readAllBytes(new File(dir, "soils.prj").toPath())).startsWith("GEOGCS[\"WGS 84\""));
    }

    @Test
    public void hucsInsideTheShapesBoxAreWritten() throws Exception {
        File dir = freshDir("hucs");
        List<File> files = host.download(new HucToShpPlugin(), "POLYGON((-121.5 38.6, -121.3 38.6, -121.3 38.7, -121.5 38.6))", WGS84, dir);
        assertEquals(Arrays.asList(new File(dir, "hucs.shp")), files);
        List<Object> names = new ArrayList<>(readBack(new File(dir, "hucs.shp"), "NAME").keySet());
        names.sort(null);
        assertEquals("[Lower American, Lower Sacramento]", names.toString());
    }

    @Test
    public void nothingIsWrittenForAMalformedShapeOrAnEmptyBox() throws Exception {
        File dir = freshDir("none");
        // The unclosed WKT makes WKTReader throw ParseException, which download logs before
        // returning null.
        assertNull(new UsdaSoilsPlugin().download(null, "POLYGON((-121.55 38.42", WGS84, dir));
        // The box from 0 to 1 meets no feature, so dataAccess returns without writing,
        // file.isFile() is false, and the result is null.
        assertNull(new HucToShpPlugin().download(null, "POLYGON((0 0, 1 0, 1 1, 0 0))", WGS84, dir));
        // An empty listing shows that neither failure left a .shp, .shx, .dbf or .prj behind.
        assertArrayEquals(new String[0], dir.list());
    }
}
