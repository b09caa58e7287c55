/*
 * Swing form that edits an NCDCDownloadOptions object: contact email, a from/to date range, data
 * type, output format, the delimiter and station-name choices for the delimited format, and
 * whether to check for an updated station list. setSelectionsFromOptions copies values from an
 * options object into the controls, and saveSelectionsToOptions reads the controls back into an
 * options object. The caller builds the panel from options and later calls save. The delimiter
 * controls follow the format combo: they are enabled while the DELIMITED item is selected, through
 * an item listener on that combo. Every label is looked up through NCDCI18n.
 */
package hec.dgt.plugins.ncdcprecip;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.logging.Logger;

public class NCDCOptionsPanel extends javax.swing.JPanel {
    
    private static final Logger logger = Logger.getLogger(NCDCOptionsPanel.class.getName());
    // Variables declaration - do not modify
    private javax.swing.JRadioButton _commaRadio;
    private javax.swing.JLabel _delimiterCharLabel;
    /**
     * Holds the comma and space radio buttons so that only one can be selected at a time.
     */
    private javax.swing.ButtonGroup _delimiterCharacter;
    /**
     * Sub-panel holding the delimiter label, both radio buttons and the station-name check.
     * delimiterOptionPanelSetEnabled enables or disables all of them as a unit.
     */
    private javax.swing.JPanel _delimiterOptionPanel;
    private javax.swing.JLabel _emailLabel;
    private javax.swing.JTextField _emailTextBox;
    /**
     * Its items come from NCDCDownloadOptions.getFormatOptions(). Selecting or deselecting the
     * DELIMITED item enables or disables the delimiter controls.
     */
    private javax.swing.JComboBox _formatCombo;
    private javax.swing.JLabel _formatLabel;
    /**
     * Read back as a Date together with _toCalField and saved as one NCDCDateRange.
     */
    private rma.swing.RmaJCalendarField _fromCalField;
    private javax.swing.JLabel _fromLabel;
    private javax.swing.JComboBox _typeCombo;
    private javax.swing.JLabel _typeLabel;
    private javax.swing.JRadioButton _spaceRadio;
    private javax.swing.JCheckBox _stationNameCheck;
    /**
     * Its label and tooltip both come from the OPTIONS_PANEL_UPDATE_STATION message entry.
     */
    private javax.swing.JCheckBox _checkUpdatedStationCheck;
    private rma.swing.RmaJCalendarField _toCalField;
    private javax.swing.JLabel _toLabel;
    // End of variables declaration
    
    public NCDCOptionsPanel() {
        // Starts from a newly constructed options object rather than one loaded with load(), so
        // the controls show whatever values a new NCDCDownloadOptions holds.
        this(new NCDCDownloadOptions());
    }
    
    /**
     * Order matters. The controls must exist before they are filled. The format listener is
     * attached last, so filling the format combo fires no handler, and the delimiter controls are
     * enabled to match the stored format when they are filled.
     */
    public NCDCOptionsPanel(NCDCDownloadOptions options) {
        initComponents();
        setSelectionsFromOptions(options);
        addListeners();
    }
    
    /**
     * Only the format combo gets a listener. The other controls are read only when
     * saveSelectionsToOptions is called, so editing them changes no options object directly.
     */
    private void addListeners(){
        _formatCombo.addItemListener(new ItemListener(){

            @Override
            public void itemStateChanged(ItemEvent evt) {
                // JComboBox fires two item events when the selection changes: DESELECTED for the
                // old item and SELECTED for the new one. Both events come through here.
                formatComboItemStateChanged(evt);
            }
        });
        
    }
    
    
 
    
    
