/*
 * Stand-in for the DEM extract service on extract.cr.usgs.gov that DemPlugin talks to:
 *   the SOAP call processAOI (request validation): cuts the asked extent into strips no larger than
 *     the asked chunk size (in MB, reckoned for 1 arc-second cells of 4 bytes) and answers, as one
 *     string, a list of pieces each with its DOWNLOAD_URL, then the piece count;
 *   a DOWNLOAD_URL (initiateDownload): registers the piece and answers its download key on one line;
 *   getDownloadStatus, getData and setDownloadComplete by that key, each answering a "return" element
 *     (getData and setDownloadComplete answer 404 for a key never registered or already complete).
 * No elevation data can be had here: a piece's zip holds a text file naming its layers and extent.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;

final class ExtractService implements Services.Handler {

    private static final String NS = "http://edc.usgs.gov";
    private static final String DOWNLOAD_SERVICE = "http://extract.cr.usgs.gov/axis2/services/DownloadService/";
    private static final double MB_PER_SQUARE_DEGREE = 3600.0 * 3600.0 * 4 / (1 << 20);

    /** The registered pieces by download key: layers, left, bottom, right, top. */
    private final Map<String, String[]> downloads = new ConcurrentHashMap<>();
    private final AtomicInteger lastKey = new AtomicInteger();

    @Override
    public Services.Response handle(Services.Request request) throws IOException {
        String path = request.path();
        Map<String, String> query = request.query();
        if (path.endsWith("/RequestValidationService")) {
            return processAOI(request.bodyText());
        }
        if (path.endsWith("/initiateDownload")) {
            String[] piece = {query.get("LAYER_IDS"), query.get("LEFT"), query.get("BOTTOM"), query.get("RIGHT"), query.get("TOP")};
            for (int i = 1; i < piece.length; i++) {
                if (piece[i] == null || !piece[i].matches("-?\\d+(\\.\\d+)?")) {
                    return reply("initiateDownload", "ERROR: no valid extent in the request");
                }
            }
            String key = "DEM" + lastKey.incrementAndGet();
            downloads.put(key, piece);
            return reply("initiateDownload", key);
        }
        String key = query.get("DOWNLOADID");
        String[] piece = key == null ? null : downloads.get(key);
        if (path.endsWith("/getDownloadStatus")) {
            return reply("getDownloadStatus", piece != null ? "400, Extraction complete" : "900, No such download: " + key);
        }
        if (path.endsWith("/getData")) {
            return piece == null ? new Services.Response(404, "text/plain", "No such download: " + key)
                    : new Services.Response(200, "application/zip", zip(key, piece));
        }
        if (path.endsWith("/setDownloadComplete")) {
            return downloads.remove(key != null ? key : "") != null ? reply("setDownloadComplete", "Download " + key + " complete")
                    : new Services.Response(404, "text/plain", "No such download: " + key);
        }
        return new Services.Response(404, "text/plain", "No such extract service: " + path);
    }

    /** Answers the SOAP call: the pieces of the request's extent, each with its DOWNLOAD_URL. */
    private Services.Response processAOI(String soap) {
        try {
            Element operation = firstChild(descendant(new SAXBuilder().build(new StringReader(soap)).getRootElement(), "Body"));
            Element input = new SAXBuilder().build(new StringReader(firstChild(operation).getText())).getRootElement();
            String layers = descendant(input, "LAYER_IDS").getTextTrim();
            double left = number(input, "LEFT");
            double bottom = number(input, "BOTTOM");
            double right = number(input, "RIGHT");
            double top = number(input, "TOP");
            double area = Math.abs((right - left) * (top - bottom));
            int count = Math.max(1, (int) Math.ceil(area * MB_PER_SQUARE_DEGREE / number(input, "CHUNK_SIZE")));
            boolean wide = Math.abs(right - left) >= Math.abs(top - bottom);
            StringBuilder answer = new StringBuilder("<REQUEST_SERVICE_RESPONSE>");
            for (int i = 0; i < count; i++) {
                // Strips across the longer side; the URL's '&' stay raw, as the caller expects.
                double l = wide ? left + (right - left) * i / count : left;
                double r = wide ? left + (right - left) * (i + 1) / count : right;
                double b = wide ? bottom : bottom + (top - bottom) * i / count;
                double t = wide ? top : bottom + (top - bottom) * (i + 1) / count;
                answer.append("<PIECE><DOWNLOAD_URL>").append(DOWNLOAD_SERVICE).append("initiateDownload?LAYER_IDS=").append(layers)
                        .append("&LEFT=").append(text(l)).append("&BOTTOM=").append(text(b))
                        .append("&RIGHT=").append(text(r)).append("&TOP=").append(text(t)).append("</DOWNLOAD_URL></PIECE>");
            }
            answer.append("<PIECE_COUNT>").append(count).append("</PIECE_COUNT></REQUEST_SERVICE_RESPONSE>");
            return envelope("<ns1:" + operation.getName() + "Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
                    + " xmlns:ns1=\"" + operation.getNamespaceURI() + "\"><" + operation.getName() + "Return xsi:type=\"xsd:string\">"
                    + escape(answer.toString()) + "</" + operation.getName() + "Return></ns1:" + operation.getName() + "Response>", 200);
        } catch (JDOMException | IOException | RuntimeException ex) {
            return envelope("<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + escape(String.valueOf(ex))
                    + "</faultstring></soapenv:Fault>", 500);
        }
    }

    private static Services.Response envelope(String body, int status) {
        return new Services.Response(status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>");
    }

    /** A download-service answer on one line: the text in a "return" element in the root's namespace. */
    private static Services.Response reply(String operation, String text) {
        return new Services.Response(200, "text/xml", "<ns:" + operation + "Response xmlns:ns=\"" + NS + "\"><ns:return>"
                + escape(text) + "</ns:return></ns:" + operation + "Response>");
    }

    private static byte[] zip(String key, String[] piece) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(key + ".txt"));
            zip.write(("layers " + piece[0] + "\nleft " + piece[1] + "\nbottom " + piece[2] + "\nright " + piece[3] + "\ntop " + piece[4] + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static Element descendant(Element root, String name) {
        Iterator<?> found = root.getDescendants(new ElementFilter(name));
        if (!found.hasNext()) {
            throw new IllegalArgumentException("No " + name + " in the request");
        }
        return (Element) found.next();
    }

    private static Element firstChild(Element parent) {
        return (Element) parent.getChildren().get(0);
    }

    private static double number(Element input, String name) {
        return Double.parseDouble(descendant(input, name).getTextTrim());
    }

    private static String text(double value) {
        return new BigDecimal(value).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
