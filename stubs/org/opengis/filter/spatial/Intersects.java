/*
 * Stand-in for the GeoTools/GeoAPI filters (no registry serves them here): called members only;
 * spatial predicates are evaluated by JTS.
 */
package org.opengis.filter.spatial;

import org.opengis.filter.Filter;

/** Holds when the two geometries meet. */
public interface Intersects extends Filter {
}
