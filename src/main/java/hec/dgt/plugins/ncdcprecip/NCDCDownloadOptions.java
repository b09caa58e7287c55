/*
 * Holds the settings for an NCDC precipitation download and persists most of them in a per-user
 * Preferences node. load() and save() resolve the node NCDCPrecipPlugin beneath the runtime
 * class's package node. They then delegate to load(Preferences), which reads each key with a
 * default, and save(Preferences), which writes every key back. The date option is stored through
 * NCDCDateRange. saveStationListPrefs writes only the station-file keys, and the station list
 * itself is never persisted.
 */
package hec.dgt.plugins.ncdcprecip;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

public class NCDCDownloadOptions {

    private final static Logger logger = Logger.getLogger(NCDCDownloadOptions.class.getName());

    public static final String DELIMITER_COMMA = ",";
    public static final String DELIMITER_SPACE = " ";

    public static final String _1_HOUR = "1 Hour";
    public static final String _15_MINUTE = "15 Minute";
    /**
     * These labels are localized text fetched when the class loads. The format option list, the
     * default format and the stored PREFS_FORMAT value all use this text, so a value saved under
     * one locale will not match these constants under another.
     */
    public static final String DELIMITED = NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_DELIMITED).getText();
    public static final String FIXED_LENGTH = NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_FIXED_LENGTH).getText();

    public static final String VARIABLE_LENGTH = NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_VARIABLE_LENGTH).getText();

    private static final String PREFS_NODE = "NCDCPrecipPlugin";
    private static final String DEFAULT_EMAIL = "";
    private static final String DEFAULT_TYPE = _15_MINUTE;
    private static final String DEFAULT_FORMAT = DELIMITED;
    private static final String DEFAULT_DELIMITER = DELIMITER_COMMA;
    private static final boolean DEFAULT_INC_STATION = false;
    private static final boolean DEFAULT_RANGE = false;
    private static final boolean DEFAULT_UPDATE_STATION = false;
    /**
     * The defaults for the station-file modified and ETag values also come from message text.
     */
    private static final String DEFAULT_MODIFIED = NCDCI18n.getI18n(NCDCMessages.STATION_MODIFIED).getText();
    private static final String DEFAULT_ETAG = NCDCI18n.getI18n(NCDCMessages.STATION_ETAG).getText();

    private List<String> _stationList = new ArrayList<>();
    private NCDCDateOption _precipDateOption;
    private String _delimiter = DEFAULT_DELIMITER;
    private String _email = DEFAULT_EMAIL;
    private String _type = DEFAULT_TYPE;
    /**
     * These two fields are package-private, unlike the others, so classes in this package can read
     * them directly.
     */
    boolean _includeStationName = DEFAULT_INC_STATION;
    boolean _updateStationList = DEFAULT_UPDATE_STATION;
    private String _format = DEFAULT_FORMAT;
    /**
     * Starts null, as do the two fields below. save(Preferences) hands these to Preferences.put,
     * which rejects null values, so load or the setters must run before saving.
     */
    private String _overrideStationLocation = null;
    private String _stationFileModified;
    private String _stationETag;

    public void setStationList(String station) {
        // Replaces the list with a new one-element list instead of altering the current one.
        _stationList = new ArrayList<>();
        _stationList.add(station);
    }

    public void setStationList(List<String> stations) {
        // Keeps the caller's list itself, so later changes the caller makes to it show here.
        _stationList = stations;
    }

    public List<String> getStationList() {
        return _stationList;
    }

    public void setStationNamesInData(boolean b) {
        _includeStationName = b;
    }

    public void setType(String type) {
        _type = type;
    }

    public void setDateOption(NCDCDateOption precipDateRange) {
        _precipDateOption = precipDateRange;
    }

    public NCDCDateOption getDateOption() {
        return _precipDateOption;
    }

    public void setDelimiter(String delim) {
        _delimiter = delim;
    }

    public String getDelimiter() {
        return _delimiter;
    }

    public static String[] getFormatOptions() {
        return new String[]{NCDCDownloadOptions.DELIMITED, NCDCDownloadOptions.FIXED_LENGTH, NCDCDownloadOptions.VARIABLE_LENGTH};
    }

    public static String[] getTypeOptions() {
        return new String[]{_15_MINUTE, _1_HOUR};
    }

    public String getEmail() {
        return _email;
    }

    public String getType() {
        return _type;
    }

    public String getFormat() {
        return _format;
    }

    public boolean includeStationName() {
        return _includeStationName;
    }

    public void setFormat(String item) {
        _format = item;
    }

    public void setEmail(String email) {
        _email = email;
    }

    /**
     * Returns this so creation and loading can be chained.
     */
    public NCDCDownloadOptions load() {
        Preferences prefs = getPreferencesNode(PREFS_NODE);
        this.load(prefs);
        return this;
    }

    /**
     * The node path follows the runtime class's package, so a subclass in another package reads
     * and writes a different node.
     */
    protected Preferences getPreferencesNode(String nodeName) {
        Preferences retval = null;
        Preferences node = Preferences.userNodeForPackage(this.getClass());
        if (node != null) {
            retval = node.node(nodeName);
        }
        return retval;
    }

    public void save() {
        Preferences prefs = getPreferencesNode(PREFS_NODE);
        this.save(prefs);
    }

    public void load(Preferences prefs) {
        // Load the preference
        _email = prefs.get(NCDCMessages.PREFS_EMAIL, DEFAULT_EMAIL);
        _type = prefs.get(NCDCMessages.PREFS_TYPE, DEFAULT_TYPE);
        _format = prefs.get(NCDCMessages.PREFS_FORMAT, DEFAULT_FORMAT);
        _delimiter = prefs.get(NCDCMessages.PREFS_DELIMITER, DEFAULT_DELIMITER);

        _includeStationName = prefs.getBoolean(NCDCMessages.PREFS_INC_STATION, DEFAULT_INC_STATION);
        _updateStationList = prefs.getBoolean(NCDCMessages.PREFS_UPDATE_STATION, DEFAULT_UPDATE_STATION);

        // The default is false, so with no saved flag the date option keeps its current value
        // (null on a fresh object). hasValidDateOption then stays false until an option is set.
        boolean useRange = prefs.getBoolean(NCDCMessages.PREFS_DATE_RANGE, DEFAULT_RANGE);
        if (useRange) {
            _precipDateOption = NCDCDateRange.load(prefs);
        } else {
            logger.severe("Error: Only Date Ranges are currently supported");
        }
        // A missing override loads as an empty string, not null.
        _overrideStationLocation = prefs.get(NCDCMessages.PREFS_STATION_OVERRIDE, "");
        _stationFileModified = prefs.get(NCDCMessages.PREFS_STATION_MODIFIED, DEFAULT_MODIFIED);
        _stationETag = prefs.get(NCDCMessages.PREFS_STATION_ETAG, DEFAULT_ETAG);
    }

    public void save(Preferences prefs) {
        // Save the preference
        prefs.put(NCDCMessages.PREFS_EMAIL, _email);
        prefs.put(NCDCMessages.PREFS_TYPE, _type);
        prefs.put(NCDCMessages.PREFS_FORMAT, _format);
        prefs.put(NCDCMessages.PREFS_DELIMITER, _delimiter);
        prefs.putBoolean(NCDCMessages.PREFS_INC_STATION, _includeStationName);
        prefs.putBoolean(NCDCMessages.PREFS_UPDATE_STATION, _updateStationList);
        // Stays true when no date option is set, so a later load still tries the stored or default
        // range dates.
        boolean useRange = true;
        if (_precipDateOption != null) {
            if (_precipDateOption instanceof NCDCDateRange) {
                useRange = true;
                NCDCDateRange precipDateRange = (NCDCDateRange) _precipDateOption;
                // Writes the start and end keys into this same node.
                precipDateRange.save(prefs);
            } else {
                // Any other option type is recorded as not a range, and load then skips it.
                useRange = false;
            }
        }
        prefs.putBoolean(NCDCMessages.PREFS_DATE_RANGE, useRange);
        prefs.put(NCDCMessages.PREFS_STATION_OVERRIDE, _overrideStationLocation);
        prefs.put(NCDCMessages.PREFS_STATION_MODIFIED, _stationFileModified);
        prefs.put(NCDCMessages.PREFS_STATION_ETAG, _stationETag);
    }

    /**
     * Returns false both when no option is set and when the option rejects its own values.
     */
    public boolean hasValidDateOption() {
        boolean retval = true;
        if (_precipDateOption == null) {
            retval = false;
        } else if (!_precipDateOption.isValid()) {
            retval = false;
        }
        return retval;
    }

    public void setUpdateStationList(boolean selected) {
        _updateStationList = selected;
    }

    public boolean getUpdateStationList() {
        return _updateStationList;
    }

    public String getOverrideStationLocation() {
        return _overrideStationLocation;
    }

    public void setOverrideStationLocation(String location) {
        _overrideStationLocation = location;
    }
    
    public String getStationModified(){
        return _stationFileModified;
    }
    
    public String getStationETag(){
        return _stationETag;
    }

    /**
     * Unlike save(Preferences), this skips null values, so only the station-file keys that have
     * values are written.
     */
    public void saveStationListPrefs() {
        Preferences prefs = getPreferencesNode(PREFS_NODE);

        if (_overrideStationLocation != null) {
            prefs.put(NCDCMessages.PREFS_STATION_OVERRIDE, _overrideStationLocation);
        }
        if (_stationFileModified != null) {
            prefs.put(NCDCMessages.PREFS_STATION_MODIFIED, _stationFileModified);
        }
        if (_stationETag != null) {
            prefs.put(NCDCMessages.PREFS_STATION_ETAG, _stationETag);
        }
    }

    public void setStationETag(String eTag) {
        _stationETag = eTag;
    }

    public void setStationModified(String modified) {
        _stationFileModified = modified;
    }
}
