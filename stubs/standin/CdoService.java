/*
 * Stand-in for the climate data order service at cdo.ncdc.noaa.gov and for the host that serves
 * its station list (www1.ncdc.noaa.gov, /pub/data/3260stn.txt). An order goes in three steps:
 * the options form posted to /cgi-bin/cdo/cdoprod.pl is answered with an order form (the order's
 * number and fields as inputs, and an empty "emailadd"; the order is kept here, as first posted,
 * under its number); the form posted back with "emailadd" confirms the order it names and is
 * answered with a page linking its results page; the results page links
 * one data file per station. A data file holds the station's precipitation between the order's
 * dates from stubs/data/ncdc/<dataset>.txt (datasetid 7: 3260, 15 minutes; 6: 3240, hourly), in
 * the chosen output form (DEL, DELSTN, FIXED, VAR) and delimiter. An order it cannot fill is
 * answered with a NOTICE! page. The station list answers HEAD and GET with its ETag and
 * Last-Modified, or 304 when If-None-Match (without one, If-Modified-Since) names the list served.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import standin.Services.Request;
import standin.Services.Response;

public final class CdoService implements Services.Handler {

    private static final File DIR = new File(Services.DATA, "ncdc");
    private static final String SITE = "http://cdo.ncdc.noaa.gov";
    private static final String FORM_PATH = "/cgi-bin/cdo/cdoprod.pl";
    private static final String LIST_PATH = "/pub/data/3260stn.txt";
    private static final List<String> FORMS = Arrays.asList("DEL", "DELSTN", "FIXED", "VAR");

    /** The orders by number: their fields as posted, with NUMBER, DATASET, STATIONS and, once confirmed, EMAILADD. */
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final AtomicInteger numbers = new AtomicInteger();

    @Override
    public Response handle(Request request) throws IOException {
        String path = request.path();
        if (!"cdo.ncdc.noaa.gov".equals(request.host())) {
            return LIST_PATH.equals(path) ? stationList(request) : notFound(path);
        }
        if (FORM_PATH.equals(path) && "POST".equals(request.method)) {
            Map<String, String> form = request.form();
            return form.containsKey("EMAILADD") ? confirm(form) : order(form);
        }
        // /cdo/orders/<number>/index.html is the results page, /pub/orders/<number>/<file> a data file
        String[] parts = path.split("/");
        Map<String, String> order = parts.length == 5 && "orders".equals(parts[2]) ? orders.get(parts[3]) : null;
        if (order == null || !order.containsKey("EMAILADD")) {
            return notFound(path);
        }
        if ("cdo".equals(parts[1]) && "index.html".equals(parts[4])) {
            StringBuilder page = new StringBuilder("<html><body><h3>Order " + parts[3] + ": results</h3>\n<ul>\n");
            for (String station : order.get("STATIONS").split(",")) {
                String link = SITE + "/pub/orders/" + parts[3] + "/" + fileName(order, station);
                page.append("<li><a href=\"").append(link).append("\">").append(station).append("</a></li>\n");
            }
            return html(page.append("</ul>\n</body></html>\n"));
        }
        for (String station : order.get("STATIONS").split(",")) {
            if ("pub".equals(parts[1]) && fileName(order, station).equals(parts[4])) {
                return new Response(200, "text/plain", data(order, station));
            }
        }
        return notFound(path);
    }

    /** The first post: checks the order and answers with the form that confirms it. */
    private Response order(Map<String, String> form) throws IOException {
        String dataset = "7".equals(form.get("DATASETID")) ? "3260" : "6".equals(form.get("DATASETID")) ? "3240" : null;
        String from = date(form, "MIN");
        String to = date(form, "MAX");
        String outForm = form.getOrDefault("OUTFORM", "");
        if (dataset == null || from == null || to == null || from.compareTo(to) > 0 || !FORMS.contains(outForm)
                || (outForm.startsWith("DEL") && form.getOrDefault("DELSTRING", "").isEmpty())) {
            return notice("The order needs a dataset, a date range, an output form and, for delimited output, a delimiter.");
        }
        List<String> stations = new ArrayList<>();
        for (String[] value : values(dataset)) {
            if (Arrays.asList(form.getOrDefault("SUBQUERYITEMS", "").split(",")).contains(value[0]) && !stations.contains(value[0])) {
                stations.add(value[0]);
            }
        }
        if (stations.isEmpty()) {
            return notice("None of the stations " + form.get("SUBQUERYITEMS") + " has data in dataset " + dataset + ".");
        }
        String number = String.format("%06d", numbers.incrementAndGet());
        Map<String, String> order = new LinkedHashMap<>(form);
        order.put("NUMBER", number);
        order.put("DATASET", dataset);
        order.put("STATIONS", String.join(",", stations));
        orders.put(number, order);
        StringBuilder page = new StringBuilder("<html><body><h3>Order " + number + "</h3>\n<p>Dataset " + dataset
                + ", stations " + order.get("STATIONS") + ", " + from + " to " + to + ".</p>\n");
        page.append("<FORM ACTION=\"" + SITE + FORM_PATH + "\" METHOD=\"POST\">\n");
        page.append(input("hidden", "ordernum", number));
        form.forEach((name, value) -> page.append(input("hidden", name.toLowerCase(Locale.ROOT), value)));
        page.append("Email address: ").append(input("text", "emailadd", ""));
        return html(page.append("<input type=\"submit\" value=\"Submit order\">\n</FORM>\n</body></html>\n"));
    }

    /** The second post: confirms the order it names and links its results page. */
    private Response confirm(Map<String, String> form) {
        String number = form.getOrDefault("ORDERNUM", "");
        Map<String, String> order = orders.get(number);
        if (order == null) {
            return notice("There is no order " + number + ".");
        }
        order.put("EMAILADD", form.get("EMAILADD"));
        String results = SITE + "/cdo/orders/" + number + "/index.html";
        return html(new StringBuilder("<html><body><p>Order " + number + " is filled; notice goes to "
                + form.get("EMAILADD") + ".</p>\n<p>Results: <a href=\"" + results + "\">" + results + "</a></p>\n</body></html>\n"));
    }

    private static String fileName(Map<String, String> order, String station) {
        return order.get("DATASET") + "_" + order.get("NUMBER") + "_" + station + ".txt";
    }

    /** The station's values between the order's dates, in the order's output form. */
    private static String data(Map<String, String> order, String station) throws IOException {
        String from = date(order, "MIN");
        String to = date(order, "MAX");
        List<String[]> rows = new ArrayList<>();
        for (String[] value : values(order.get("DATASET"))) {
            if (value[0].equals(station) && value[1].compareTo(from) >= 0 && value[1].compareTo(to) <= 0) {
                rows.add(value);
            }
        }
        String outForm = order.get("OUTFORM");
        StringBuilder out = new StringBuilder();
        if ("FIXED".equals(outForm)) {
            out.append(String.format("%-6s %-8s %-4s %6s\n", "COOPID", "DATE", "TIME", "PRECIP"));
            rows.forEach(row -> out.append(String.format("%-6s %-8s %-4s %6s\n", (Object[]) row)));
        } else if ("VAR".equals(outForm)) {
            // a record a day: the station and date, then each time and value
            out.append("COOPID DATE TIME PRECIP [TIME PRECIP ...]\n");
            String day = null;
            for (String[] row : rows) {
                if (!row[1].equals(day)) {
                    out.append(day == null ? "" : "\n").append(row[0]).append(' ').append(row[1]);
                    day = row[1];
                }
                out.append(' ').append(row[2]).append(' ').append(row[3]);
            }
            out.append(day == null ? "" : "\n");
        } else {
            boolean named = "DELSTN".equals(outForm);
            String name = named ? names().getOrDefault(station, "") : null;
            String d = order.get("DELSTRING");
            out.append(named ? String.join(d, "COOPID", "STATION NAME", "DATE", "TIME", "PRECIP")
                    : String.join(d, "COOPID", "DATE", "TIME", "PRECIP")).append('\n');
            for (String[] row : rows) {
                out.append(row[0]).append(named ? d + name : "").append(d).append(String.join(d, Arrays.copyOfRange(row, 1, 4))).append('\n');
            }
        }
        return out.toString();
    }

    /** The dataset's values: COOPID, date (yyyyMMdd), time (HHmm) and inches. */
    private static List<String[]> values(String dataset) throws IOException {
        List<String[]> values = new ArrayList<>();
        for (String line : Files.readAllLines(new File(DIR, dataset + ".txt").toPath())) {
            if (!line.startsWith("#") && !line.isBlank()) {
                values.add(line.trim().split("\\s+"));
            }
        }
        return values;
    }

    /** The station names by COOPID, from the columns the list's dash bar marks. */
    private static Map<String, String> names() throws IOException {
        List<String> lines = Files.readAllLines(new File(DIR, "3260stn.txt").toPath());
        int start = lines.get(0).indexOf("STATION NAME");
        int end = lines.get(1).indexOf(' ', start);
        Map<String, String> names = new HashMap<>();
        for (String line : lines.subList(2, lines.size())) {
            names.put(line.substring(0, lines.get(1).indexOf(' ')), line.substring(start, end).trim());
        }
        return names;
    }

    /** "MIN" or "MAX" year, month and day as yyyyMMdd; null when not given as digits. */
    private static String date(Map<String, String> fields, String which) {
        String date = fields.get(which + "YEAR") + fields.get(which + "MONTH") + fields.get(which + "DAY");
        return date.matches("\\d{8}") ? date : null;
    }

    private Response stationList(Request request) throws IOException {
        File file = new File(DIR, "3260stn.txt");
        byte[] bytes = Files.readAllBytes(file.toPath());
        CRC32 crc = new CRC32();
        crc.update(bytes);
        String etag = String.format("\"%08x\"", crc.getValue());
        ZonedDateTime modified = Instant.ofEpochSecond(file.lastModified() / 1000).atZone(ZoneOffset.UTC);
        String match = request.headers.get("If-None-Match");
        String since = request.headers.get("If-Modified-Since");
        boolean current;
        if (match != null) {
            current = match.trim().equals("*") || Arrays.asList(match.trim().split("\\s*,\\s*")).contains(etag);
        } else {
            try {
                current = since != null && !modified.isAfter(ZonedDateTime.parse(since.trim(), DateTimeFormatter.RFC_1123_DATE_TIME));
            } catch (DateTimeParseException ex) {
                current = false;
            }
        }
        Response response = current ? new Response(304, "text/plain", new byte[0]) : new Response(200, "text/plain", bytes);
        return response.header("ETag", etag).header("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(modified));
    }

    private static String input(String type, String name, String value) {
        String escaped = value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        return "<input type=\"" + type + "\" name=\"" + name + "\" value=\"" + escaped + "\">\n";
    }

    private static Response notice(String why) {
        return html(new StringBuilder("<html><body><h3>NOTICE!</h3>\n<p>" + why + "</p>\n</body></html>\n"));
    }

    private static Response html(StringBuilder page) {
        return new Response(200, "text/html", page.toString());
    }

    private static Response notFound(String path) {
        return new Response(404, "text/plain", "Not found: " + path);
    }
}
