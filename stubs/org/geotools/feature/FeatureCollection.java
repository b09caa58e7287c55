/*
 * Stand-in for the GeoTools feature collections (no registry serves GeoTools here): called members only.
 */
package org.geotools.feature;

import java.util.Iterator;

public interface FeatureCollection<T, F> {

    T getSchema();

    boolean add(F feature);

    Iterator<F> iterator();

    void close(Iterator<F> iterator);

    int size();
}
