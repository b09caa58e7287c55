/*
 * Stand-in for the GeoTools GML parser (no registry serves GeoTools here): called members only.
 * It resolves no remote schema: it reads the GML 2 features of a WFS answer and returns a HashMap
 * whose "featureMember" entry is the List of SimpleFeatures (absent when there is none). Each
 * attribute is bound to Integer, Double or String as all of its values allow, to Object when it
 * never holds text, to the JTS geometry class when it holds GML geometry, and to a JTS Envelope
 * for a gml:Box.
 */
package org.geotools.xml;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Parser {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private final Configuration configuration;

    public Parser(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * The configuration's namespace and schema location are not used in this stub, whereas
     * GeoTools parses the document against the configured schema.
     */
    public Object parse(InputStream in) throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Element root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
        List<Element> members = featureMembers(root);
        Map<String, Object> result = new HashMap<>();
        if (!members.isEmpty()) {
            result.put("featureMember", features(members));
        }
        return result;
    }

    /** The feature element inside each gml:featureMember. */
    public static List<Element> featureMembers(Element root) {
        List<Element> features = new ArrayList<>();
        for (Element member : children(root)) {
            if ("featureMember".equals(member.getLocalName())) {
                features.addAll(children(member));
            }
        }
        return features;
    }

    private static List<SimpleFeature> features(List<Element> elements) {
        // First pass: every feature's values by attribute, in document order.
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Class<?>> bindings = new LinkedHashMap<>();
        for (Element element : elements) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (Element property : children(element)) {
                String name = property.getLocalName();
                List<Element> inner = children(property);
                Object value = inner.isEmpty() ? property.getTextContent().trim() : geometry(inner.get(0));
                row.put(name, value);
                bindings.put(name, widen(bindings.get(name), value));
            }
            rows.add(row);
        }
        SimpleFeatureTypeBuilder typeBuilder = new SimpleFeatureTypeBuilder();
        typeBuilder.setName(elements.get(0).getLocalName());
        // Bindings are guessed from the values seen, where GeoTools would take them from the
        // application schema: "7" and "2.5" in one attribute give Double, "7" and "x" give String,
        // and an attribute that only ever holds empty text gives Object.
        bindings.forEach((name, binding) -> typeBuilder.add(name, binding == null ? Object.class : binding));
        SimpleFeatureType type = typeBuilder.buildFeatureType();

        List<SimpleFeature> features = new ArrayList<>();
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
        for (int i = 0; i < rows.size(); i++) {
            for (Map.Entry<String, Object> value : rows.get(i).entrySet()) {
                builder.set(value.getKey(), convert(value.getValue(), bindings.get(value.getKey())));
            }
            String fid = elements.get(i).getAttribute("fid");
            features.add(builder.buildFeature(fid.isEmpty() ? null : fid));
        }
        return features;
    }

    /** The narrowest binding that holds both what was seen before and this value. */
    private static Class<?> widen(Class<?> seen, Object value) {
        if (!(value instanceof String)) {
            return seen == null || seen == value.getClass() ? value.getClass() : Geometry.class;
        }
        String text = (String) value;
        if (text.isEmpty()) {
            return seen;
        }
        Class<?> own = isInteger(text) ? Integer.class : isDouble(text) ? Double.class : String.class;
        if (seen == null || seen == own) {
            return own;
        }
        boolean numbers = (seen == Integer.class || seen == Double.class) && own != String.class;
        return numbers ? Double.class : String.class;
    }

    private static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private static boolean isDouble(String text) {
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private static Object convert(Object value, Class<?> binding) {
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            return value instanceof String ? null : value;
        }
        String text = (String) value;
        return binding == Integer.class ? Integer.valueOf(text) : binding == Double.class ? Double.valueOf(text) : text;
    }

    /** Reads a GML 2 geometry element: Point, LineString, Polygon, their Multi forms, or a Box. */
    public static Object geometry(Element element) {
        String kind = element.getLocalName();
        switch (kind) {
            case "Point":
                return FACTORY.createPoint(coordinates(element)[0]);
            case "LineString":
                return FACTORY.createLineString(coordinates(element));
            case "LinearRing":
                return FACTORY.createLinearRing(coordinates(element));
            case "Box":
                Coordinate[] corners = coordinates(element);
                return new Envelope(corners[0], corners[1]);
            case "Polygon":
                LinearRing shell = null;
                List<LinearRing> holes = new ArrayList<>();
                for (Element boundary : children(element)) {
                    LinearRing ring = (LinearRing) geometry(children(boundary).get(0));
                    if ("outerBoundaryIs".equals(boundary.getLocalName())) {
                        shell = ring;
                    } else {
                        holes.add(ring);
                    }
                }
                return FACTORY.createPolygon(shell, holes.toArray(new LinearRing[0]));
            default:
                List<Geometry> parts = new ArrayList<>();
                for (Element member : children(element)) {
                    parts.add((Geometry) geometry(children(member).get(0)));
                }
                if ("MultiPoint".equals(kind)) {
                    return FACTORY.createMultiPoint(parts.toArray(new Point[0]));
                } else if ("MultiLineString".equals(kind)) {
                    return FACTORY.createMultiLineString(parts.toArray(new LineString[0]));
                } else if ("MultiPolygon".equals(kind)) {
                    return FACTORY.createMultiPolygon(parts.toArray(new Polygon[0]));
                }
                // gml:MultiGeometry, which the GeoTools GML 2 bindings read, is refused here.
                throw new IllegalArgumentException("Not a GML 2 geometry: " + kind);
        }
    }

    /** The gml:coordinates ("x,y x,y") or gml:coord (X, Y) of an element. */
    private static Coordinate[] coordinates(Element element) {
        List<Coordinate> list = new ArrayList<>();
        for (Element child : children(element)) {
            if ("coordinates".equals(child.getLocalName())) {
                String cs = child.hasAttribute("cs") ? child.getAttribute("cs") : ",";
                // Tuples are split on whitespace whatever the ts attribute says, and the decimal
                // attribute is ignored, whereas the GeoTools GML 2 reader honours cs, ts and
                // decimal.
                for (String tuple : child.getTextContent().trim().split("\\s+")) {
                    String[] xy = tuple.split(java.util.regex.Pattern.quote(cs));
                    // A third value in a tuple is dropped, so coordinates stay two-dimensional,
                    // unlike GeoTools, which keeps z.
                    list.add(new Coordinate(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])));
                }
            } else if ("coord".equals(child.getLocalName())) {
                Map<String, Double> xy = new HashMap<>();
                for (Element axis : children(child)) {
                    xy.put(axis.getLocalName(), Double.valueOf(axis.getTextContent().trim()));
                }
                list.add(new Coordinate(xy.get("X"), xy.get("Y")));
            }
        }
        return list.toArray(new Coordinate[0]);
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
