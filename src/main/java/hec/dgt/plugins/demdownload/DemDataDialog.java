/*
 * Shows five choice boxes for a DEM download request (source, result, meta, compression, size)
 * plus a command panel, and writes each choice into a DemModel as the user changes it. The
 * constructor builds the empty boxes, lets the model fill them through the DemView setters,
 * selects the entries that start with the model's stored values, and only then attaches listeners.
 * Each listener stores a fixed-length prefix of the chosen entry, which the startsWith selection
 * later matches against. OK saves the model, and Cancel sets the flag that isCanceled reports.
 */
package hec.dgt.plugins.demdownload;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;

public class DemDataDialog
        extends RmaJDialog
        implements DemView {

    private static final String DEM_DATA_DIALOG_DEM_DIALOG_TITLE =
            "DemDataDialog.DemDialogTitle";
    /**
     * May be null; every use below checks for that, and then the boxes stay empty and OK only
     * hides the dialog and clears the canceled flag.
     */
    private DemModel _options;
    /**
     * Starts false; the command-panel listener below is the only code here that sets it.
     */
    protected boolean _canceled;
    private ButtonCmdPanel _cmdPanel;
    private RmaJComboBox _sourceField;
    private RmaJComboBox _resultField;
    private RmaJComboBox _metaField;
    private RmaJComboBox _compField;
    private RmaJComboBox _sizeField;

    public DemDataDialog(Frame parent, DemModel options) {
        super(parent,
                DemI18n.getI18n(DEM_DATA_DIALOG_DEM_DIALOG_TITLE).getText(),
                true);

        // The boxes must exist before initializeView, because the model fills them through the
        // setAvailable* callbacks, which call resetCombo on these fields.
        buildControls();
        _options = options;
        if (_options != null) {
            _options.initializeView(this);
            initializeSelections(_options);
        }

        // Listeners go on last: selecting entries fires combo action events, and attaching them
        // earlier would push those start-up selections back into the model as if the user had
        // chosen them.
        addListeners();
    }

    /**
     * Does nothing for a null model; otherwise each box selects its first entry beginning with the
     * model's stored code, e.g. a stored source "abc" selects an entry "abc - text".
     */
    private void initializeSelections(DemModel options) {
        if (options != null) {
            selectEntryThatStartsWith(_sourceField, options.getSource());
            selectEntryThatStartsWith(_resultField, options.getResult());
            selectEntryThatStartsWith(_metaField, options.getMeta());
            selectEntryThatStartsWith(_compField, options.getComp());
            selectEntryThatStartsWith(_sizeField, options.getSize());
        }
    }

    /**
     * Linear scan that stops at the first match, so with entries "a1" and "a2" the prefix "a"
     * selects "a1". No match leaves the selection as it was, and an empty prefix matches the first
     * entry. Every entry must be a String, and a null prefix throws NullPointerException once the
     * box has an entry.
     */
    private void selectEntryThatStartsWith(JComboBox combo, String prefix) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            String entry = (String) combo.getItemAt(i);
            if (entry.startsWith(prefix)) {
                combo.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Lays out a two-column grid: labels in column 0 with no horizontal weight, boxes in column 1
     * with weightx 1 and horizontal fill, so extra width goes only to the boxes. Rows 0 to 4 hold
     * the five fields and row 5 the command panel.
     */
    protected void buildControls() {

        this.getContentPane().setLayout(new GridBagLayout());

        JLabel label =
                DemI18n.getI18n(
                DemMessages.DEM_DATA_DIALOG_SOURCE_LABEL).createJLabel();
        // One constraints object is reused for every cell, so each block resets every field it
        // relies on. Only the last row changes gridwidth, and that value would carry over to
        // anything added after it.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        this.getContentPane().add(label, gbc);

        {
            _sourceField = new RmaJComboBox(new Vector());
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = RmaInsets.INSETS5505;
            this.getContentPane().add(_sourceField, gbc);
        }

        {
            label =
                    DemI18n.getI18n(
                    DemMessages.DEM_DATA_DIALOG_RESULT_LABEL).createJLabel();
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = RmaInsets.INSETS5505;
            this.getContentPane().add(label, gbc);

            _resultField = new RmaJComboBox(new Vector());
            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = RmaInsets.INSETS5505;
            this.getContentPane().add(_resultField, gbc);
        }

        {
            label =
                    DemI18n.getI18n(
                    DemMessages.DEM_DATA_DIALOG_META_LABEL).createJLabel();
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = RmaInsets.INSETS5505;
            this.getContentPane().add(label, gbc);

            _metaField = new RmaJComboBox(new Vector());
            gbc.gridx = 1;
            gbc.gridy = 2;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = RmaInsets.INSETS5505;
            this.getContentPane().add(_metaField, gbc);
        }

        {
            label =
                    DemI18n.getI18n(
                    DemMessages.DEM_DATA_DIALOG_COMPRESSION_LABEL).createJLabel();

            gbc.gridx = 0;
            gbc.gridy = 3;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = RmaInsets.INSETS5505;
            this.getContentPane().add(label, gbc);

            _compField = new RmaJComboBox(new Vector());
            gbc.gridx = 1;
            gbc.gridy = 3;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = RmaInsets.INSETS5505;
            this.getContentPane().add(_compField, gbc);
        }

        {
            label =
                    DemI18n.getI18n(
                    DemMessages.DEM_DATA_DIALOG_SIZE_LABEL).createJLabel();

            gbc.gridx = 0;
            gbc.gridy = 4;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = RmaInsets.INSETS5505;
            this.getContentPane().add(label, gbc);

            _sizeField = new RmaJComboBox(new Vector());
            gbc.gridx = 1;
            gbc.gridy = 4;
            gbc.weightx = 1.0;
            gbc.weighty = 0.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = RmaInsets.INSETS5505;
            this.getContentPane().add(_sizeField, gbc);
        }

        // Add the Ok and Cancel buttons
        {
            _cmdPanel = new ButtonCmdPanel(12);
            gbc.gridx = 0;
            gbc.gridy = 5;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            // Spans both columns so the command panel runs under the labels and the boxes alike.
            gbc.gridwidth = 2;
            gbc.anchor = GridBagConstraints.SOUTHWEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = RmaInsets.INSETS5505;
            this.getContentPane().add(_cmdPanel, gbc);
        }

        this.pack();

        // pack() runs while every box is still empty, so the computed width allows for no entries.
        // The extra 200 pixels are the only room made for the entries the model adds afterwards.
        Dimension size = this.getSize();
        this.setSize(new Dimension(size.width + 200, size.height));

        this.setLocationRelativeTo(this.getParent());
    }

    protected void addListeners() {

        _sourceField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                sourceActionPerformed(evt);
            }
        });
        _resultField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                resultActionPerformed(evt);
            }
        });
        _metaField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                metaActionPerformed(evt);
            }
        });
        _compField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                compActionPerformed(evt);
            }
        });
        _sizeField.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                sizeActionPerformed(evt);
            }
        });
        _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {

            public void buttonCmdActionPerformed(ActionEvent event) {
                // IDs 4 and 8 are the only ones handled, and any other ID is ignored. Cancel only
                // skips save(): choices already made have reached the model through the combo
                // listeners.
                switch (event.getID()) {
                    case 4: // cancel
                        _canceled = true;
                        setVisible(false);
                        break;
                    case 8: // ok
                        _canceled = false;
                        setVisible(false);
                        // With no model, OK only hides the dialog and records that it was not
                        // canceled.
                        if (_options != null) {
                            _options.save();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Stores the whole selected entry, unlike the other handlers, so the model's size value is the
     * full display text and is null when nothing is selected.
     */
    protected void sizeActionPerformed(ActionEvent evt) {
        JComboBox combo = (JComboBox) evt.getSource();
        String value = (String) combo.getSelectedItem();
        if (_options != null) {
            _options.setSize(value);
        }
    }

    protected void compActionPerformed(ActionEvent evt) {
        JComboBox combo = (JComboBox) evt.getSource();
        // Keeps only the first character, e.g. the entry "x - text" stores "x". An empty entry
        // throws StringIndexOutOfBoundsException, and a null selection throws
        // NullPointerException.
        String value = ((String) combo.getSelectedItem()).substring(0, 1);
        if (_options != null) {
            _options.setComp(value);
        }
    }

    protected void metaActionPerformed(ActionEvent evt) {
        JComboBox combo = (JComboBox) evt.getSource();
        // Same one-character code as compression; selectEntryThatStartsWith later matches it
        // against the start of the entry.
        String value = ((String) combo.getSelectedItem()).substring(0, 1);
        if (_options != null) {
            _options.setMeta(value);
        }
    }

    protected void resultActionPerformed(ActionEvent evt) {
        JComboBox combo = (JComboBox) evt.getSource();
        // Two-character code, e.g. the entry "ab text" stores "ab"; entries shorter than two
        // characters throw StringIndexOutOfBoundsException.
        String value = ((String) combo.getSelectedItem()).substring(0, 2);
        if (_options != null) {
            _options.setResult(value);
        }
    }

    protected void sourceActionPerformed(ActionEvent evt) {
        JComboBox combo = (JComboBox) evt.getSource();
        // Three-character code, e.g. "abc - text" stores "abc", the prefix that
        // initializeSelections later uses to reselect that entry.
        String value = ((String) combo.getSelectedItem()).substring(0, 3);
        if (_options != null) {
            _options.setSource(value);
        }
    }

    /**
     * Meaningful once a command button has hidden the dialog; OK and Cancel set the flag just
     * before hiding it.
     */
    public boolean isCanceled() {
        return _canceled;
    }

    @Override
    public void setAvailableComp(List<String> availableComp) {
        resetCombo(_compField, availableComp);
    }

    @Override
    public void setAvailableMeta(List<String> availableMeta) {
        resetCombo(_metaField, availableMeta);
    }

    @Override
    public void setAvailableResult(List<String> availableResult) {
        resetCombo(_resultField, availableResult);
    }

    @Override
    public void setAvailableSize(List<String> availableSize) {
        resetCombo(_sizeField, availableSize);
    }

    @Override
    public void setAvailableSource(List<String> availableSource) {
        resetCombo(_sourceField, availableSource);
    }

    /**
     * Clears the box, then appends the names in list order and keeps duplicates; a null list
     * leaves the box empty.
     */
    private void resetCombo(JComboBox box, List<String> newNames) {
        box.removeAllItems();
        if (newNames != null) {
            for (String name : newNames) {
                box.addItem(name);
            }
        }
    }
}
