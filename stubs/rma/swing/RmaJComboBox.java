/*
 * Stand-in for the maker's combo box: a plain JComboBox.
 */
package rma.swing;

import java.util.Vector;

import javax.swing.JComboBox;

public class RmaJComboBox extends JComboBox {

    public RmaJComboBox(Object[] items) {
        super(items);
    }

    public RmaJComboBox(Vector items) {
        super(items);
    }
}
