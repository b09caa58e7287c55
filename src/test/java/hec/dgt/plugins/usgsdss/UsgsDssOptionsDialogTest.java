/*
 * Opens the options dialog on a thread of its own through Dialogs, since the dialog is modal, and
 * checks that it starts filled from options saved beforehand, swaps its cards and time zone panel
 * with the data type, and that OK stores its fields while Cancel stores nothing. Each case saves
 * options with saved, opens the dialog by one of three routes (the host's action by name,
 * showOptionsDialog, or the plug-in's first action), edits controls on the event thread, presses a
 * button and reads the options back with a fresh load. saved also sets up every download in
 * UsgsDssDownloadTest.
 */
package hec.dgt.plugins.usgsdss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hec.plugins.usgs.UsgsDateField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import standin.Dialogs;
import standin.Host;

public class UsgsDssOptionsDialogTest {

    /**
     * Midnight in the default time zone, the form the options are compared against after a save
     * and load.
     */
    static Date day(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    /**
     * Loads first so any option not set here keeps its stored value; period of record is always
     * cleared, and callers that want it set must change it and save again.
     */
    static UsgsDssOptions saved(String type, String start, String end, int timeZone) throws Exception {
        UsgsDssOptions options = new UsgsDssOptions();
        options.load();
        options.setFilename("saved.dss");
        options.setDatatype(type);
        options.setStartDate(day(start));
        options.setEndDate(day(end));
        options.setIsPeriodOfRecord(false);
        options.setTimeZone(timeZone);
        options.save();
        return options;
    }

    /**
     * A new object each time, so the values come from what was last saved and not from an instance
     * the dialog still holds.
     */
    private static UsgsDssOptions loaded() {
        UsgsDssOptions options = new UsgsDssOptions();
        options.load();
        return options;
    }

    /** Runs the action on a thread of its own (the dialog is modal) and returns the dialog once shown. */
    private static UsgsDssOptionsDialog open(Runnable action) throws Exception {
        // Dialogs.open returns the first showing window of the type, so a dialog left showing
        // would be found instead of the new one.
        for (Window w : Window.getWindows()) {
            SwingUtilities.invokeAndWait(() -> w.setVisible(false)); // left by a failed test
        }
        UsgsDssOptionsDialog dialog = Dialogs.open(UsgsDssOptionsDialog.class, action);
        // Gives the event thread time after the window first shows, before the case reads its
        // fields.
        Thread.sleep(200);
        return dialog;
    }

    /**
     * Only showing components are collected, so under the card layout only the active card's
     * fields are found, in component order; the first date field is the start and the second the
     * end.
     */
    private static <T> List<T> showing(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && child.isShowing()) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                showing((Container) child, type, found);
            }
        }
        return found;
    }

    /**
     * Throws IndexOutOfBoundsException when nothing of the type is showing.
     */
    private static <T> T first(Container c, Class<T> type) {
        return showing(c, type, new ArrayList<>()).get(0);
    }

    private static void press(UsgsDssOptionsDialog dialog, String name) throws Exception {
        Dialogs.press(dialog, name);
        // Both OK and Cancel must close the dialog; Dialogs.press waits for the click on the event
        // thread, so the check sees the result.
        assertFalse(dialog.isVisible());
    }

    @Test
    public void optionsOpensFilledFromSavedShowsCardAndTimeZoneForTypeAndOkSaves() throws Exception {
        // Time zone code 3 is expected to select the local button.
        saved("Daily", "1930-10-01", "1931-09-30", 3);
        UsgsDssOptionsDialog dialog = open(() -> {
            try {
                new Host(System.out).runAction(UsgsDssPlugin.class.getName(), "Options");
            } catch (ReflectiveOperationException ex) {
                // Runnable cannot throw a checked exception, so the reflective failure is wrapped.
                throw new IllegalStateException(ex);
            }
        });
        JComboBox<?> combo = first(dialog, JComboBox.class);
        assertEquals("Daily", combo.getSelectedItem());
        List<UsgsDateField> dates = showing(dialog, UsgsDateField.class, new ArrayList<>());
        assertEquals("1930-10-01", dates.get(0).getText());
        assertEquals("1931-09-30", dates.get(1).getText());
        assertTrue(dialog._localButton.isSelected());
        assertTrue(dialog._timeZonePanel.isShowing());

        // The Annual Peak card hides the time zone panel; the Instantaneous card shows it again.
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem("Annual Peak Data"));
        assertTrue(dialog._annualPanel.isShowing());
        assertFalse(dialog._timeZonePanel.isShowing());
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem("Instantaneous (15-min, hourly)"));
        assertTrue(dialog._instPanel.isShowing());
        assertTrue(dialog._timeZonePanel.isShowing());

        // The Instantaneous card's own dates and period-of-record box are the ones saved.
        List<UsgsDateField> inst = showing(dialog, UsgsDateField.class, new ArrayList<>());
        // Swing controls are changed only on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            inst.get(0).setText("2020-03-07");
            inst.get(1).setText("2020-03-08");
            dialog._instPorCheckBox.setSelected(true);
            dialog._gmtButton.setSelected(true);
        });
        press(dialog, "OK");
        UsgsDssOptions options = loaded();
        assertEquals("Instantaneous (15-min, hourly)", options.getDatatype());
        assertEquals(day("2020-03-07"), options.getStartDate());
        assertEquals(day("2020-03-08"), options.getEndDate());
        assertTrue(options.isPeriodOfRecord());
        // Choosing the GMT button stores code 1.
        assertEquals(1, options.getTimeZone());
    }

    /** A saved period of record disables the dates it fills, and the Instantaneous box toggles its own. */
    @Test
    public void periodOfRecordDisablesTheDatesOfItsCard() throws Exception {
        UsgsDssOptions options = saved("Instantaneous (15-min, hourly)", "2020-03-07", "2020-03-08", 2);
        options.setIsPeriodOfRecord(true);
        // saved has already cleared period of record, so it is set and saved a second time.
        options.save();
        UsgsDssOptionsDialog dialog = open(() -> new UsgsDssPlugin().showOptionsDialog());
        List<UsgsDateField> inst = showing(dialog, UsgsDateField.class, new ArrayList<>());
        // With period of record saved, both dates of the Instantaneous card start disabled.
        assertFalse(inst.get(0).isEnabled() || inst.get(1).isEnabled());
        // Clearing the box by a click re-enables both of its dates.
        SwingUtilities.invokeAndWait(dialog._instPorCheckBox::doClick);
        assertTrue(inst.get(0).isEnabled() && inst.get(1).isEnabled());
        press(dialog, "Cancel");
    }

    @Test
    public void cancelSavesNothing() throws Exception {
        saved("Daily", "2020-01-10", "2020-01-12", 2);
        UsgsDssPlugin plugin = new UsgsDssPlugin();
        Runnable action = () -> plugin.getActions()[0].actionPerformed(new ActionEvent(this, 0, "Options"));
        UsgsDssOptionsDialog dialog = open(action);
        JTextField file = first(dialog, JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            file.setText("changed.dss");
            first(dialog, JComboBox.class).setSelectedItem("Real Time");
            // The time zone code saved before is 2, so selecting GMT is a change that Cancel must
            // drop.
            dialog._gmtButton.setSelected(true);
        });
        press(dialog, "Cancel");
        assertEquals("saved.dss", loaded().getFilename());
        assertEquals("Daily", loaded().getDatatype());
        assertEquals(2, loaded().getTimeZone());
    }
}
