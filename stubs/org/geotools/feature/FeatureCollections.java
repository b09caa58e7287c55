/*
 * Stand-in for the GeoTools feature collections (no registry serves GeoTools here): called members only.
 */
package org.geotools.feature;

import java.util.ArrayList;

import org.geotools.data.simple.ListFeatureCollection;
import org.geotools.data.simple.SimpleFeatureCollection;

public final class FeatureCollections {

    private FeatureCollections() {
    }

    public static SimpleFeatureCollection newCollection() {
        return new ListFeatureCollection(null, new ArrayList<>());
    }
}
