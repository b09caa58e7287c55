/*
 * Stand-in for the maker's gage-date field: a yyyy-MM-dd date field that starts empty; getDate()
 * is null when it is empty.
 */
package hec.plugins.usgs;

import rma.swing.RmaJCalendarField;

public class UsgsDateField extends RmaJCalendarField {

    public UsgsDateField() {
        setText("");
    }
}
