/*
 * Stand-in for the GeoTools/GeoAPI filters (no registry serves them here): called members only;
 * spatial predicates are evaluated by JTS.
 */
package org.opengis.filter;

import org.opengis.filter.expression.Expression;
import org.opengis.filter.spatial.Contains;
import org.opengis.filter.spatial.Intersects;

public interface FilterFactory2 {

    Contains contains(Expression geometry1, Expression geometry2);

    Intersects intersects(Expression geometry1, Expression geometry2);

    Expression literal(Object value);

    Expression property(String name);
}
