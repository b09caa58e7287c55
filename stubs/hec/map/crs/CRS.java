/*
 * Stand-in for the maker's CRS factory; WKT parsing is handed to Apache SIS.
 */
package hec.map.crs;

import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class CRS {

    private static final CRS DEFAULT = new CRS();

    public static CRS getDefault() {
        return DEFAULT;
    }

    public CoordinateReferenceSystem parseWkt(String wkt) throws FactoryException {
        return org.geotools.referencing.CRS.parseWKT(wkt);
    }
}
