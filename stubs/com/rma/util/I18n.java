/*
 * Stand-in for the maker's localizer: reads prefix + ".Name", ".Text" and ".ToolTip" from the
 * bundle; a missing key gives null.
 */
package com.rma.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JLabel;

public class I18n {

    private final String _prefix;
    private final String _bundleName;

    public I18n(String prefix, String bundleName) {
        _prefix = prefix;
        _bundleName = bundleName;
    }

    private String get(String suffix) {
        try {
            return ResourceBundle.getBundle(_bundleName, java.util.Locale.getDefault(), getClass().getClassLoader())
                    .getString(_prefix + suffix);
        } catch (MissingResourceException ex) {
            return null;
        }
    }

    public String getName() {
        return get(".Name");
    }

    public String getText() {
        return get(".Text");
    }

    public String getToolTipText() {
        return get(".ToolTip");
    }

    public JLabel createJLabel() {
        JLabel label = new JLabel(getText());
        label.setToolTipText(getToolTipText());
        return label;
    }
}
