/*
 * Stand-in for the maker's DSS file library. The .dss file here is plain text: one block per
 * record, a blank line between blocks:
 *   /A/B/C/D/E/F/
 *   units=CFS
 *   type=PER-AVER
 *   timeZone=UTC          (empty when none is set)
 *   2020-01-02 00:00<TAB>18000.0
 * Opening reads the records already in the file; writing a record with a pathname already there
 * merges its values in (new values win at equal times); close() writes the file back.
 */
package hec.dss;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class DssFile implements Closeable {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final File file;
    private final Map<String, Map<String, String>> heads = new LinkedHashMap<>();
    private final Map<String, TreeMap<LocalDateTime, Double>> data = new LinkedHashMap<>();

    private DssFile(File file) {
        this.file = file;
    }

    /** Opens the file, reading the records it holds; a missing file starts empty. */
    public static DssFile open(File file) throws IOException {
        DssFile dss = new DssFile(file);
        if (file.isFile()) {
            String path = null;
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.isEmpty()) {
                    path = null;
                } else if (path == null) {
                    path = line;
                    dss.heads.put(path, new LinkedHashMap<>());
                    dss.data.put(path, new TreeMap<>());
                } else if (line.contains("=")) {
                    dss.heads.get(path).put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                } else {
                    String[] tv = line.split("\t");
                    dss.data.get(path).put(LocalDateTime.parse(tv[0], TIME), Double.valueOf(tv[1]));
                }
            }
        }
        return dss;
    }

    public void write(DssTimeSeries ts) {
        Map<String, String> head = new LinkedHashMap<>();
        head.put("units", ts.units);
        head.put("type", ts.type);
        head.put("timeZone", ts.timeZone == null ? "" : ts.timeZone);
        heads.put(ts.pathname, head);
        TreeMap<LocalDateTime, Double> values = data.computeIfAbsent(ts.pathname, p -> new TreeMap<>());
        for (int i = 0; i < ts.times.length; i++) {
            values.put(ts.times[i], ts.values[i]);
        }
    }

    @Override
    public void close() throws IOException {
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
            for (String path : heads.keySet()) {
                out.println(path);
                heads.get(path).forEach((k, v) -> out.println(k + "=" + v));
                data.get(path).forEach((t, v) -> out.println(TIME.format(t) + "\t" + v));
                out.println();
            }
        }
    }
}
