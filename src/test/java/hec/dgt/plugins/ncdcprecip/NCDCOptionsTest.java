/*
 * Checks the NCDC options dialog, opened either by the plugin's Options action through Host or by
 * NCDCOptionDialog.main. Before each test the options are saved with 1 Hour and Fixed length on
 * top of NCDCDownloadTest.options, and after each test they are removed. The handler from edit
 * records what the dialog shows, types a new email and presses a button. The tests then reload the
 * options to see that OK saved them and Cancel kept them.
 */
package hec.dgt.plugins.ncdcprecip;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rma.swing.RmaJCalendarField;
import standin.Dialogs;
import standin.Host;

public class NCDCOptionsTest {

    /**
     * One entry per dialog handled, written from the handler, hence the thread-safe list.
     */
    private final List<List<String>> shown = new CopyOnWriteArrayList<>();

    @Before
    public void saveOptions() throws Exception {
        NCDCDownloadOptions options = NCDCDownloadTest.options();
        options.setType(NCDCDownloadOptions._1_HOUR);
        options.setFormat(NCDCDownloadOptions.FIXED_LENGTH);
        options.save();
    }

    @After
    public void removeOptions() throws Exception {
        NCDCDownloadTest.clear();
    }

    /** Notes what the dialog shows (email, dates, combo choices), types a new email and presses the button. */
    private Dialogs.Answer edit(String button) {
        return dialog -> {
            List<String> fields = new ArrayList<>();
            JTextField email = null;
            // Calendar fields are JTextFields too, so they are skipped, and the last other text
            // field found is taken as the email.
            for (JTextField field : Dialogs.find(dialog, JTextField.class)) {
                email = field instanceof RmaJCalendarField ? email : field;
            }
            fields.add(email.getText());
            // Dates and combo choices are sorted so their order does not depend on layout. The
            // yyyy-MM-dd dates sort by day.
            Dialogs.find(dialog, RmaJCalendarField.class).stream().map(JTextField::getText).sorted().forEach(fields::add);
            Dialogs.find(dialog, JComboBox.class).stream().map(combo -> (String) combo.getSelectedItem()).sorted().forEach(fields::add);
            shown.add(fields);
            // An effectively final copy, so the lambda below can use it.
            JTextField typed = email;
            // The text is set on the event thread and finished before the button is pressed.
            EventQueue.invokeAndWait(() -> typed.setText("new@agency.gov"));
            Dialogs.press(dialog, button);
        };
    }

    @Test
    public void optionsActionShowsSavedOptionsAndOkSavesThem() throws Exception {
        Host host = new Host(new PrintStream(new ByteArrayOutputStream()));
        Dialogs.run(() -> host.runAction(NCDCPrecipPlugin.class.getName(), "Options"), edit("OK"));
        // Shown in order: the email, the two dates, then the two combo choices sorted.
        assertEquals(Arrays.asList("me@agency.gov", "1978-12-01", "1978-12-02", "1 Hour", "Fixed length"), shown.get(0));
        NCDCDownloadOptions saved = new NCDCDownloadOptions().load();
        assertEquals("new@agency.gov", saved.getEmail());
        // Type and format are saved unchanged, alongside the typed email.
        assertEquals("1 Hour", saved.getType());
        assertEquals("Fixed length", saved.getFormat());
    }

    @Test
    public void mainShowsSavedOptionsAndCancelKeepsThem() throws Exception {
        Dialogs.run(() -> {
            NCDCOptionDialog.main(new String[0]);
            // Keeps Dialogs.run from returning until the handler has recorded the dialog and no
            // NCDCOptionDialog is still displayable.
            do {
                Thread.sleep(50);
            } while (shown.isEmpty() || Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof NCDCOptionDialog && w.isDisplayable()));
            return null;
        }, edit("Cancel"));
        assertEquals(Arrays.asList("me@agency.gov", "1978-12-01", "1978-12-02", "1 Hour", "Fixed length"), shown.get(0));
        // Cancel leaves the saved email as it was.
        assertEquals("me@agency.gov", new NCDCDownloadOptions().load().getEmail());
    }
}
