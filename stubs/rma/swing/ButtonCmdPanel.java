/*
 * Stand-in for the maker's OK/Cancel button panel. The int is a set of buttons (8 = OK,
 * 4 = Cancel); pressing one calls the listeners with an ActionEvent whose id is that number.
 */
package rma.swing;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ButtonCmdPanel extends JPanel {

    public static final int OK_BUTTON = 8;
    public static final int CANCEL_BUTTON = 4;

    private final List<ButtonCmdPanelListener> _listeners = new ArrayList<>();

    public ButtonCmdPanel(int buttons) {
        super(new FlowLayout(FlowLayout.RIGHT));
        if ((buttons & OK_BUTTON) != 0) {
            addButton("OK", OK_BUTTON);
        }
        if ((buttons & CANCEL_BUTTON) != 0) {
            addButton("Cancel", CANCEL_BUTTON);
        }
    }

    private void addButton(String text, int id) {
        JButton button = new JButton(text);
        button.setName(text);
        button.addActionListener(e -> {
            ActionEvent evt = new ActionEvent(this, id, text);
            for (ButtonCmdPanelListener listener : new ArrayList<>(_listeners)) {
                listener.buttonCmdActionPerformed(evt);
            }
        });
        add(button);
    }

    public void addCmdPanelListener(ButtonCmdPanelListener listener) {
        _listeners.add(listener);
    }
}
