/*
 * Stand-in for the GeoTools WMS client (no registry serves GeoTools here): called members only.
 */
package org.geotools.data.wms.request;

import java.net.URL;
import java.util.Properties;

import org.geotools.data.ows.CRSEnvelope;
import org.geotools.data.ows.Layer;

public class GetMapRequest {

    public void addLayer(Layer layer, String style) {
        throw new UnsupportedOperationException("WMS client: issue 6");
    }

    public void setSRS(String srs) {
        throw new UnsupportedOperationException("WMS client: issue 6");
    }

    public void setBBox(CRSEnvelope box) {
        throw new UnsupportedOperationException("WMS client: issue 6");
    }

    public void setFormat(String format) {
        throw new UnsupportedOperationException("WMS client: issue 6");
    }

    public void setDimensions(int width, int height) {
        throw new UnsupportedOperationException("WMS client: issue 6");
    }

    public Properties getProperties() {
        throw new UnsupportedOperationException("WMS client: issue 6");
    }

    public URL getFinalURL() {
        throw new UnsupportedOperationException("WMS client: issue 6");
    }
}
