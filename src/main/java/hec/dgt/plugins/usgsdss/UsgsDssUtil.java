package hec.dgt.plugins.usgsdss;

import com.vividsolutions.jts.geom.Geometry;

import hec.dgt.api.ProgressPublisher;

import java.io.File;

import org.geotools.data.ows.CRSEnvelope;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Finds the USGS stream gages in an area and writes their data into a DSS file.
 */
public final class UsgsDssUtil {

    public static final String[] STATE_CODES = {};

    private UsgsDssUtil() {
    }

    public static CRSEnvelope getEnvelop(Geometry geometry, CoordinateReferenceSystem srcCrs,
            CoordinateReferenceSystem geoCrs) throws FactoryException {
        throw new UnsupportedOperationException("USGS gage data: issue 7");
    }

    public static File download(ProgressPublisher progress, CRSEnvelope env, File dssFile, UsgsDssOptions options)
            throws Exception {
        throw new UnsupportedOperationException("USGS gage data: issue 7");
    }

    public static File writeTSVForState(String stateCode) throws Exception {
        throw new UnsupportedOperationException("USGS gage data: issue 7");
    }
}
