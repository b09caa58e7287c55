/*
 * Stand-in for the GeoTools data-store API (no registry serves GeoTools here): called members only.
 */
package org.geotools.data;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.geotools.data.shapefile.ShapefileDataStore;

public final class DataStoreFinder {

    private DataStoreFinder() {
    }

    /** The shapefile store for a "url" naming a .shp file; null for anything else. */
    public static DataStore getDataStore(Map params) throws IOException {
        Object url = params.get("url");
        if (url instanceof URL && ((URL) url).getPath().toLowerCase().endsWith(".shp")) {
            return new ShapefileDataStore((URL) url);
        }
        return null;
    }
}
