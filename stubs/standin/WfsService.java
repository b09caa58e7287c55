/*
 * Stand-in for the WFS services of the soils, HUC and NOAA precipitation layers: answers a WFS
 * 1.0.0 GetFeature with the GML 2 features of stubs/data/wfs/<TYPENAME>.gml that meet the
 * request's box, given as BBOX=minX,minY,maxX,maxY or as the FILTER's BBOX Box coordinates. The
 * layers are in EPSG:4326 and no datum shift is done here, so a Box in another srsName is refused.
 */
package standin;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.geotools.xml.Parser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WfsService implements Services.Handler {

    private static final Pattern BOX = Pattern.compile("<coordinates>\\s*([^<]+?)\\s*</coordinates>");
    private static final Pattern SRS_NAME = Pattern.compile("<Box\\s+srsName='([^']*)'");

    @Override
    public Services.Response handle(Services.Request request) throws IOException {
        Map<String, String> query = request.query();
        if (!"GetFeature".equalsIgnoreCase(query.get("REQUEST"))) {
            return new Services.Response(400, "text/plain", "Only GetFeature is served here");
        }
        File data = new File(Services.DATA, "wfs/" + query.get("TYPENAME") + ".gml");
        if (!data.isFile()) {
            return new Services.Response(404, "text/plain", "No layer " + query.get("TYPENAME"));
        }
        Matcher srs = SRS_NAME.matcher(query.getOrDefault("FILTER", ""));
        if (srs.find() && !"EPSG:4326".equals(srs.group(1))) {
            return new Services.Response(400, "text/plain", "Box srsName " + srs.group(1) + " is not EPSG:4326");
        }
        // Only the first Box coordinates of the FILTER are read, and every other filter condition
        // and any MAXFEATURES parameter are ignored, unlike a WFS server, which applies the whole
        // filter and honors the feature limit.
        Geometry box = box(query);
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().parse(data);
            for (Element feature : Parser.featureMembers(doc.getDocumentElement())) {
                if (box != null && !meets(feature, box)) {
                    Node member = feature.getParentNode();
                    member.getParentNode().removeChild(member);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            return new Services.Response(200, "text/xml; subtype=gml/2.1.2", out.toByteArray());
        } catch (Exception ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /** The request's box, or null when it gives none. */
    private static Geometry box(Map<String, String> query) {
        String corners = null;
        if (query.containsKey("BBOX")) {
            String[] v = query.get("BBOX").split(",");
            corners = v[0] + "," + v[1] + " " + v[2] + "," + v[3];
        } else if (query.containsKey("FILTER")) {
            Matcher m = BOX.matcher(query.get("FILTER"));
            corners = m.find() ? m.group(1) : null;
        }
        if (corners == null) {
            return null;
        }
        String[] xy = corners.trim().split("[,\\s]+");
        Envelope envelope = new Envelope(Double.parseDouble(xy[0]), Double.parseDouble(xy[2]),
                Double.parseDouble(xy[1]), Double.parseDouble(xy[3]));
        return new GeometryFactory().toGeometry(envelope);
    }

    /** Whether any geometry of the feature meets the box. */
    private static boolean meets(Element feature, Geometry box) {
        for (Node n = feature.getFirstChild(); n != null; n = n.getNextSibling()) {
            Element geometry = n instanceof Element ? firstElement((Element) n) : null;
            Object value = geometry == null ? null : Parser.geometry(geometry);
            if (value instanceof Geometry && ((Geometry) value).intersects(box)) {
                return true;
            }
        }
        return false;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }
}
