/*
 * Stand-in for the GeoTools WMS client (no registry serves GeoTools here): called members only.
 */
package org.geotools.data.ows;

public class StyleImpl {

    private final String name;

    public StyleImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