    /**
     * Pushes each stored option into its control. JComboBox.setSelectedItem leaves a non-editable
     * combo unchanged when the value isn't one of its items, so an unknown type or format keeps
     * the combo's current selection.
     */
    private void setSelectionsFromOptions(NCDCDownloadOptions options){
        String email = options.getEmail();
        _emailTextBox.setText(email);
        
        NCDCDateOption dateOption = options.getDateOption();
        // Any other kind of date option leaves both calendar fields at their initial values.
        if(dateOption instanceof NCDCDateRange){
            NCDCDateRange dateRange = (NCDCDateRange)dateOption;
            _fromCalField.setDate(dateRange.getStart());
            _toCalField.setDate(dateRange.getEnd());
        }
        
        String type = options.getType();
        _typeCombo.setSelectedItem(type);
        
        String format = options.getFormat();
        _formatCombo.setSelectedItem(format);            
        // Example: with a stored format equal to DELIMITED the delimiter group is enabled. With
        // any other stored format it is disabled.
        delimiterOptionPanelSetEnabled(NCDCDownloadOptions.DELIMITED.equals(format));
            
        // The delimiter and station-name settings are copied only for the delimited format.
        // Otherwise the radio buttons keep the comma default set in initComponents, and the
        // station-name box stays unchecked.
        if(NCDCDownloadOptions.DELIMITED.equals(format)){
            String delimiter = options.getDelimiter();
            // A stored delimiter that matches neither constant leaves the comma default selected.
            if(NCDCDownloadOptions.DELIMITER_COMMA.equals(delimiter)){
                _commaRadio.setSelected(true);
            } else if (NCDCDownloadOptions.DELIMITER_SPACE.equals(delimiter)){
                _spaceRadio.setSelected(true);
            }
            _stationNameCheck.setSelected(options.includeStationName());
        }
        // The update-station flag is copied for every format.
        _checkUpdatedStationCheck.setSelected(options.getUpdateStationList());
    }
    
    /**
     * Writes the controls back through the options setters. Each value comes from the control's
     * current state, whether or not the control is enabled.
     */
    public void saveSelectionsToOptions(NCDCDownloadOptions options){
        String email = _emailTextBox.getText();
        options.setEmail(email);
        
        Date from = _fromCalField.getDate();
        Date to = _toCalField.getDate();
        
        // Whatever kind of date option the options held before, it is replaced by a range built
        // from both calendar fields.
        NCDCDateOption dateOption = new NCDCDateRange(from, to);
        options.setDateOption(dateOption);

        // getSelectedItem is typed Object. The model holds the values from getTypeOptions, hence
        // the cast to String.
        String selectedType = (String)_typeCombo.getSelectedItem();
        options.setType(selectedType);


        
        String format = (String)_formatCombo.getSelectedItem();
        options.setFormat(format);            
        
        // For any other format, the options object's delimiter and station-name values are not
        // written, so they keep whatever they held before.
        if(NCDCDownloadOptions.DELIMITED.equals(format)){
            // The ButtonGroup starts with comma selected and nothing in this class clears it, so
            // one of the two branches runs.
            if(_commaRadio.isSelected()){
                options.setDelimiter(NCDCDownloadOptions.DELIMITER_COMMA);
            } else if (_spaceRadio.isSelected()){
                options.setDelimiter(NCDCDownloadOptions.DELIMITER_SPACE);
            }
            options.setStationNamesInData(_stationNameCheck.isSelected());
        }
        options.setUpdateStationList(_checkUpdatedStationCheck.isSelected());
    }
    

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        _delimiterCharacter = new javax.swing.ButtonGroup();
        _fromCalField = new rma.swing.RmaJCalendarField();
        _fromLabel = new javax.swing.JLabel();
        _toLabel = new javax.swing.JLabel();
        _toCalField = new rma.swing.RmaJCalendarField();
        _formatLabel = new javax.swing.JLabel();
        _formatCombo = new javax.swing.JComboBox();
        _emailLabel = new javax.swing.JLabel();
        _emailTextBox = new javax.swing.JTextField();
        _delimiterOptionPanel = new javax.swing.JPanel();
        _delimiterCharLabel = new javax.swing.JLabel();
        _commaRadio = new javax.swing.JRadioButton();
        _spaceRadio = new javax.swing.JRadioButton();
        _stationNameCheck = new javax.swing.JCheckBox();
        _checkUpdatedStationCheck = new javax.swing.JCheckBox();
        _typeLabel = new javax.swing.JLabel();
        _typeCombo = new javax.swing.JComboBox();

