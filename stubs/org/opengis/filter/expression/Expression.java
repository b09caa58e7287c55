/*
 * Stand-in for the GeoTools/GeoAPI filters (no registry serves them here): called members only;
 * spatial predicates are evaluated by JTS.
 */
package org.opengis.filter.expression;

public interface Expression {

    Object evaluate(Object feature);
}
