package hec.dgt.plugins;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import hec.dgt.api.ProgressPublisher;
import hec.dgt.plugin.AbstractDataGatheringPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.geotools.data.shapefile.ShapefileWriter;
import org.geotools.feature.FeatureCollection;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.gml3.ApplicationSchemaConfiguration;
import org.geotools.referencing.CRS;
import org.geotools.xml.Parser;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.xml.sax.SAXException;

/**
 * Base of the plug-ins that fetch one WFS layer inside the bounding shape's box and save it as a
 * shapefile. The box is sent as it is given, in the shape's own coordinates.
 */
public abstract class WfsToShpPlugin extends AbstractDataGatheringPlugin {

    private static final Logger logger = Logger.getLogger(WfsToShpPlugin.class.getName());

    /**
     * WGS 84 geographic, longitude first: the coordinates the WFS layers are served in.
     */
    private static final String LAT_LON_CRS = "GEOGCS[\"WGS 84\",DATUM[\"WGS_1984\","
            + "SPHEROID[\"WGS 84\",6378137,298.257223563,AUTHORITY[\"EPSG\",\"7030\"]],AUTHORITY[\"EPSG\",\"6326\"]],"
            + "PRIMEM[\"Greenwich\",0,AUTHORITY[\"EPSG\",\"8901\"]],"
            + "UNIT[\"degree\",0.01745329251994328,AUTHORITY[\"EPSG\",\"9122\"]],AUTHORITY[\"EPSG\",\"4326\"]]";

    public abstract String getLayerName();

    public abstract String getLayerTitle();

    /** The layer's WFS GetCapabilities URL. */
    public abstract String getCapabilities();

    /**
     * Writes the layer inside the shape's box to "<layer title in lower case>.shp" in the folder.
     * Returns one task that hands back the shapefile written here, or null when a parse or download
     * failure was logged or no feature met the box.
     */
    @Override
    public List<Callable<File>> download(ProgressPublisher progress, String boundingShape, String crsWKT, File destDirectory) {
        try {
            CoordinateReferenceSystem crs = CRS.parseWKT(crsWKT);
            Geometry geometry = new WKTReader().read(boundingShape);
            ReferencedEnvelope bbox = new ReferencedEnvelope(geometry.getEnvelopeInternal(), crs);
            File file = new File(destDirectory, getLayerTitle().toLowerCase() + ".shp");
            dataAccess(getCapabilities(), getLayerName(), file, bbox, toBounds(bbox));
            if (file.isFile()) {
                return Collections.singletonList(() -> file);
            }
        } catch (FactoryException | NoSuchAuthorityCodeException | ParseException | IOException ex) {
            logger.log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /** "minX,minY,maxX,maxY" */
    private static String toBounds(Envelope envelope) {
        return envelope.getMinX() + "," + envelope.getMinY() + "," + envelope.getMaxX() + "," + envelope.getMaxY();
    }

    /**
     * Writes the layer's features inside the geometry's box to the output shapefile.
     */
    public void dataAccess(String capabilities, String typename, File outputFile, Geometry geometry) throws IOException {
        try {
            ReferencedEnvelope bbox = new ReferencedEnvelope(geometry.getEnvelopeInternal(), getDefaultLatLonCRS());
            dataAccess(capabilities, typename, outputFile, bbox, toBounds(bbox));
        } catch (FactoryException | NoSuchAuthorityCodeException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Asks the layer's WFS 1.0.0 GetFeature for the bounds as BBOX and writes the features as a
     * shapefile. The service endpoint is the capabilities URL up to its query at '?'. Nothing is
     * written when no feature meets the bounds.
     */
    public void dataAccess(String capabilities, String typename, File outputFile, ReferencedEnvelope bbox, String bounds)
            throws IOException, NoSuchAuthorityCodeException, FactoryException {
        int query = capabilities.indexOf('?');
        String endpoint = query >= 0 ? capabilities.substring(0, query) : capabilities;
        String request = endpoint + "?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetFeature&TYPENAME=" + typename + "&BBOX=" + bounds;
        String schema = endpoint + "?SERVICE=WFS&VERSION=1.0.0&REQUEST=DescribeFeatureType&TYPENAME=" + typename;
        logger.log(Level.FINE, "Downloading from: " + request);

        Object parsed;
        try (InputStream in = new URL(request).openStream()) {
            parsed = new Parser(new ApplicationSchemaConfiguration(typename, schema)).parse(in);
        } catch (SAXException | ParserConfigurationException ex) {
            throw new IOException("The answer to " + request + " is not GML: " + ex.getMessage(), ex);
        }
        Object features = parsed instanceof Map ? ((Map) parsed).get("featureMember") : null;
        if (!(features instanceof List)) {
            logger.log(Level.INFO, "No " + typename + " features inside " + bounds + "; nothing written.");
            return;
        }
        @SuppressWarnings("unchecked")
        List<SimpleFeature> list = (List<SimpleFeature>) features;
        writeToShpFile(typename, org.geotools.data.DataUtilities.collection(list), outputFile.toURI().toURL());
    }

    /**
     * Writes the collection as the shapefile at the URL (.shp, .shx, .dbf and .prj). The .prj
     * holds the geometry's CRS, or the default lat/lon CRS when it has none.
     */
    public void writeToShpFile(String typename, FeatureCollection<SimpleFeatureType, SimpleFeature> collection, URL url)
            throws IOException {
        List<SimpleFeature> features = new ArrayList<>();
        Iterator<SimpleFeature> iterator = collection.iterator();
        while (iterator.hasNext()) {
            features.add(iterator.next());
        }
        collection.close(iterator);
        SimpleFeatureType schema = collection.getSchema();
        if (schema == null) {
            logger.log(Level.INFO, "No " + typename + " features; nothing written.");
            return;
        }
        GeometryDescriptor geometry = schema.getGeometryDescriptor();
        CoordinateReferenceSystem crs = geometry != null && geometry.getCoordinateReferenceSystem() != null
                ? geometry.getCoordinateReferenceSystem() : getDefaultLatLonCRS();
        try {
            ShapefileWriter.write(new File(url.toURI()), schema, features, crs);
        } catch (URISyntaxException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /** WGS 84 geographic, longitude first. */
    public CoordinateReferenceSystem getDefaultLatLonCRS() {
        try {
            return CRS.parseWKT(LAT_LON_CRS);
        } catch (FactoryException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
