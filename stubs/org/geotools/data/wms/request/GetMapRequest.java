/*
 * Stand-in for the GeoTools WMS client (no registry serves GeoTools here): called members only.
 * A WMS 1.1.1 GetMap request: its parameters (getProperties) and the URL made of the server's
 * GetMap online resource and those parameters (getFinalURL).
 */
package org.geotools.data.wms.request;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.geotools.data.ows.CRSEnvelope;
import org.geotools.data.ows.Layer;

public class GetMapRequest {

    private static final String[] ORDER = {"SERVICE", "VERSION", "REQUEST", "LAYERS", "STYLES", "SRS", "BBOX",
        "FORMAT", "WIDTH", "HEIGHT"};

    private final URL onlineResource;
    private final Properties properties = new Properties();
    private final List<String> layers = new ArrayList<>();
    private final List<String> styles = new ArrayList<>();

    public GetMapRequest(URL onlineResource) {
        this.onlineResource = onlineResource;
        properties.setProperty("SERVICE", "WMS");
        // VERSION is fixed at 1.1.1 in this stub, whereas a GeoTools GetMap request carries the
        // version negotiated with the server.
        properties.setProperty("VERSION", "1.1.1");
        properties.setProperty("REQUEST", "GetMap");
    }

    /** A null or empty style asks for the layer's default style. */
    public void addLayer(Layer layer, String style) {
        layers.add(layer.getName());
        styles.add(style == null ? "" : style);
        properties.setProperty("LAYERS", String.join(",", layers));
        properties.setProperty("STYLES", String.join(",", styles));
    }

    public void setSRS(String srs) {
        properties.setProperty("SRS", srs);
    }

    public void setBBox(CRSEnvelope box) {
        properties.setProperty("BBOX", box.getMinX() + "," + box.getMinY() + "," + box.getMaxX() + "," + box.getMaxY());
    }

    public void setFormat(String format) {
        properties.setProperty("FORMAT", format);
    }

    public void setDimensions(int width, int height) {
        properties.setProperty("WIDTH", String.valueOf(width));
        properties.setProperty("HEIGHT", String.valueOf(height));
    }

    public Properties getProperties() {
        return properties;
    }

    public URL getFinalURL() {
        StringBuilder url = new StringBuilder(onlineResource.toString());
        char last = url.charAt(url.length() - 1);
        if (url.indexOf("?") < 0) {
            url.append('?');
        } else if (last != '?' && last != '&') {
            url.append('&');
        }
        String separator = "";
        for (String name : ORDER) {
            String value = properties.getProperty(name);
            if (value != null) {
                url.append(separator).append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
                separator = "&";
            }
        }
        try {
            return new URL(url.toString());
        } catch (MalformedURLException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
