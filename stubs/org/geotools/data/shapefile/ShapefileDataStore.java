/*
 * Stand-in for the GeoTools data-store API (no registry serves GeoTools here): called members only.
 */
package org.geotools.data.shapefile;

import java.io.IOException;
import java.net.URL;

import org.geotools.data.DataStore;
import org.geotools.data.simple.SimpleFeatureSource;

/** Reads a shapefile (.shp, .dbf) as one feature type whose geometry attribute is "the_geom". */
public class ShapefileDataStore implements DataStore {

    public ShapefileDataStore(URL url) throws IOException {
        throw new UnsupportedOperationException("Shapefile reading: issue 3");
    }

    @Override
    public String[] getTypeNames() throws IOException {
        throw new UnsupportedOperationException("Shapefile reading: issue 3");
    }

    @Override
    public SimpleFeatureSource getFeatureSource(String typeName) throws IOException {
        throw new UnsupportedOperationException("Shapefile reading: issue 3");
    }

    @Override
    public void dispose() {
    }
}
