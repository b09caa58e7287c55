/*
 * Stand-in for the GeoTools WMS client (no registry serves GeoTools here): called members only.
 * An operation from the capabilities: its formats and its HTTP GET online resource.
 */
package org.geotools.data.ows;

import java.net.URL;
import java.util.List;

public class OperationType {

    private final List<String> formats;
    private final URL get;

    public OperationType(List<String> formats, URL get) {
        this.formats = formats;
        this.get = get;
    }

    public List<String> getFormats() {
        return formats;
    }

    public URL getGet() {
        return get;
    }
}
