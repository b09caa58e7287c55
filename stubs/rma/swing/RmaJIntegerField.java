/*
 * Stand-in for the maker's integer text field.
 */
package rma.swing;

import javax.swing.JTextField;

public class RmaJIntegerField extends JTextField {

    public int getValue() {
        try {
            return Integer.parseInt(getText().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public void setValue(int value) {
        setText(Integer.toString(value));
    }
}
