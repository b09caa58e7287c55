/*
 * Stand-in for a time-series record of the maker's DSS library: a pathname, times, values, units,
 * data type (e.g. PER-AVER, INST-VAL) and time zone (null: none set). The times are the stored
 * clock times; the time zone only labels them.
 */
package hec.dss;

import java.time.LocalDateTime;

public class DssTimeSeries {

    public final String pathname;
    public final LocalDateTime[] times;
    public final double[] values;
    public final String units;
    public final String type;
    public final String timeZone;

    public DssTimeSeries(String pathname, LocalDateTime[] times, double[] values, String units, String type,
            String timeZone) {
        this.pathname = pathname;
        this.times = times;
        this.values = values;
        this.units = units;
        this.type = type;
        this.timeZone = timeZone;
    }
}
