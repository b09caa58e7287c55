/*
 * Stand-in for the USGS water-data services the gage plug-in (UsgsDssUtil) reads, all answering in
 * the tab-separated RDB form from stubs/data/usgs:
 *   /nwis/site/  gage sites in a box (bBox=west,south,east,north) or a state (stateCd), of a
 *                site type (siteType)                                    <- sites.rdb
 *   /nwis/dv/    daily values of the sites, startDT..endDT (dates)      <- dv_<site>.rdb
 *   /nwis/iv/    instantaneous values, startDT..endDT or the last period=P<n>D <- iv_<site>.rdb
 *   /nwis/peak   annual peaks of site_no, begin_date..end_date          <- peak_<site>.rdb
 * Rows outside the asked sites or dates are left out; no rows at all gives 404, as the services do.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class GageService implements Services.Handler {

    private final File dir = new File(Services.DATA, "usgs");

    @Override
    public Services.Response handle(Services.Request request) throws IOException {
        Map<String, String> q = request.query();
        String path = request.path();
        StringBuilder out = new StringBuilder();
        int rows = 0;
        if (path.startsWith("/nwis/site")) {
            rows = rows(out, "sites.rdb", row -> inSite(row, q));
        } else if (path.startsWith("/nwis/dv") || path.startsWith("/nwis/iv")) {
            String prefix = path.startsWith("/nwis/dv") ? "dv_" : "iv_";
            String from = q.get("STARTDT");
            String to = q.get("ENDDT");
            String period = q.get("PERIOD");
            if (period != null) {
                from = LocalDate.now().minusDays(Integer.parseInt(period.replaceAll("\\D", ""))).toString();
                to = null;
            }
            for (String site : q.getOrDefault("SITES", "").split(",")) {
                rows += rows(out, prefix + site.trim() + ".rdb", dates("datetime", from, to));
            }
        } else if (path.startsWith("/nwis/peak")) {
            rows = rows(out, "peak_" + q.getOrDefault("SITE_NO", "") + ".rdb",
                    dates("peak_dt", q.get("BEGIN_DATE"), q.get("END_DATE")));
        } else {
            return new Services.Response(404, "text/plain", "No such service: " + path);
        }
        if (rows == 0) {
            return new Services.Response(404, "text/plain", "# No sites found matching all criteria\n");
        }
        return new Services.Response(200, "text/plain", out.toString());
    }

    private interface RowFilter {
        boolean keep(Map<String, String> row);
    }

    /** Copies the comments and the two header lines of a file, then the rows the filter keeps. */
    private int rows(StringBuilder out, String fileName, RowFilter filter) throws IOException {
        File file = new File(dir, fileName.replaceAll("[^\\w.]", ""));
        if (!file.isFile()) {
            return 0;
        }
        String[] names = null;
        int header = 0;
        int kept = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || header < 2) {
                if (!line.startsWith("#") && header++ == 0) {
                    names = line.split("\t", -1);
                }
                out.append(line).append('\n');
                continue;
            }
            String[] values = line.split("\t", -1);
            Map<String, String> row = new HashMap<>();
            for (int c = 0; c < names.length && c < values.length; c++) {
                row.put(names[c], values[c]);
            }
            if (filter.keep(row)) {
                out.append(line).append('\n');
                kept++;
            }
        }
        return kept;
    }

    private static boolean inSite(Map<String, String> row, Map<String, String> q) {
        if (q.containsKey("SITETYPE") && !q.get("SITETYPE").equalsIgnoreCase(row.get("site_tp_cd"))) {
            return false;
        }
        if (q.containsKey("STATECD") && !q.get("STATECD").equalsIgnoreCase(row.get("state_cd"))) {
            return false;
        }
        if (q.containsKey("BBOX")) {
            String[] box = q.get("BBOX").split(",");
            double lon = Double.parseDouble(row.get("dec_long_va"));
            double lat = Double.parseDouble(row.get("dec_lat_va"));
            return lon >= Double.parseDouble(box[0]) && lat >= Double.parseDouble(box[1])
                    && lon <= Double.parseDouble(box[2]) && lat <= Double.parseDouble(box[3]);
        }
        return true;
    }

    /** Keeps rows whose date (the first ten characters of the column) lies in from..to, both kept. */
    private static RowFilter dates(String column, String from, String to) {
        return row -> {
            String date = row.getOrDefault(column, "");
            date = date.substring(0, Math.min(10, date.length()));
            return (from == null || date.compareTo(from) >= 0) && (to == null || date.compareTo(to) <= 0);
        };
    }
}
