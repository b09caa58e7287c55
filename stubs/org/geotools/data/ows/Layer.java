/*
 * Stand-in for the GeoTools WMS client (no registry serves GeoTools here): called members only.
 */
package org.geotools.data.ows;

import java.util.List;

public class Layer {

    private final String name;
    private final String title;
    private final List<StyleImpl> styles;
    private final CRSEnvelope latLonBoundingBox;

    public Layer(String name, String title, List<StyleImpl> styles, CRSEnvelope latLonBoundingBox) {
        this.name = name;
        this.title = title;
        this.styles = styles;
        this.latLonBoundingBox = latLonBoundingBox;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public List<StyleImpl> getStyles() {
        return styles;
    }

    public CRSEnvelope getLatLonBoundingBox() {
        return latLonBoundingBox;
    }
}
