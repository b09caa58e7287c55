/*
 * Stand-in for the GeoTools/GeoAPI filters (no registry serves them here): called members only;
 * spatial predicates are evaluated by JTS.
 */
package org.geotools.filter;

import com.vividsolutions.jts.geom.Geometry;

import java.util.function.BiPredicate;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.spatial.Contains;
import org.opengis.filter.spatial.Intersects;

public class FilterFactoryImpl implements FilterFactory2 {

    @Override
    public Contains contains(Expression geometry1, Expression geometry2) {
        return feature -> holds(Geometry::contains, geometry1, geometry2, feature);
    }

    @Override
    public Intersects intersects(Expression geometry1, Expression geometry2) {
        return feature -> holds(Geometry::intersects, geometry1, geometry2, feature);
    }

    /** Whether both expressions give geometries for the feature and the predicate holds for them. */
    private static boolean holds(BiPredicate<Geometry, Geometry> predicate, Expression geometry1, Expression geometry2,
            Object feature) {
        Object a = geometry1.evaluate(feature);
        Object b = geometry2.evaluate(feature);
        return a instanceof Geometry && b instanceof Geometry && predicate.test((Geometry) a, (Geometry) b);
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
