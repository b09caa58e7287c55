package hec.dgt.plugins.demdownload;

import com.rma.util.I18n;

import java.util.ResourceBundle;

/**
 * Plugin localizer.
 */
public class DemI18n extends I18n {

    /**
     * This is the same bundle name DemMessages uses, so both classes read one set of entries.
     */
    public static final String DEM_BUNDLE_NAME =
            "hec.dgt.plugins.demdownload.DemPlugin";
    /**
     * Loaded during class initialization. A missing bundle makes loading this class fail with
     * ExceptionInInitializerError.
     */
    private static final ResourceBundle BROWSER_RESOURCE_BUNDLE =
            ResourceBundle.getBundle(DEM_BUNDLE_NAME);
    private ResourceBundle _resourceBundle;

    /**
     * Creates a new I18n instance.
     */
    protected DemI18n(String prefix, String bundleName) {
        super(prefix, bundleName);
    }

    /**
     * Returns a localizer for the given key prefix in the DEM bundle.
     */
    public static I18n getI18n(String prefix) {
        return new DemI18n(prefix, DEM_BUNDLE_NAME);
    }
}
