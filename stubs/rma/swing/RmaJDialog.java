/*
 * Stand-in for the maker's dialog base class: a plain JDialog.
 */
package rma.swing;

import java.awt.Frame;

import javax.swing.JDialog;

public class RmaJDialog extends JDialog {

    public RmaJDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }

    public RmaJDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
    }
}