        _fromLabel.setText(NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_FROM).getText());

        _toLabel.setText(NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_TO).getText());

        _formatLabel.setText(NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_FORMAT).getText());

        // setSelectionsFromOptions and the format listener compare against
        // NCDCDownloadOptions.DELIMITED. That value must be one of these items, or the delimiter
        // group can never be enabled.
        _formatCombo.setModel(new javax.swing.DefaultComboBoxModel<>(NCDCDownloadOptions.getFormatOptions()));

        _emailLabel.setText(NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_EMAIL).getText());

        _delimiterCharLabel.setText(NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_DELIMITER).getText());

        // Comma is the default, so a freshly built panel always has a delimiter selected.
        _delimiterCharacter.add(_commaRadio);
        _commaRadio.setSelected(true);
        _commaRadio.setText(NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_COMMA).getText());

        _delimiterCharacter.add(_spaceRadio);
        _spaceRadio.setText(NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_SPACE).getText());

        _stationNameCheck.setText(NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_STATION_CHECK).getText());

        _checkUpdatedStationCheck.setText(NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_UPDATE_STATION).getText());

        _typeLabel.setText(NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_TYPE).getText());

        // Its items come from NCDCDownloadOptions.getTypeOptions(). setSelectionsFromOptions
        // selects the stored type by equality with one of these values.
        _typeCombo.setModel(new javax.swing.DefaultComboBoxModel<>(NCDCDownloadOptions.getTypeOptions()));

        _checkUpdatedStationCheck.setText(NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_UPDATE_STATION).getText());
        _checkUpdatedStationCheck.setToolTipText(NCDCI18n.getI18n(NCDCMessages.OPTIONS_PANEL_UPDATE_STATION).getToolTipText());

        // Delimiter sub-panel layout. The label, fixed at 56 pixels wide, sits on one baseline row
        // with both radio buttons. The station-name check is indented on the row below, and the
        // trailing gap of 149 can stretch.
        javax.swing.GroupLayout _delimiterOptionPanelLayout = new javax.swing.GroupLayout(_delimiterOptionPanel);
        _delimiterOptionPanel.setLayout(_delimiterOptionPanelLayout);
        _delimiterOptionPanelLayout.setHorizontalGroup(
            _delimiterOptionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(_delimiterOptionPanelLayout.createSequentialGroup()
                .addGroup(_delimiterOptionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(_delimiterOptionPanelLayout.createSequentialGroup()
                        .addComponent(_delimiterCharLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 56, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(_commaRadio)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(_spaceRadio))
                    .addGroup(_delimiterOptionPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(_stationNameCheck)))
                .addContainerGap(149, Short.MAX_VALUE))
        );
        _delimiterOptionPanelLayout.setVerticalGroup(
            _delimiterOptionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(_delimiterOptionPanelLayout.createSequentialGroup()
                .addGroup(_delimiterOptionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(_delimiterCharLabel)
                    .addComponent(_commaRadio)
                    .addComponent(_spaceRadio))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_stationNameCheck))
        );

        // Main layout has a label column with labels aligned to the right and a field column with
        // a preferred width of 331 that grows with the panel. The delimiter sub-panel sits in the
        // field column, inset by 10. The update-station check starts at the left edge, outside the
        // label column.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(_checkUpdatedStationCheck)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(_emailLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(_fromLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(_toLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(_typeLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(_formatLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 45, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(_formatCombo, javax.swing.GroupLayout.Alignment.TRAILING, 0, 331, Short.MAX_VALUE)
                            .addComponent(_typeCombo, javax.swing.GroupLayout.Alignment.TRAILING, 0, 331, Short.MAX_VALUE)
                            .addComponent(_toCalField, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE)
                            .addComponent(_fromCalField, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE)
                            .addComponent(_emailTextBox, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(_delimiterOptionPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        // Rows from top to bottom: email, from, to, type, format, the delimiter sub-panel, then
        // the update-station check. Each label shares a baseline with its field, and the bottom
        // gap of 88 can stretch.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(_emailLabel)
                    .addComponent(_emailTextBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(_fromLabel)
                    .addComponent(_fromCalField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(_toLabel)
                    .addComponent(_toCalField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(_typeLabel)
                    .addComponent(_typeCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(_formatLabel)
                    .addComponent(_formatCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_delimiterOptionPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_checkUpdatedStationCheck)
                .addContainerGap(88, Short.MAX_VALUE))
        );
    }

    /**
     * Acts only on events whose item is DELIMITED. Example: switching from DELIMITED to another
     * format fires DESELECTED for DELIMITED, which disables the group. It then fires SELECTED for
     * the other item, which is ignored here.
     */
    private void formatComboItemStateChanged(java.awt.event.ItemEvent evt) {
        Object item = evt.getItem();
        int state = evt.getStateChange();
        boolean enabled = (state == ItemEvent.SELECTED?true:false);
        if(NCDCDownloadOptions.DELIMITED.equals(item)){
            delimiterOptionPanelSetEnabled(enabled);
        }
    }

 
    /**
     * In Swing, setEnabled on a container doesn't cascade to its children, so each child control
     * is switched one by one along with the sub-panel.
     */
    private void delimiterOptionPanelSetEnabled(boolean enabled) {
        _delimiterOptionPanel.setEnabled(enabled);
        _spaceRadio.setEnabled(enabled);
        _commaRadio.setEnabled(enabled);
        _delimiterCharLabel.setEnabled(enabled);
        _stationNameCheck.setEnabled(enabled);
    }
}
