/*
 * Stand-in for the GeoTools WMS client (no registry serves GeoTools here): called members only.
 */
package org.geotools.data.ows;

import java.util.List;

public class OperationType {

    private final List<String> formats;

    public OperationType(List<String> formats) {
        this.formats = formats;
    }

    public List<String> getFormats() {
        return formats;
    }
}
