/*
 * Supplies localized plugin strings from the properties bundle named by BROWSER_BUNDLE_NAME,
 * handing out I18n objects keyed by a caller's prefix.
 */
package hec.dgt.plugins.usgsdss;

import com.rma.util.I18n;

import java.util.Locale;
import java.util.ResourceBundle;

public class UsgsDssPluginI18n extends I18n {


    public final static String BROWSER_BUNDLE_NAME = "hec.dgt.plugins.usgsdss.UsgsDssPlugin";
    private static final ResourceBundle BROWSER_RESOURCE_BUNDLE;


    static { 

       // This control searches only .properties files, not ResourceBundle classes. If no bundle is
       // found, getBundle throws and class initialization fails.
       ResourceBundle.Control control = ResourceBundle.Control.getControl(
           ResourceBundle.Control.FORMAT_PROPERTIES);

       BROWSER_RESOURCE_BUNDLE =  ResourceBundle.getBundle(
            BROWSER_BUNDLE_NAME,
            Locale.getDefault(),
            UsgsDssPluginI18n.class.getClassLoader(), 
            control);
    }


    protected  UsgsDssPluginI18n(String prefix, String bundleName) {
        super(prefix, bundleName);
    }
    
    /**
     * Builds a new instance on every call.
     */
    public static I18n getI18n(String prefix) {
        return new UsgsDssPluginI18n(prefix, BROWSER_BUNDLE_NAME);
    }


}
