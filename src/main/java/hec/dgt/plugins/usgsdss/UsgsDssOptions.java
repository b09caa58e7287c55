/*
 * Holds the USGS download settings and stores them in java.util.prefs: file name, data type, start
 * and end dates, the period-of-record flag, days back and a time-zone option. The no-argument save
 * and load use a child node of this package's user node, named from an i18n lookup. The
 * Preferences-taking overloads do the actual work, so callers can point them at another node.
 * Dates are stored as locale-formatted text, and a missing or unparsable date loads back as null.
 * Missing keys load as DEF_FILENAME, DEF_DATATYPE, false, 0 and option 2.
 */
package hec.dgt.plugins.usgsdss;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class UsgsDssOptions implements Cloneable {

	public static final Logger logger = Logger.getLogger(UsgsDssOptions.class.getName());

	// Defaults
	public static final String DEF_DATATYPE = "Instantaneous (15-min, hourly)";
	public static final String DEF_FILENAME = "usgs.dss";

	public static final String PERIOD_OF_RECORD = "IsPeriodOfRecord";
	public static final String END_DATE = "EndDate";
	public static final String START_DATE = "StartDate";
	public static final String DATETYPE = "Datetype";
	public static final String FILENAME = "Filename";
	public static final String TIME_ZONE_OPTION = "TimeZoneOption";
	/**
	 * Codes match the dialog's radio buttons: 1 GMT, 2 LST, 3 Local; any other loaded value is
	 * shown there as LST.
	 */
	public static final int DEF_TIME_ZONE_OPTION = 2; // Store in LST
	public static final String DAYS_BACK = "DaysBack";

	static final String OPTIONS_NODE = "UsgsOptions.PrefsKey.Node";

	/**
	 * Resolved once, when the class loads, from the i18n entry keyed by OPTIONS_NODE.
	 */
	private static final String PREFS_NODE = UsgsDssPluginI18n.getI18n(OPTIONS_NODE).getName();

	// members
	public String filename;
	public String datatype;
	public Date startDate;
	public Date endDate;
	public boolean isPeriodOfRecord;
	public int daysBack;
	private int timeZoneOption;

	public static Preferences getPreferencesNode(String nodeName) {
		Preferences retval = null;
		Preferences node = Preferences.userNodeForPackage(UsgsDssOptions.class);
		// Preferences.node creates the child node if it does not exist yet, so this returns a
		// usable node even on first run.
		if (node != null) retval = node.node(nodeName);
		return retval;
	}



	/*
	 * All of the preference reading and writing is in this area. It is
	 * encapsulated in methods that follow a save()/load() pattern.
	 */

	protected Preferences getPreferencesNode() {
		return getPreferencesNode(PREFS_NODE);
	}

	public void save() {
		save(getPreferencesNode());
	}

	public void load() {
		load(getPreferencesNode());
	}

	public void save(Preferences prefs) {
		// Preferences.put throws NullPointerException for a null value, so the filename and
		// datatype must be set before saving.
		prefs.put(FILENAME, getFilename());
		prefs.put(DATETYPE, getDatatype());
		String startStr = getDateAsPrefString(getStartDate());
		// A null date removes its key instead of leaving an older value, so the next load gives
		// null for it.
		if (startStr != null)
			prefs.put(START_DATE, startStr);
		else
			prefs.remove(START_DATE);
		String endStr = getDateAsPrefString(getEndDate());
		if (endStr != null)
			prefs.put(END_DATE, endStr);
		else
			prefs.remove(END_DATE);
		prefs.putBoolean(PERIOD_OF_RECORD, isPeriodOfRecord());
		prefs.putInt(DAYS_BACK, getDaysBack());
		prefs.putInt(TIME_ZONE_OPTION, timeZoneOption);
		try {
			// Flush failures are only logged; the caller is not told that the values may not have
			// reached the backing store.
			prefs.flush();
		} catch (BackingStoreException ex) {
			Logger.getLogger(UsgsDssOptions.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public void load(Preferences prefs) {
		// Keys that are absent fall back to these defaults, so load on a fresh node gives
		// "usgs.dss", the instantaneous type, no dates, false, 0 and LST.
		setFilename(prefs.get(FILENAME, DEF_FILENAME));
		setDatatype(prefs.get(DATETYPE, DEF_DATATYPE));
		setStartDate(getPrefAsDate(prefs, START_DATE, null));
		setEndDate(getPrefAsDate(prefs, END_DATE, null));
		setIsPeriodOfRecord(prefs.getBoolean(PERIOD_OF_RECORD, false));
		setDaysBack(prefs.getInt(DAYS_BACK, 0));
		setTimeZone(prefs.getInt(TIME_ZONE_OPTION, DEF_TIME_ZONE_OPTION));
	}

	public static String getDateAsPrefString(Date input) {
		String retval = null;
		if (input != null) {
			DateFormat df = getDateFormat();
			retval = df.format(input);
		}
		return retval;
	}

	public static Date getPrefAsDate(Preferences prefs, String key, Date defaultVal) {
		Date retval = null;
		if (prefs != null) {
			String found = prefs.get(key, null);
			// An empty stored string counts as absent and gives the default.
			if (found != null && !found.isEmpty()) {
				DateFormat df = getDateFormat();
				try {
					retval = df.parse(found);
				} catch (ParseException ex) {
					logger.log(Level.INFO, "Failed to parse preference for:" + key + " with value:" + found + " into a Date.", ex);
				}
			}
		}
		// Both a missing key and a failed parse end here and return defaultVal, which load passes
		// as null.
		if (null == retval) retval = defaultVal;
		return retval;
	}

	/**
	 * A new DateFormat is built on each call, so callers never share one instance.
	 */
	public static DateFormat getDateFormat() {
		// The default locale's medium date (four-digit year) and short time style. Stored dates
		// lose seconds and milliseconds and parse back only under the same locale.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		return df;
	}

	/*
	 * All of the getters and setters are in this area.  These do nothing other than set the boring
	 * getter and setter stuff.
	 */

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setIsPeriodOfRecord(boolean isPeriodOfRecord) {
		this.isPeriodOfRecord = isPeriodOfRecord;
	}

	public void setDaysBack(int daysBack) {
		this.daysBack = daysBack;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public boolean isPeriodOfRecord() {
		return isPeriodOfRecord;
	}

	public int getDaysBack() {
		return daysBack;
	}

	void setTimeZone(int timeZoneOption) {
		this.timeZoneOption = timeZoneOption;
	}

	int getTimeZone() {
		return timeZoneOption;
	}

	@Override
	protected UsgsDssOptions clone() throws CloneNotSupportedException {
		// The copy is shallow: strings and Date objects are shared with the original, while
		// primitive fields are copied.
		return (UsgsDssOptions)super.clone();
	}



}
