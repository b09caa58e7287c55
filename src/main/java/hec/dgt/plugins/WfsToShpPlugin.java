package hec.dgt.plugins;

import com.vividsolutions.jts.geom.Geometry;

import hec.dgt.api.ProgressPublisher;
import hec.dgt.plugin.AbstractDataGatheringPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.geotools.feature.FeatureCollection;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Base of the plug-ins that fetch one WFS layer inside the bounding shape and save it as a
 * shapefile.
 */
public abstract class WfsToShpPlugin extends AbstractDataGatheringPlugin {

    public abstract String getLayerName();

    public abstract String getLayerTitle();

    /** The layer's WFS GetCapabilities URL. */
    public abstract String getCapabilities();

    @Override
    public List<Callable<File>> download(ProgressPublisher progress, String boundingShape, String crsWKT, File destDirectory) {
        throw new UnsupportedOperationException("WFS download: issue 4");
    }

    public void dataAccess(String capabilities, String typename, File outputFile, Geometry geometry) throws IOException {
        throw new UnsupportedOperationException("WFS download: issue 4");
    }

    public void dataAccess(String capabilities, String typename, File outputFile, ReferencedEnvelope bbox, String bounds)
            throws IOException, NoSuchAuthorityCodeException, FactoryException {
        throw new UnsupportedOperationException("WFS download: issue 4");
    }

    public void writeToShpFile(String typename, FeatureCollection<SimpleFeatureType, SimpleFeature> collection, URL url)
            throws IOException {
        throw new UnsupportedOperationException("Shapefile writing: issue 4");
    }

    public CoordinateReferenceSystem getDefaultLatLonCRS() {
        throw new UnsupportedOperationException("WFS download: issue 4");
    }
}
