package hec.dgt.plugins.usgsdss;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import hec.dgt.api.ProgressPublisher;
import hec.dss.DssFile;
import hec.dss.DssTimeSeries;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geotools.data.ows.CRSEnvelope;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.TransformException;

/**
 * Finds the USGS stream gages in an area and writes their data into a DSS file.
 */
public final class UsgsDssUtil {

    public static final String[] STATE_CODES = {"AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA",
        "HI", "ID", "IL", "IN", "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV",
        "NH", "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT", "VT", "VA",
        "WA", "WV", "WI", "WY", "PR"};

    /** The USGS water services; each answers in the tab-separated RDB form. */
    static final String SITE_URL = "http://waterservices.usgs.gov/nwis/site/?format=rdb&siteType=ST&siteOutput=expanded";
    static final String DAILY_URL = "http://waterservices.usgs.gov/nwis/dv/?format=rdb&sites=";
    static final String INST_URL = "http://waterservices.usgs.gov/nwis/iv/?format=rdb&sites=";
    static final String PEAK_URL = "http://nwis.waterdata.usgs.gov/nwis/peak?format=rdb&agency_cd=USGS&site_no=";

    /** Asked as the start when the whole period of record is wanted (the services give only the latest value without a start). */
    private static final String RECORD_START = "1800-01-01";

