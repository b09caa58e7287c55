/*
 * Date-range choice for NCDC queries: holds a start and an end date, turns them into RANGE request
 * parameters, checks that both exist and are in order, and stores them in Preferences. load and
 * save both format dates with the pattern stored under PREFS_DATE_FORMAT (default MM/dd/yyyy).
 * Text written by save therefore parses back on load as long as that pattern is unchanged.
 */
package hec.dgt.plugins.ncdcprecip;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.apache.commons.httpclient.NameValuePair;

public class NCDCDateRange implements NCDCDateOption {

    private final static Logger logger = Logger.getLogger(NCDCDateRange.class.getName());
    private static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
    private static final String DEFAULT_FROM = "12/1/1978";
    private static final String DEFAULT_TO = "12/2/1978";
    /**
     * Either date may be null after a failed parse in load; isValid then reports false.
     */
    private Date _start;
    private Date _end;

    public NCDCDateRange(Date start, Date end) {
        _start = start;
        _end = end;
    }

    public Date getStart() {
        return _start;
    }

    public void setStart(Date start) {
        _start = start;
    }

    public Date getEnd() {
        return _end;
    }

    public void setEnd(Date end) {
        _end = end;
    }

    @Override
    public void addDateParameters(List<NameValuePair> data) {
        data.add(new NameValuePair("datequerytype", "RANGE"));
        Calendar start = Calendar.getInstance();
        start.setTime(_start);
        Calendar end = Calendar.getInstance();
        end.setTime(_end);
        
        // Calendar.MONTH is zero based
        String year = String.format("%04d", start.get(Calendar.YEAR));
        String month = String.format("%02d", start.get(Calendar.MONTH) + 1);
        String day = String.format("%02d", start.get(Calendar.DAY_OF_MONTH));
        data.add(new NameValuePair("minyear", year));
        data.add(new NameValuePair("minmonth", month));
        data.add(new NameValuePair("minday", day));

        year = String.format("%04d", end.get(Calendar.YEAR));
        month = String.format("%02d", end.get(Calendar.MONTH) + 1);
        day = String.format("%02d", end.get(Calendar.DAY_OF_MONTH));
        data.add(new NameValuePair("maxyear", year));
        data.add(new NameValuePair("maxmonth", month));
        data.add(new NameValuePair("maxday", day));
        // The list date fields carry the same values as the end date.
        year = String.format("%04d", end.get(Calendar.YEAR));
        month = String.format("%02d", end.get(Calendar.MONTH) + 1);
        day = String.format("%02d", end.get(Calendar.DAY_OF_MONTH));
        data.add(new NameValuePair("listyear", year));
        data.add(new NameValuePair("listmonth", month));
        data.add(new NameValuePair("listday", day));
    }

    /**
     * An unparsable stored date is logged and left null rather than thrown, so the returned range
     * fails isValid.
     */
    public static NCDCDateOption load(Preferences prefs) {
        String dateFormat = prefs.get(NCDCMessages.PREFS_DATE_FORMAT, DEFAULT_DATE_FORMAT);
        SimpleDateFormat formater = new SimpleDateFormat(dateFormat);
        String fromString = prefs.get(NCDCMessages.PREFS_FROM, DEFAULT_FROM);
        Date from = null;
        try {
            from = formater.parse(fromString);
        } catch (ParseException e) {
            logger.warning("load: Caught ParseException.\n" + e.getLocalizedMessage());
        }
        String toString = prefs.get(NCDCMessages.PREFS_TO, DEFAULT_TO);
        Date to = null;
        try {
            to = formater.parse(toString);
        } catch (ParseException e) {
            logger.warning("load: Caught ParseException.\n" + e.getLocalizedMessage());
        }
        return new NCDCDateRange(from, to);
    }

    /**
     * A null date writes nothing, so the value stored earlier stays in place.
     */
    public void save(Preferences prefs) {
        String dateFormat = prefs.get(NCDCMessages.PREFS_DATE_FORMAT, DEFAULT_DATE_FORMAT);
        SimpleDateFormat formater = new SimpleDateFormat(dateFormat);
        if (_start != null) {
            String fromString = formater.format(_start);
            prefs.put(NCDCMessages.PREFS_FROM, fromString);
        }
        if (_end != null) {
            String toString = formater.format(_end);
            prefs.put(NCDCMessages.PREFS_TO, toString);
        }
    }

    @Override
    public boolean isValid() {
        boolean retval = true;
        // Because after() is strict, equal start and end dates pass the check below.
        if (_start == null || _end == null) {
            // had an invalid day
            retval = false;
        } else if (_start.after(_end)) {
            // start is past end
            retval = false;
        }
        return retval;
    }
}
