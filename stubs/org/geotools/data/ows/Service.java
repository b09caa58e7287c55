/*
 * Stand-in for the GeoTools WMS client (no registry serves GeoTools here): called members only.
 */
package org.geotools.data.ows;

public class Service {

    private final String title;

    public Service(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
