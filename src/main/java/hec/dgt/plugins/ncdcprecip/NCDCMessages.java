/*
 * Holds only public static final string constants, mostly dotted keys grouped by prefix:
 * NCDCOptionsPanel. for the OPTIONS_PANEL_ fields, NCDCPrecipPlugin.Prefs. for the PREFS_ fields,
 * and plain NCDCPrecipPlugin. for the rest. These constants have no behaviour of their own, so
 * changing a value means any text that uses the old value no longer matches.
 */
package hec.dgt.plugins.ncdcprecip;

public class NCDCMessages
{
	/**
	 * Field OPTIONS_PANEL_COMMA.
	 */
	public static final String OPTIONS_PANEL_COMMA = "NCDCOptionsPanel.Comma";

	/**
	 * Field OPTIONS_PANEL_DELIMITED.
	 */
	public static final String OPTIONS_PANEL_DELIMITED = "NCDCOptionsPanel.Delimited";

	/**
	 * Field OPTIONS_PANEL_DELIMITER.
	 */
	public static final String OPTIONS_PANEL_DELIMITER = "NCDCOptionsPanel.Delimiter";

	/**
	 * Field OPTIONS_PANEL_EMAIL.
	 */
	public static final String OPTIONS_PANEL_EMAIL = "NCDCOptionsPanel.Email";

	/**
	 * Field OPTIONS_PANEL_FIXED_LENGTH.
	 */
	public static final String OPTIONS_PANEL_FIXED_LENGTH = "NCDCOptionsPanel.FixedLength";

	/**
	 * Field OPTIONS_PANEL_FORMAT.
	 */
	public static final String OPTIONS_PANEL_FORMAT = "NCDCOptionsPanel.Format";

	/**
	 * Field OPTIONS_PANEL_FROM.
	 */
	public static final String OPTIONS_PANEL_FROM = "NCDCOptionsPanel.From";

	/**
	 * Field OPTIONS_PANEL_SPACE.
	 */
	public static final String OPTIONS_PANEL_SPACE = "NCDCOptionsPanel.Space";

	/**
	 * Field OPTIONS_PANEL_STATION_CHECK.
	 */
	public static final String OPTIONS_PANEL_STATION_CHECK = "NCDCOptionsPanel.StationCheck";	

	/**
	 * Field OPTIONS_PANEL_TO.
	 */
	public static final String OPTIONS_PANEL_TO = "NCDCOptionsPanel.To";

	/**
	 * Field OPTIONS_PANEL_TYPE.
	 */
	public static final String OPTIONS_PANEL_TYPE = "NCDCOptionsPanel.Type";

	/**
	 * Field OPTIONS_PANEL_VARIABLE_LENGTH.
	 */
	public static final String OPTIONS_PANEL_VARIABLE_LENGTH = "NCDCOptionsPanel.VariableLength";


	/**
	 * Field PLUGIN.
	 */
	public static final String PLUGIN = "Plugin";

	/**
	 * Field PREFS_EMAIL.
	 */
	public static final String PREFS_EMAIL = "NCDCPrecipPlugin.Prefs.Email";

	/**
	 * Field PREFS_FROM.
	 */
	public static final String PREFS_FROM = "NCDCPrecipPlugin.Prefs.From";

	/**
	 * Field PREFS_DATE_FORMAT.
	 */
	public static final String PREFS_DATE_FORMAT = "NCDCPrecipPlugin.Prefs.DateFormat";

	/**
	 * Field PREFS_TO.
	 */
	public static final String PREFS_TO = "NCDCPrecipPlugin.Prefs.To";

	/**
	 * Field PREFS_TYPE.
	 */
	public static final String PREFS_TYPE = "NCDCPrecipPlugin.Prefs.Type";

	/**
	 * Field PREFS_FORMAT.
	 */
	public static final String PREFS_FORMAT = "NCDCPrecipPlugin.Prefs.Format";

	/**
	 * Field PREFS_DELIMITER.
	 */
	public static final String PREFS_DELIMITER = "NCDCPrecipPlugin.Prefs.Delimiter";

	/**
	 * Field PREFS_INC_STATION.
	 */
	public static final String PREFS_INC_STATION = "NCDCPrecipPlugin.Prefs.Station";
	/**
	 * Field PREFS_DATE_RANGE.
	 */
	public static final String PREFS_DATE_RANGE = "NCDCPrecipPlugin.Prefs.UseRange";

	/**
	 * These two keys use the plain NCDCPrecipPlugin. prefix, without the Prefs. segment of the
	 * preference keys above.
	 */
	public static final String NOBOX = "NCDCPrecipPlugin.NoBox";
	public static final String NOSTATIONS = "NCDCPrecipPlugin.NoStations";
	/**
	 * Despite its OPTIONS_PANEL_ name, this value uses the NCDCPrecipPlugin. prefix rather than
	 * NCDCOptionsPanel.
	 */
	public static final String OPTIONS_PANEL_UPDATE_STATION = "NCDCPrecipPlugin.UpdateStations";
	public static final String PREFS_UPDATE_STATION = "NCDCPrecipPlugin.Prefs.UpdateStation";
	/**
	 * The ETag and Modified keys exist twice, with the Prefs. segment here and without it in
	 * STATION_ETAG and STATION_MODIFIED below, so the two pairs are distinct keys.
	 */
	public static final String PREFS_STATION_ETAG = "NCDCPrecipPlugin.Prefs.Station.ETag";
	public static final String PREFS_STATION_MODIFIED = "NCDCPrecipPlugin.Prefs.Station.Modified";
	public static final String PREFS_STATION_OVERRIDE = "NCDCPrecipPlugin.Prefs.OverrideStationFile";
	/**
	 * PLUGIN above is the only value without a dotted prefix.
	 */
	public static final String STATION_URL = "NCDCPrecipPlugin.Station.URL";
	public static final String STATION_MODIFIED = "NCDCPrecipPlugin.Station.Modified";
	public static final String STATION_ETAG = "NCDCPrecipPlugin.Station.ETag";
}
