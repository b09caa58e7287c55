/*
 * Stand-in for the web map servers (WMS 1.1.1) the aerial-photos plug-in lists in its bundle.
 * Each host's service is described in stubs/data/wms/<host>.txt: a title line and one line per
 * layer (name|title|styles|minx,miny,maxx,maxy). GetCapabilities answers the capabilities built
 * from it (GetMap formats image/png and image/jpeg, named layers in an unnamed root layer).
 * GetMap answers a plain image of the asked WIDTH, HEIGHT and FORMAT, one colour filled per
 * layer and style (no map is rendered); a bad request gets a ServiceExceptionReport.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class WmsService implements Services.Handler {

    private static final List<String> FORMATS = Arrays.asList("image/png", "image/jpeg");

    @Override
    public Services.Response handle(Services.Request request) throws IOException {
        File file = new File(Services.DATA, "wms/" + request.host() + ".txt");
        if (!file.isFile()) {
            return new Services.Response(404, "text/plain", "No WMS data for " + request.host());
        }
        String title = "";
        // layer name -> {title, styles, box}
        Map<String, String[]> layers = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("title=")) {
                title = line.substring(6).trim();
            } else if (line.startsWith("layer=")) {
                String[] parts = line.substring(6).split("\\|", -1);
                layers.put(parts[0], new String[] {parts[1], parts[2], parts[3]});
            }
        }
        Map<String, String> query = request.query();
        if (!"WMS".equalsIgnoreCase(query.getOrDefault("SERVICE", "WMS"))) {
            return error("Unknown SERVICE " + query.get("SERVICE"));
        }
        String operation = query.getOrDefault("REQUEST", "");
        if ("GetCapabilities".equalsIgnoreCase(operation)) {
            return new Services.Response(200, "application/vnd.ogc.wms_xml", capabilities(request, title, layers));
        }
        if ("GetMap".equalsIgnoreCase(operation)) {
            return getMap(query, layers);
        }
        return error("Unknown REQUEST " + operation);
    }

    private static String capabilities(Services.Request request, String title, Map<String, String[]> layers) {
        String resource = "http://" + request.host() + request.path() + "?";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<WMT_MS_Capabilities version=\"1.1.1\">\n<Service><Name>OGC:WMS</Name><Title>" + esc(title)
                + "</Title><OnlineResource xmlns:xlink=\"http://www.w3.org/1999/xlink\" xlink:href=\"" + esc(resource)
                + "\"/></Service>\n<Capability><Request>\n");
        xml.append("<GetCapabilities><Format>application/vnd.ogc.wms_xml</Format>").append(dcp(resource))
                .append("</GetCapabilities>\n<GetMap>");
        for (String format : FORMATS) {
            xml.append("<Format>").append(format).append("</Format>");
        }
        xml.append(dcp(resource)).append("</GetMap>\n</Request>\n<Exception><Format>application/vnd.ogc.se_xml</Format></Exception>\n");
        xml.append("<Layer><Title>").append(esc(title)).append("</Title><SRS>EPSG:4326</SRS>\n");
        layers.forEach((name, layer) -> {
            xml.append("<Layer><Name>").append(esc(name)).append("</Name><Title>").append(esc(layer[0])).append("</Title>");
            String[] box = layer[2].split(",");
            xml.append("<LatLonBoundingBox minx=\"").append(box[0].trim()).append("\" miny=\"").append(box[1].trim())
                    .append("\" maxx=\"").append(box[2].trim()).append("\" maxy=\"").append(box[3].trim()).append("\"/>");
            for (String style : styles(layer)) {
                xml.append("<Style><Name>").append(esc(style)).append("</Name><Title>").append(esc(style)).append("</Title></Style>");
            }
            xml.append("</Layer>\n");
        });
        return xml.append("</Layer>\n</Capability>\n</WMT_MS_Capabilities>\n").toString();
    }

    private static String dcp(String resource) {
        return "<DCPType><HTTP><Get><OnlineResource xmlns:xlink=\"http://www.w3.org/1999/xlink\" xlink:href=\""
                + esc(resource) + "\"/></Get></HTTP></DCPType>";
    }

    private static List<String> styles(String[] layer) {
        return layer[1].isEmpty() ? List.of() : Arrays.asList(layer[1].split(","));
    }

    private static Services.Response getMap(Map<String, String> query, Map<String, String[]> layers) throws IOException {
        String format = query.getOrDefault("FORMAT", "");
        if (!FORMATS.contains(format)) {
            return error("Unsupported FORMAT " + format);
        }
        if (!"EPSG:4326".equalsIgnoreCase(query.getOrDefault("SRS", ""))) {
            return error("Unsupported SRS " + query.get("SRS"));
        }
        String[] box = query.getOrDefault("BBOX", "").split(",");
        int width;
        int height;
        try {
            width = Integer.parseInt(query.getOrDefault("WIDTH", ""));
            height = Integer.parseInt(query.getOrDefault("HEIGHT", ""));
            if (box.length != 4 || Double.parseDouble(box[0]) >= Double.parseDouble(box[2])
                    || Double.parseDouble(box[1]) >= Double.parseDouble(box[3]) || width <= 0 || height <= 0) {
                return error("Bad BBOX, WIDTH or HEIGHT");
            }
        } catch (NumberFormatException ex) {
            return error("Bad BBOX, WIDTH or HEIGHT: " + ex.getMessage());
        }
        // Missing STYLES entries count as the default style here, so a STYLES list shorter than
        // LAYERS passes, while WMS 1.1.1 asks for one style per requested layer.
        String[] names = query.getOrDefault("LAYERS", "").split(",", -1);
        String[] styles = query.getOrDefault("STYLES", "").split(",", -1);
        for (int i = 0; i < names.length; i++) {
            String style = i < styles.length ? styles[i] : "";
            if (!layers.containsKey(names[i])) {
                return error("Unknown layer " + names[i]);
            }
            if (!style.isEmpty() && !styles(layers.get(names[i])).contains(style)) {
                return error("Unknown style " + style + " of layer " + names[i]);
            }
        }
        // TRANSPARENT and BGCOLOR are ignored, so the image is always opaque in the per-request
        // colour, unlike WMS 1.1.1, where they set transparency and the background colour.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color((query.get("LAYERS") + "/" + query.getOrDefault("STYLES", "")).hashCode()).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, format.substring("image/".length()), bytes);
        return new Services.Response(200, format, bytes.toByteArray());
    }

    /**
     * Every failure comes back as this XML report with no code attribute, whatever the EXCEPTIONS
     * parameter asks, whereas WMS 1.1.1 also defines in-image and blank exception formats and
     * codes such as LayerNotDefined or InvalidSRS.
     */
    private static Services.Response error(String message) {
        return new Services.Response(200, "application/vnd.ogc.se_xml",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ServiceExceptionReport version=\"1.1.1\"><ServiceException>"
                + esc(message) + "</ServiceException></ServiceExceptionReport>\n");
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
