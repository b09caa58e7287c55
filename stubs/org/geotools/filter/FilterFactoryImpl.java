/*
 * Stand-in for the GeoTools/GeoAPI filters (no registry serves them here): called members only;
 * spatial predicates are evaluated by JTS.
 */
package org.geotools.filter;

import com.vividsolutions.jts.geom.Geometry;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.spatial.Contains;
import org.opengis.filter.spatial.Intersects;

public class FilterFactoryImpl implements FilterFactory2 {

    @Override
    public Contains contains(Expression geometry1, Expression geometry2) {
        return feature -> {
            Geometry a = geometry(geometry1, feature);
            Geometry b = geometry(geometry2, feature);
            return a != null && b != null && a.contains(b);
        };
    }

    @Override
    public Intersects intersects(Expression geometry1, Expression geometry2) {
        return feature -> {
            Geometry a = geometry(geometry1, feature);
            Geometry b = geometry(geometry2, feature);
            return a != null && b != null && a.intersects(b);
        };
    }

    private static Geometry geometry(Expression expression, Object feature) {
        Object value = expression.evaluate(feature);
        return value instanceof Geometry ? (Geometry) value : null;
    }

    @Override
    public Expression literal(Object value) {
        return feature -> value;
    }

    @Override
    public Expression property(String name) {
        return feature -> feature instanceof SimpleFeature ? ((SimpleFeature) feature).getAttribute(name) : null;
    }
}
