/*
 * Stand-in for the maker's date field: a text field holding a yyyy-MM-dd date; starts on today.
 */
package rma.swing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

public class RmaJCalendarField extends JTextField {

    private static final String FORMAT = "yyyy-MM-dd";

    public RmaJCalendarField() {
        super(10);
        setDate(new Date());
    }

    public Date getDate() {
        try {
            return new SimpleDateFormat(FORMAT).parse(getText().trim());
        } catch (ParseException ex) {
            return null;
        }
    }

    public void setDate(Date date) {
        setText(date == null ? "" : new SimpleDateFormat(FORMAT).format(date));
    }
}
