/*
 * Stand-in for GeoTools' CRS utility (GeoTools is served by no registry here); the work is
 * handed to Apache SIS.
 */
package org.geotools.referencing;

import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;

public final class CRS {

    private CRS() {
    }

    public static CoordinateReferenceSystem parseWKT(String wkt) throws FactoryException {
        if (wkt == null) {
            throw new FactoryException("No WKT given");
        }
        try {
            return org.apache.sis.referencing.CRS.fromWKT(wkt);
        } catch (org.opengis.util.FactoryException ex) {
            throw new FactoryException(ex.getMessage(), ex);
        }
    }

    /** "EPSG:4326" is latitude-first, as the EPSG database defines it. */
    public static CoordinateReferenceSystem decode(String code) throws FactoryException {
        try {
            // The GeoTools forceXY setting, which makes EPSG codes longitude-first, has no effect
            // here because Apache SIS does the lookup.
            return org.apache.sis.referencing.CRS.forCode(code);
        } catch (org.opengis.util.FactoryException ex) {
            throw new FactoryException(ex.getMessage(), ex);
        }
    }

    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target)
            throws FactoryException {
        try {
            return org.apache.sis.referencing.CRS.findOperation(source, target, null).getMathTransform();
        } catch (org.opengis.util.FactoryException ex) {
            throw new FactoryException(ex.getMessage(), ex);
        }
    }
}
