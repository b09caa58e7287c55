/*
 * Turns a bounding shape into one download task per elevation tile that covers it. download
 * reprojects the shape to WGS 84 geographic coordinates and opens a bundled tile index shapefile
 * for the chosen resolution. It then queries the index three times, for tiles inside the shape,
 * tiles touching it and tiles containing it, skipping repeated FILE_ID values. Each task gets its
 * own SimpleDgtProgressPublisher, and all of them feed one SummingProgressPublisher that averages
 * their percentages into the caller's publisher. No tile is fetched here; the caller runs the
 * returned tasks. Parse, projection and I/O errors go to the progress messages and the log, and
 * the tasks gathered so far are still returned.
 */
package hec.dgt.plugins.usgsdem;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import hec.dgt.api.ProgressPublisher;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.spatial.Contains;
import org.opengis.filter.spatial.Intersects;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

import rma.util.RMAIO;

public class UsgsDemAreaDownloader implements UsgsDemDownloader {
    /**
     * WKT for WGS 84 geographic coordinates in degrees; the bounding shape is transformed into
     * this system before the tile index is queried.
     */
    private static final String GEO_CRS =
                    "GEOGCS[\"WGS 84\",\n" +
                    "    DATUM[\"WGS_1984\",\n" +
                    "        SPHEROID[\"WGS 84\",6378137,298.257223563,\n" +
                    "            AUTHORITY[\"EPSG\",\"7030\"]],\n" +
                    "        AUTHORITY[\"EPSG\",\"6326\"]],\n" +
                    "    PRIMEM[\"Greenwich\",0,\n" +
                    "        AUTHORITY[\"EPSG\",\"8901\"]],\n" +
                    "    UNIT[\"degree\",0.01745329251994328,\n" +
                    "        AUTHORITY[\"EPSG\",\"9122\"]],\n" +
                    "    AUTHORITY[\"EPSG\",\"4326\"]]";        
    @Override
    public List<Callable<File>> download(ProgressPublisher progress, String boundingShape, String crsWKT,
            File destDirectory, UsgsDemOptions usgsDemOptions) throws IOException {
                // Falls back to default area options (one arc second, download only if missing)
                // when no options or no area options were passed.
                UsgsDemAreaOptions options = (usgsDemOptions != null && usgsDemOptions.getOptions(UsgsDemAreaOptions.class) != null) ?
                usgsDemOptions.getOptions(UsgsDemAreaOptions.class):
                new UsgsDemAreaOptions();
        List<Callable<File>> callables = new ArrayList<>();

        WKTReader reader = new WKTReader();
        try {
            Geometry read = reader.read(boundingShape);
            CoordinateReferenceSystem srcCrs = CRS.parseWKT(crsWKT);
            CoordinateReferenceSystem geoCrs = CRS.parseWKT(GEO_CRS);

            // Without the lenient flag, a missing datum shift throws a FactoryException, which is
            // reported below as an invalid coordinate reference system.
            MathTransform findMathTransform = CRS.findMathTransform(srcCrs, geoCrs);

            Geometry transform = JTS.transform(read, findMathTransform);

            // Declared outside the inner try so the finally block can dispose the store whatever
            // happens during the queries.
            DataStore ds = null;
            try {
                ds = loadGridShapefile(options.getResolution());
                FilterFactory2 ff = CommonFactoryFinder.getFilterFactory2();
                
                // Shape contains tile: picks tiles lying wholly inside the reprojected shape.
                Contains contains = ff.contains(
                            ff.literal(transform),
                            ff.property("the_geom"));
                
                // A shapefile store holds a single feature type, so the first type name is the
                // tile index.
                SimpleFeatureCollection features = ds.getFeatureSource(ds.getTypeNames()[0]).getFeatures(contains);
                SimpleFeatureIterator featureIterator = features.features();
                List<SimpleDgtProgressPublisher> publishers = new ArrayList<>();
                // The intersects pass also returns the tiles of both contains passes: each tile
                // gets one task.
                Set<Object> fileIds = new HashSet<>();
                SummingProgressPublisher spp = new SummingProgressPublisher(progress);
                while (featureIterator.hasNext()) {
                    SimpleFeature next = featureIterator.next();
                    Object attribute = next.getAttribute("FILE_ID");
                    // The set spans all three passes, so add returns false for an id already
                    // queued by an earlier pass and that tile is skipped.
                    if (!fileIds.add(attribute)) {
                        continue;
                    }
                    System.out.println("ATTRIB: " + (attribute != null ? attribute.toString() : "NULL"));

                    // One publisher per tile lets the summing publisher keep a separate percentage
                    // for each; it serves as a map key by identity, since it overrides neither
                    // equals nor hashCode.
                    SimpleDgtProgressPublisher simpleDgtProgressPublisher = new SimpleDgtProgressPublisher(spp);
                    publishers.add(simpleDgtProgressPublisher);
                    callables.add(new UsgsDemDownloadCallable(
                                    new UsgsDemDataService(attribute.toString(), simpleDgtProgressPublisher, destDirectory,
                                    options), destDirectory,
                                    options));
                }
                featureIterator.close();
                
                // Picks tiles that overlap or touch the shape, including those only partly covered
                // along its edge.
                Intersects intersects = ff.intersects(
                            ff.literal(transform),
                            ff.property("the_geom"));
                features = ds.getFeatureSource(ds.getTypeNames()[0]).getFeatures(intersects);

                featureIterator = features.features();
                while (featureIterator.hasNext()) {
                    SimpleFeature next = featureIterator.next();
                    Object attribute = next.getAttribute("FILE_ID");
                    if (!fileIds.add(attribute)) {
                        continue;
                    }
                    System.out.println("ATTRIB: " + (attribute != null ? attribute.toString() : "NULL"));

                    SimpleDgtProgressPublisher simpleDgtProgressPublisher = new SimpleDgtProgressPublisher(spp);
                    publishers.add(simpleDgtProgressPublisher);
                    callables.add(new UsgsDemDownloadCallable(
                                    new UsgsDemDataService(attribute.toString(), simpleDgtProgressPublisher, destDirectory,
                                    options), destDirectory,
                                    options));
                }
                featureIterator.close();
                
                // Arguments swapped: tile contains shape, which catches a shape lying wholly
                // inside one tile.
                contains = ff.contains(
                            ff.property("the_geom"),
                            ff.literal(transform));
                features = ds.getFeatureSource(ds.getTypeNames()[0]).getFeatures(contains);

                featureIterator = features.features();
                while (featureIterator.hasNext()) {
                    SimpleFeature next = featureIterator.next();
                    Object attribute = next.getAttribute("FILE_ID");
                    if (!fileIds.add(attribute)) {
                        continue;
                    }
                    System.out.println("ATTRIB: " + (attribute != null ? attribute.toString() : "NULL"));

                    SimpleDgtProgressPublisher simpleDgtProgressPublisher = new SimpleDgtProgressPublisher(spp);
                    publishers.add(simpleDgtProgressPublisher);
                    callables.add(new UsgsDemDownloadCallable(
                                    new UsgsDemDataService(attribute.toString(), simpleDgtProgressPublisher, destDirectory,
                                    options), destDirectory,
                                    options));
                }

                // Registers every tile at 0 only after all passes, so each later average divides
                // by the full tile count; this has to happen before the tasks run. With four tiles
                // registered and one reporting 100, the overall progress is 100 / 4 = 25.
                spp.addProgressPublisher(publishers);
                featureIterator.close();
            } finally {
                // Releases the shapefile store even when a query or task setup throws.
                if (ds != null) {
                    ds.dispose();
                }
            }
        } catch (ParseException ex) {
            // Errors are reported rather than thrown, so the caller receives the tasks created
            // before the failure, or an empty list if it happened before the first query.
            progress.addProgressMessage("Invalid bounding shape: " + boundingShape);
            Logger.getLogger(UsgsDemDataGatheringPlugin.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
        } catch (FactoryException ex) {
            progress.addProgressMessage("Invalid coordinate reference system: " + crsWKT);
            Logger.getLogger(UsgsDemDataGatheringPlugin.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
        } catch (MismatchedDimensionException | TransformException | IOException ex) {
            progress.addProgressMessage("An Exception Occurred: " + ex.getMessage());
            Logger.getLogger(UsgsDemDataGatheringPlugin.class.getName()).log(Level.SEVERE, null, ex);
        }

        return callables;
    }
    
    /**
     * Averages the progress of all tile downloads into one overall progress value.
     */
    private class SummingProgressPublisher {
        ProgressPublisher mPublisher = null;
        
        public SummingProgressPublisher(ProgressPublisher pp) {
            mPublisher = pp;
        }
        /**
         * Last percentage reported by each tile's publisher; the average in setProgress is taken
         * over all entries.
         */
        Map<SimpleDgtProgressPublisher, Integer> mProgressMap = new HashMap<>();
        public void addProgressPublisher(List<SimpleDgtProgressPublisher> publishers) {
            for (SimpleDgtProgressPublisher progressPublisher : publishers) {
                mProgressMap.put(progressPublisher, 0);
            }
        }
        int mProgress = 0; 
        /**
         * Stores the tile's new value, sums all non-null entries and integer-divides by the entry
         * count, so the result truncates: tiles at 100, 50 and 1 give 151 / 3 = 50. The map always
         * holds at least the caller's entry, so the divisor is never zero. A tile reporting before
         * registration grows the map, so the average then covers only the tiles seen so far.
         */
        public void setProgress(SimpleDgtProgressPublisher pp, int progress) {
            mProgressMap.put(pp, progress);
            Collection<Integer> values = mProgressMap.values();
            int sum = 0;
            for (Integer integer : values) {
                if (integer == null) continue;
                sum += integer;
            }
            sum /= values.size();
            mPublisher.setProgress(sum);
        }

        public void addProgressMessage(String message) {
            mPublisher.addProgressMessage(message);
        }
    }
    
    /**
     * Per-tile adapter handed to each UsgsDemDataService: progress goes to the shared summing
     * publisher keyed by this instance, and messages pass straight through.
     */
    private class SimpleDgtProgressPublisher implements UsgsDemDataService.ProgressPublisher {
        private final SummingProgressPublisher pp;

        public SimpleDgtProgressPublisher(SummingProgressPublisher pp) {
            this.pp = pp;
        }
        
        @Override
        public void setProgress(int progress) {
            pp.setProgress(this, progress);
        }
        
        @Override
        public void addProgressMessage(String message) {
            pp.addProgressMessage(message);
        }

        @Override
        public boolean isCanceled() {
            return Thread.currentThread().isInterrupted();
        }
    }

    /**
     * Loads a grid shapefile from Resources into a temporary folder for use.
     */
    private DataStore loadGridShapefile(UsgsDemResolution resolution) throws IOException {
        // A fixed usgsdem folder under the system temp directory; the trailing separator is needed
        // because file names are appended to this string below.
        String tempDir = new File(System.getProperty("java.io.tmpdir"), "usgsdem").getPath() + File.separator;
        File dir = new File(tempDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        File file = null;
        // Each resolution copies all six shapefile parts with the same base name side by side,
        // since the shapefile reader looks for the .dbf, .prj and .shx sidecars beside the .shp.
        if (resolution == UsgsDemResolution.ONE_ARC_SECOND) {
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_1arcsec_g.dbf", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_1arcsec_g.prj", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_1arcsec_g.sbn", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_1arcsec_g.sbx", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_1arcsec_g.shp", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_1arcsec_g.shx", tempDir);
            file = new File(tempDir + "ned_1arcsec_g.shp");
        } else if (resolution == UsgsDemResolution.TWO_ARC_SECOND) {
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_2arcsec_g.dbf", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_2arcsec_g.prj", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_2arcsec_g.sbn", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_2arcsec_g.sbx", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_2arcsec_g.shp", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_2arcsec_g.shx", tempDir);
            file = new File(tempDir + "ned_2arcsec_g.shp");
        } else if (resolution == UsgsDemResolution.ONE_THIRD_ARC_SECOND) {
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_13arcsec_g.dbf", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_13arcsec_g.prj", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_13arcsec_g.sbn", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_13arcsec_g.sbx", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_13arcsec_g.shp", tempDir);
            RMAIO.copyFileFromResourcesToDirectory("hec/dgt/plugins/usgsdem/ned_13arcsec_g.shx", tempDir);
            file = new File(tempDir + "ned_13arcsec_g.shp");
        }
        
        // A resolution matching none of the three branches ends here; download catches the
        // IOException and reports it as a progress message.
        if (file == null) {
            throw new IOException("Invalid resolution: " + resolution.toString() + ". Unable to load shapefile to find tiles for that resolution.");
        }
        
        Map map = new HashMap<>();
        try {
            // A url pointing at a .shp file lets DataStoreFinder pick the shapefile store.
            map.put("url", file.toURI().toURL());
            DataStore dataStore = DataStoreFinder.getDataStore(map);
            return dataStore;
        } catch (MalformedURLException ex) {
            Logger.getLogger(UsgsDemDataGatheringPlugin.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only on a malformed URL; the caller then receives null.
        return null;
    }
}
