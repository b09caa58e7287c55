/*
 * Stand-in for the GeoTools WMS client (no registry serves GeoTools here): called members only.
 * The constructor fetches the server's WMS 1.1.1 GetCapabilities document from the URL and reads
 * the service title, the GetMap formats and online resource, and the layers (a layer inherits
 * its parent's styles and lat/lon box, as WMS 1.1.1 has it).
 */
package org.geotools.data.wms;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.geotools.data.ows.CRSEnvelope;
import org.geotools.data.ows.Layer;
import org.geotools.data.ows.OperationType;
import org.geotools.data.ows.Service;
import org.geotools.data.ows.StyleImpl;
import org.geotools.data.wms.request.GetMapRequest;
import org.geotools.ows.ServiceException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class WebMapServer {

    private final Capabilities capabilities;

    public WebMapServer(URL serverURL) throws ServiceException, IOException {
        Element root;
        try (InputStream in = serverURL.openStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The capabilities' DOCTYPE names a remote DTD: it is not fetched.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException ex) {
            throw new IOException("Unreadable capabilities from " + serverURL + ": " + ex.getMessage(), ex);
        }
        if ("ServiceExceptionReport".equals(root.getTagName())) {
            throw new ServiceException(root.getTextContent().trim());
        }
        Element capability = child(root, "Capability");
        // Only a WMS 1.1.x capabilities document (root WMT_MS_Capabilities) is accepted in this
        // stub, while the GeoTools client negotiates the version with the server and also reads
        // other WMS versions such as 1.3.0.
        if (!"WMT_MS_Capabilities".equals(root.getTagName()) || capability == null) {
            throw new ServiceException("Not WMS capabilities: " + serverURL);
        }
        Element getMap = child(child(capability, "Request"), "GetMap");
        List<String> formats = new ArrayList<>();
        for (Element format : children(getMap, "Format")) {
            formats.add(format.getTextContent().trim());
        }
        Element resource = child(child(child(child(getMap, "DCPType"), "HTTP"), "Get"), "OnlineResource");
        if (resource == null) {
            throw new ServiceException("No GetMap online resource: " + serverURL);
        }
        List<Layer> layers = new ArrayList<>();
        for (Element layer : children(capability, "Layer")) {
            readLayer(layer, new ArrayList<>(), null, layers);
        }
        capabilities = new Capabilities(new Service(text(child(root, "Service"), "Title")),
                new Request(new OperationType(formats, new URL(resource.getAttribute("xlink:href")))), layers);
    }

    private static void readLayer(Element element, List<StyleImpl> inheritedStyles, CRSEnvelope inheritedBox,
            List<Layer> layers) {
        List<StyleImpl> styles = new ArrayList<>(inheritedStyles);
        for (Element style : children(element, "Style")) {
            styles.add(new StyleImpl(text(style, "Name")));
        }
        CRSEnvelope box = inheritedBox;
        Element latLon = child(element, "LatLonBoundingBox");
        if (latLon != null) {
            box = new CRSEnvelope("EPSG:4326", number(latLon, "minx"), number(latLon, "miny"),
                    number(latLon, "maxx"), number(latLon, "maxy"));
        }
        layers.add(new Layer(text(element, "Name"), text(element, "Title"), styles, box));
        for (Element child : children(element, "Layer")) {
            readLayer(child, styles, box, layers);
        }
    }

    private static double number(Element element, String attribute) {
        return Double.parseDouble(element.getAttribute(attribute));
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent().trim();
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(((Element) node).getTagName())) {
                found.add((Element) node);
            }
        }
        return found;
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    public GetMapRequest createGetMapRequest() {
        return new GetMapRequest(capabilities.getRequest().getGetMap().getGet());
    }

    /** What GetCapabilities told of the server; the layers in document order. */
    public static class Capabilities {

        private final Service service;
        private final Request request;
        private final List<Layer> layers;

        Capabilities(Service service, Request request, List<Layer> layers) {
            this.service = service;
            this.request = request;
            this.layers = layers;
        }

        public Request getRequest() {
            return request;
        }

        public List<Layer> getLayerList() {
            return layers;
        }

        public Service getService() {
            return service;
        }
    }

    /** The server's operations. */
    public static class Request {

        private final OperationType getMap;

        Request(OperationType getMap) {
            this.getMap = getMap;
        }

        public OperationType getGetMap() {
            return getMap;
        }
    }
}