    /** A value column of the daily and instantaneous data: "<ts id>_<parameter>" or "<ts id>_<parameter>_<statistic>". */
    private static final Pattern VALUE_COLUMN = Pattern.compile("\\d+_(\\d{5})(?:_(\\d{5}))?");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d*)?|-?\\.\\d+");
    private static final DateTimeFormatter RDB_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** Pathname C part and units by USGS parameter code. */
    private static final Map<String, String[]> PARAMETERS = Map.of(
            "00060", new String[] {"FLOW", "CFS"},
            "00065", new String[] {"STAGE", "FEET"},
            "00010", new String[] {"TEMP-WATER", "DEG C"});

    /** UTC offsets in hours of the USGS time-zone codes, and the region of each standard-time code. */
    private static final Map<String, Integer> ZONE_HOURS = Map.ofEntries(Map.entry("UTC", 0), Map.entry("GMT", 0),
            Map.entry("AST", -4), Map.entry("EST", -5), Map.entry("EDT", -4), Map.entry("CST", -6), Map.entry("CDT", -5),
            Map.entry("MST", -7), Map.entry("MDT", -6), Map.entry("PST", -8), Map.entry("PDT", -7), Map.entry("AKST", -9),
            Map.entry("AKDT", -8), Map.entry("HST", -10));
    private static final Map<String, String> ZONE_REGIONS = Map.of("AST", "America/Puerto_Rico", "EST", "America/New_York",
            "CST", "America/Chicago", "MST", "America/Denver", "PST", "America/Los_Angeles", "AKST", "America/Anchorage",
            "HST", "Pacific/Honolulu");

    private UsgsDssUtil() {
    }

    /** The envelope of the shape after transforming it from srcCrs to geoCrs. */
    public static CRSEnvelope getEnvelop(Geometry geometry, CoordinateReferenceSystem srcCrs,
            CoordinateReferenceSystem geoCrs) throws FactoryException {
        Geometry geo;
        try {
            geo = JTS.transform(geometry, CRS.findMathTransform(srcCrs, geoCrs));
        } catch (TransformException ex) {
            throw new FactoryException("Cannot transform the shape: " + ex.getMessage(), ex);
        }
        Envelope e = geo.getEnvelopeInternal();
        String code = null;
        for (ReferenceIdentifier id : geoCrs.getIdentifiers()) {
            code = id.getCodeSpace() + ":" + id.getCode();
        }
        return new CRSEnvelope(code, e.getMinX(), e.getMinY(), e.getMaxX(), e.getMaxY());
    }

    /**
     * Writes the data of the chosen type of every gage in the envelope into the DSS file, one
     * record per gage and parameter, and returns the file.
     */
    public static File download(ProgressPublisher progress, CRSEnvelope env, File dssFile, UsgsDssOptions options)
            throws Exception {
        String type = options.getDatatype();
        boolean daily = "Daily".equals(type);
        // The dialog offers the time zone for daily and instantaneous data only; the others keep LST.
        int timeZone = daily || "Instantaneous (15-min, hourly)".equals(type) ? options.getTimeZone()
                : UsgsDssOptions.DEF_TIME_ZONE_OPTION;
        String start = options.isPeriodOfRecord() ? null : date(options.getStartDate());
        String end = options.isPeriodOfRecord() ? null : date(options.getEndDate());
        String dates = "&startDT=" + (start == null ? RECORD_START : start) + (end == null ? "" : "&endDT=" + end);

        List<Map<String, String>> sites = readRdb(SITE_URL + String.format(Locale.ROOT, "&bBox=%.6f,%.6f,%.6f,%.6f",
                env.getMinX(), env.getMinY(), env.getMaxX(), env.getMaxY()));
        progress.addProgressMessage(sites.size() + " gages in " + env);
        try (DssFile dss = DssFile.open(dssFile)) {
            for (int i = 0; i < sites.size(); i++) {
                Map<String, String> site = sites.get(i);
                String siteNo = site.get("site_no");
                progress.addProgressMessage("Retrieving " + type + " for gage " + siteNo + " " + site.get("station_nm"));
                Map<String, TreeMap<Instant, Double>> series;
                SiteZone zone = new SiteZone(site.get("tz_cd"), site.get("local_time_fg"));
                if (daily) {
                    series = values(readRdb(DAILY_URL + siteNo + dates), zone, true);
                } else if ("Instantaneous (15-min, hourly)".equals(type) || "IDA - Instantaneous (before Oct 2007)".equals(type)) {
                    series = values(readRdb(INST_URL + siteNo + dates), zone, false);
                } else if ("Real Time".equals(type)) {
                    series = values(readRdb(INST_URL + siteNo + "&period=P" + options.getDaysBack() + "D"), zone, false);
                } else if ("Annual Peak Data".equals(type)) {
                    series = peaks(readRdb(PEAK_URL + siteNo), zone);
                } else {
                    throw new IllegalArgumentException("Unknown data type: " + type);
                }
                for (Map.Entry<String, TreeMap<Instant, Double>> e : series.entrySet()) {
                    dss.write(record(siteNo, type, e.getKey(), e.getValue(), zone, timeZone));
                }
                progress.addProgressMessage(series.size() + " records for gage " + siteNo);
                progress.setProgress((i + 1) * 100 / sites.size());
            }
        }
        return dssFile;
    }

    /** Writes the state's gages (number, name, latitude, longitude) to "<state>.tsv" in the working directory. */
    public static File writeTSVForState(String stateCode) throws Exception {
        List<Map<String, String>> sites = readRdb(SITE_URL + "&stateCd=" + stateCode);
        File file = new File(stateCode + ".tsv");
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
            out.println("site_no\tstation_nm\tdec_lat_va\tdec_long_va");
            for (Map<String, String> site : sites) {
                out.println(site.get("site_no") + "\t" + site.get("station_nm") + "\t" + site.get("dec_lat_va") + "\t"
                        + site.get("dec_long_va"));
            }
        }
        return file;
    }

    private static String date(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /** The rows of an RDB answer, by column name; none when the service finds nothing (404). */
    static List<Map<String, String>> readRdb(String url) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            return rows;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String[] names = null;
            boolean formatLine = false;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.startsWith("#") || line.isEmpty()) {
                    names = null; // each site's block starts with comments and its own header
                    continue;
                }
                String[] cells = line.split("\t", -1);
                if (names == null || formatLine) {
                    formatLine = names == null;
                    names = names == null ? cells : names;
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (int c = 0; c < names.length && c < cells.length; c++) {
                    row.put(names[c], cells[c]);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** Daily or instantaneous values by "C part, units, data type"; values that are no number (Ice, Eqp) are left out. */
    private static Map<String, TreeMap<Instant, Double>> values(List<Map<String, String>> rows, SiteZone zone, boolean daily) {
        Map<String, TreeMap<Instant, Double>> series = new LinkedHashMap<>();
        for (Map<String, String> row : rows) {
            // A daily value is stamped at the end of its day, in local standard time.
            Instant time = daily ? LocalDate.parse(row.get("datetime")).plusDays(1).atStartOfDay().toInstant(zone.standard)
                    : LocalDateTime.parse(row.get("datetime"), RDB_TIME).toInstant(zone.offset(row.get("tz_cd")));
            for (Map.Entry<String, String> cell : row.entrySet()) {
                Matcher m = VALUE_COLUMN.matcher(cell.getKey());
                if (m.matches()) {
                    String[] parameter = PARAMETERS.getOrDefault(m.group(1), new String[] {m.group(1), ""});
                    String stat = m.group(2) == null || "00003".equals(m.group(2)) ? "" : "-" + m.group(2);
                    add(series, parameter[0] + stat + "\t" + parameter[1] + "\t" + (daily ? "PER-AVER" : "INST-VAL"), time,
                            cell.getValue());
                }
            }
        }
        return series;
    }

    /** Annual peak flows and stages; a peak without a time is stamped at the start of its day. */
    private static Map<String, TreeMap<Instant, Double>> peaks(List<Map<String, String>> rows, SiteZone zone) {
        Map<String, TreeMap<Instant, Double>> series = new LinkedHashMap<>();
        for (Map<String, String> row : rows) {
            // Historic peaks may lack the month or day ("1862-01-00").
            LocalDate day = LocalDate.parse(row.get("peak_dt").replace("-00", "-01"));
            String tm = row.getOrDefault("peak_tm", "");
            Instant time = day.atTime(tm.isEmpty() ? LocalTime.MIDNIGHT : LocalTime.parse(tm)).toInstant(zone.standard);
            add(series, "FLOW-PEAK\tCFS\tINST-VAL", time, row.get("peak_va"));
            add(series, "STAGE-PEAK\tFEET\tINST-VAL", time, row.get("gage_ht"));
        }
        return series;
    }

    private static void add(Map<String, TreeMap<Instant, Double>> series, String key, Instant time, String value) {
        if (value != null && NUMBER.matcher(value.trim()).matches()) {
            series.computeIfAbsent(key, k -> new TreeMap<>()).put(time, Double.valueOf(value.trim()));
        }
    }

    /**
     * One DSS record: /USGS/site/parameter//interval/USGS/, times stored per the time-zone
     * option: 1 in UTC, 2 in local standard time with no zone set, 3 in local time with its zone.
     */
    private static DssTimeSeries record(String siteNo, String type, String key, TreeMap<Instant, Double> values,
            SiteZone zone, int timeZone) {
        String[] cpart = key.split("\t");
        String interval;
        if ("Daily".equals(type)) {
            interval = "1DAY";
        } else if ("Annual Peak Data".equals(type)) {
            interval = "IR-CENTURY";
        } else {
            interval = interval(values);
        }
        ZoneId zoneId = timeZone == 1 ? ZoneOffset.UTC : timeZone == 3 ? zone.local : zone.standard;
        LocalDateTime[] times = new LocalDateTime[values.size()];
        double[] vals = new double[values.size()];
        int i = 0;
        for (Map.Entry<Instant, Double> e : values.entrySet()) {
            times[i] = LocalDateTime.ofInstant(e.getKey(), zoneId);
            vals[i++] = e.getValue();
        }
        String pathname = "/USGS/" + siteNo + "/" + cpart[0] + "//" + interval + "/USGS/";
        return new DssTimeSeries(pathname, times, vals, cpart[1], cpart[2],
                timeZone == 1 ? "UTC" : timeZone == 3 ? zone.local.getId() : null);
    }

    /** The regular interval of instantaneous values (their shortest step), or irregular. */
    private static String interval(TreeMap<Instant, Double> values) {
        long step = 0;
        Instant previous = null;
        for (Instant t : values.keySet()) {
            long minutes = previous == null ? 0 : Duration.between(previous, t).toMinutes();
            step = step == 0 || minutes < step ? minutes : step;
            previous = t;
        }
        if (step > 0 && step < 60 && 60 % step == 0) {
            return step + "MIN";
        }
        return step >= 60 && step < 1440 && 1440 % step == 0 && step % 60 == 0 ? step / 60 + "HOUR" : "IR-DAY";
    }

    /** A gage's time zone: its standard-time offset and its local zone (the offset alone where no daylight time is kept). */
    private static final class SiteZone {
        final ZoneOffset standard;
        final ZoneId local;

        SiteZone(String code, String localTimeFlag) {
            standard = ZoneOffset.ofHours(ZONE_HOURS.getOrDefault(code, 0));
            local = "Y".equals(localTimeFlag) && ZONE_REGIONS.containsKey(code) ? ZoneId.of(ZONE_REGIONS.get(code)) : standard;
        }

        /** The offset of a value's own time-zone code (PST, PDT, ...). */
        ZoneOffset offset(String code) {
            return code == null || !ZONE_HOURS.containsKey(code) ? standard : ZoneOffset.ofHours(ZONE_HOURS.get(code));
        }
    }
}
