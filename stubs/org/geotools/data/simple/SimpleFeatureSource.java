/*
 * Stand-in for the GeoTools data-store API (no registry serves GeoTools here): called members only.
 */
package org.geotools.data.simple;

import java.io.IOException;

import org.opengis.filter.Filter;

public interface SimpleFeatureSource {

    SimpleFeatureCollection getFeatures(Filter filter) throws IOException;
}
