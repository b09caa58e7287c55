package hec.dgt.plugins.demdownload;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Plugin localizer.
 */
public class DemMessages {

    /**
     * Keep this name in step with DemI18n.DEM_BUNDLE_NAME, since both refer to the same bundle.
     */
    private static final String BUNDLE_NAME =
            "hec.dgt.plugins.demdownload.DemPlugin";
    /**
     * A missing bundle fails class initialization, so getString never runs.
     */
    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle(BUNDLE_NAME);
    /**
     * Unlike the label keys, this one is package-private.
     */
    static final String DEM_PREFS_NODE = "DemOptions.PrefsKey.Node";
    public static final String DEM_DATA_DIALOG_SIZE_LABEL = "DemDataDialog.Size";
    public static final String DEM_DATA_DIALOG_COMPRESSION_LABEL = "DemDataDialog.Compression";
    public static final String DEM_DATA_DIALOG_META_LABEL = "DemDataDialog.Meta";
    public static final String DEM_DATA_DIALOG_RESULT_LABEL = "DemDataDialog.Result";
    public static final String DEM_DATA_DIALOG_SOURCE_LABEL = "DemDataDialog.Source";
    public static final String DEM_DATA_DIALOG_DEM_NODE = "DemDataDialog.DemNode";

    private DemMessages() {
        // Cannot instantiate
    }

    /**
     * Looks up a message in the resource bundle.
     *
     * @param key the message key
     * @return the message, or the key wrapped in '!' if it is missing
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
