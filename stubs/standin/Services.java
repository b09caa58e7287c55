/*
 * Stand-in for the remote services the plug-ins fetch from (none can be reached here). It answers
 * HTTP on port 80 of the address that "localhost" names and tells each request's service by its
 * Host header; stubs/hosts maps every remote host name to that address, so the project's URLs stay
 * as written. The inputs it serves lie in stubs/data.
 *
 * The HTTP server is a small one of its own: the WFS requests carry raw XML in their query, which
 * the JDK's server refuses. One request a connection.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class Services {

    /** Where the served inputs lie, from the directory the run starts in. */
    public static final File DATA = new File("stubs/data");

    private static Services running;

    private final Map<String, Handler> hosts = new HashMap<>();
    private final ServerSocket http;
    private final org.apache.ftpserver.FtpServer ftp;

    /** One service: answers a request. */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    /** An HTTP request as it came. */
    public static final class Request {
        public String method;
        /** The path and query as sent, undecoded. */
        public String target;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body = new byte[0];

        public String host() {
            String host = headers.getOrDefault("Host", "");
            return host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        }

        public String path() {
            int q = target.indexOf('?');
            return q < 0 ? target : target.substring(0, q);
        }

        /** The query's parameters, names upper-cased. */
        public Map<String, String> query() {
            int q = target.indexOf('?');
            return q < 0 ? new LinkedHashMap<>() : params(target.substring(q + 1));
        }

        /** The form fields of a url-encoded body, names upper-cased. */
        public Map<String, String> form() {
            return params(new String(body, StandardCharsets.UTF_8));
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An HTTP answer. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public Response(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private Services() throws IOException {
        InetAddress address = InetAddress.getByName("localhost");
        // The services, by the host names the plug-ins use (each also in stubs/hosts).
        WfsService wfs = new WfsService();
        hosts.put("sdmdataaccess.nrcs.usda.gov", wfs);
        hosts.put("services.nationalmap.gov", wfs);
        hosts.put("gis.ncdc.noaa.gov", wfs);
        hosts.put("wms.aerialphotos.example.org", new WmsService());
        hosts.put("imagery.statemaps.example.net", new WmsService());
        hosts.put("ortho.countygis.example.com", new WmsService());
        hosts.put("extract.cr.usgs.gov", new ExtractService());
        hosts.put("cdo.ncdc.noaa.gov", new CdoService());
        hosts.put("www1.ncdc.noaa.gov", new CdoService());
        hosts.put("waterservices.usgs.gov", new GageService());
        hosts.put("nwis.waterdata.usgs.gov", new GageService());

        http = new ServerSocket(80, 50, address);
        Thread acceptor = new Thread(this::accept, "stand-in http");
        acceptor.setDaemon(true);
        acceptor.start();
        ftp = FtpService.start(address); // rockyftp.cr.usgs.gov: FTP on port 21
    }

    /** Starts the stand-ins once in this JVM and returns them. */
    public static synchronized Services start() throws IOException {
        if (running == null) {
            running = new Services();
        }
        return running;
    }

    private void accept() {
        while (!http.isClosed()) {
            try {
                Socket socket = http.accept();
                Thread worker = new Thread(() -> serve(socket), "stand-in request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException ex) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            Request request = read(in);
            if (request == null) {
                return;
            }
            Response response;
            Handler handler = hosts.get(request.host());
            try {
                response = handler == null
                        ? new Response(404, "text/plain", "No stand-in service for host " + request.host())
                        : handler.handle(request);
            } catch (RuntimeException | IOException ex) {
                ex.printStackTrace();
                response = new Response(500, "text/plain", String.valueOf(ex));
            }
            write(s.getOutputStream(), request, response);
        } catch (IOException ex) {
            // the client went away
        }
    }

    private static Request read(InputStream in) throws IOException {
        String line = line(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        Request request = new Request();
        request.method = parts[0];
        request.target = parts.length > 1 ? parts[1] : "/";
        for (String header = line(in); header != null && !header.isEmpty(); header = line(in)) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                // A header sent twice keeps only its last value here, whereas HTTP treats repeated
                // fields of one name as a single comma-joined list.
                request.headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
        }
        if ("chunked".equalsIgnoreCase(request.headers.get("Transfer-Encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Trailer fields after the last, zero-size chunk are never read, unlike an HTTP
            // server, which parses them; with one request a connection they are simply left unread
            // when the socket closes.
            for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                    size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(size));
                line(in);
            }
            request.body = body.toByteArray();
        } else if (request.headers.containsKey("Content-Length")) {
            request.body = in.readNBytes(Integer.parseInt(request.headers.get("Content-Length").trim()));
        }
        return request;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                bytes.write(c);
            }
        }
        return c == -1 && bytes.size() == 0 ? null : bytes.toString(StandardCharsets.ISO_8859_1);
    }

    private static void write(OutputStream out, Request request, Response response) throws IOException {
        boolean noBody = "HEAD".equals(request.method) || response.status == 304;
        // Every status gets the reason phrase OK below 400 and Error from 400 up, unlike HTTP
        // servers, which send the standard phrase such as Not Found for 404; clients that read
        // only the status code see no difference.
        StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " " + (response.status < 400 ? "OK" : "Error") + "\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        head.append("Connection: close\r\n");
        response.headers.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!noBody) {
            out.write(response.body);
        }
        out.flush();
    }

    /** Decodes "a=1&b=2"; names upper-cased, the last value of a name wins. */
    public static Map<String, String> params(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name).toUpperCase(Locale.ROOT), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return text;
        }
    }

    public void stop() throws IOException {
        http.close();
        ftp.stop();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in services running on " + InetAddress.getByName("localhost").getHostAddress()
                + "; Ctrl-C stops them.");
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }
}
