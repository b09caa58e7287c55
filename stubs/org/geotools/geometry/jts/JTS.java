/*
 * Stand-in for GeoTools' JTS utility: transforms every coordinate of a geometry.
 */
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateFilter;
import com.vividsolutions.jts.geom.Geometry;

import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public final class JTS {

    private JTS() {
    }

    public static Geometry transform(Geometry geometry, MathTransform transform)
            throws MismatchedDimensionException, TransformException {
        Geometry result = (Geometry) geometry.clone();
        TransformException[] failure = new TransformException[1];
        result.apply(new CoordinateFilter() {
            @Override
            public void filter(Coordinate c) {
                double[] pt = {c.x, c.y};
                try {
                    transform.transform(pt, 0, pt, 0, 1);
                } catch (TransformException ex) {
                    failure[0] = ex;
                }
                c.x = pt[0];
                c.y = pt[1];
            }
        });
        // A failing coordinate does not stop the walk: every coordinate is still visited and only
        // the last failure is thrown afterwards, where GeoTools stops at the first failure.
        if (failure[0] != null) {
            throw failure[0];
        }
        result.geometryChanged();
        return result;
    }
}
