/*
 * Stand-in for the maker's button-panel listener.
 */
package rma.swing;

import java.awt.event.ActionEvent;

public interface ButtonCmdPanelListener {

    void buttonCmdActionPerformed(ActionEvent evt);
}
