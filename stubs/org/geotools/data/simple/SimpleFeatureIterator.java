/*
 * Stand-in for the GeoTools feature collections (no registry serves GeoTools here): called members only.
 */
package org.geotools.data.simple;

import org.opengis.feature.simple.SimpleFeature;

public interface SimpleFeatureIterator {

    boolean hasNext();

    SimpleFeature next();

    void close();
}
