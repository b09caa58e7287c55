/*
 * Swing dialog that edits a UsgsDssOptions object in place. It holds a file name field, a
 * data-type combo, a card panel with one card per data type, a time-zone radio group and an
 * OK/Cancel bar. fillForm copies the options into the controls, and saveForm copies them back. OK
 * runs saveForm and then options.save() before hiding the dialog; Cancel only hides it. Choosing a
 * data type shows the card with the same name and shows the time-zone panel only for Daily and
 * Instantaneous. The constructor only builds the controls, so fillForm must be called to show the
 * current values.
 */
package hec.dgt.plugins.usgsdss;

import hec.plugins.usgs.UsgsDateField;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJIntegerField;

/**
 * Dialog for displaying the USGS DSS Data Download Options.
 */
public class UsgsDssOptionsDialog extends RmaJDialog {

	private static final Logger logger = Logger.getLogger(UsgsDssOptionsDialog.class.getName());

	private ButtonCmdPanel _cmdPanel;
	/**
	 * The caller's own object, not a copy, so saveForm changes are seen by the caller as soon as
	 * OK is pressed.
	 */
	private UsgsDssOptions _options;

	private JTextField _fileNameTxt;
	private RmaJComboBox _dataTypeCombo;
	private UsgsDateField _startDateFld;
	private UsgsDateField _endDateFld;
	protected JCheckBox _porCheckBox;
	private UsgsDateField _instStartDateFld;
	private UsgsDateField _instEndDateFld;
	protected JCheckBox _instPorCheckBox;
	private UsgsDateField _idaStartDateFld;
	private UsgsDateField _idaEndDateFld;
	protected JCheckBox _idaPorCheckBox;
	private RmaJIntegerField _recentDaily;
	private RmaJIntegerField _realTimeDays;
	protected JPanel _dailyPanel;
	protected JPanel _idaPanel;
	protected JPanel _instPanel;
	protected JPanel _recentPanel;
	protected JPanel _realTimePanel;
	protected JPanel _annualPanel;
	/**
	 * Each string serves as combo item, card name and comparison key in saveForm and
	 * getRetrievalMode, so all four places must spell it the same way.
	 */
	private String[] _dataTypes;
	private JPanel _cardPanel;
        protected JPanel _timeZonePanel;
        /**
         * Built during field initialisation, before the constructor body runs, so buildControls
         * can lay them out directly.
         */
        protected JRadioButton _gmtButton = new JRadioButton("GMT - Store Data in UTC");
        protected JRadioButton _lstButton = new JRadioButton("LST - Store Data in Local Std Time (LST) with no Time Zone set");
        protected JRadioButton _localButton = new JRadioButton("Local Time - Store data in Local time with Local Time Zone set");

        public UsgsDssOptionsDialog(JFrame parent, boolean modal, UsgsDssOptions options) {
		super(parent, modal);
		_options = options;
		// buildControls must come first, because addListeners attaches to components it creates;
		// the other order gives a NullPointerException.
		buildControls();
		addListeners();
	}

	private void buildControls() {
		setTitle("USGS Download Options");
		Container contentPane = getContentPane();
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		JLabel label = new JLabel("DSS File:");
		// A label weight of 0 lets the text field in column 1 take all the extra width of row 0.
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		contentPane.add(label, gbc);
		_fileNameTxt = new JTextField();
		gbc.weightx = 1;
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		contentPane.add(_fileNameTxt, gbc);
		label = new JLabel("Data Type:");
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		contentPane.add(label, gbc);
       _dataTypes = createDataTypes();
		_dataTypeCombo = new RmaJComboBox(_dataTypes);
		label.setLabelFor(_dataTypeCombo);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = .1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		contentPane.add(_dataTypeCombo, gbc);
		_cardPanel = new JPanel(new CardLayout());
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		// Spanning rows 1 and 2 puts the card panel in column 2 beside both the combo row and the
		// time-zone panel below it.
		gbc.gridheight = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		contentPane.add(_cardPanel, gbc);

// Daily Options Panel
		_startDateFld = new UsgsDateField();
		_endDateFld = new UsgsDateField();
		_porCheckBox = new JCheckBox("Retrieve Period of Record");
		_dailyPanel = buildDailyPanel(_startDateFld, _endDateFld, _porCheckBox);
		// Card names equal the combo strings, because dataTypeComboAction shows the card named by
		// the selected item.
		_cardPanel.add("Daily", _dailyPanel);
                
//  Inst Options Panel                
		_instStartDateFld = new UsgsDateField();
		_instEndDateFld = new UsgsDateField();
		_instPorCheckBox = new JCheckBox("Retrieve Period of Record");
		// Instantaneous and IDA reuse the Daily layout, but each has its own fields and box, so
		// their values are kept apart until fillForm sets them.
		_instPanel = buildDailyPanel(_instStartDateFld, _instEndDateFld, _instPorCheckBox);
		_cardPanel.add("Instantaneous (15-min, hourly)", _instPanel);                
                
// Ida Options Panel
		_idaStartDateFld = new UsgsDateField();
		_idaEndDateFld = new UsgsDateField();
		_idaPorCheckBox = new JCheckBox("Retrieve Period of Record");
		_idaPanel = buildDailyPanel(_idaStartDateFld, _idaEndDateFld, _idaPorCheckBox);
		_cardPanel.add("IDA - Instantaneous (before Oct 2007)", _idaPanel);

// Recent Options Panel
		_recentPanel = new JPanel(new GridBagLayout());
		// The range appears only in this label; no check on it is made in this dialog.
		label = new JLabel("Days back (1-730):");
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		_recentPanel.add(label, gbc);
		_recentDaily = new RmaJIntegerField();
		_recentDaily.setColumns(6);
		gbc.gridy = 0;
		gbc.gridx = 1;
		gbc.weightx = .1;
		gbc.fill = GridBagConstraints.NONE;
		_recentPanel.add(_recentDaily, gbc);

// Real Time Options Panel
		_realTimePanel = new JPanel(new GridBagLayout());
		_cardPanel.add("Real Time", _realTimePanel);
		JPanel panel = new JPanel(new GridBagLayout());
		// As with the recent field, the 1-120 range is only text; saveForm stores whatever integer
		// the field holds.
		label = new JLabel("Days back (1-120):");
		// Fresh constraints keep the earlier gridheight of 2 and the earlier insets from carrying
		// into this inner panel.
		gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 10, 0, 15);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(label, gbc);
		_realTimeDays = new RmaJIntegerField();
		_realTimeDays.setColumns(6);
		gbc.gridy = 0;
		gbc.gridx = 1;
		gbc.weightx = .1;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.fill = GridBagConstraints.NONE;
		panel.add(_realTimeDays, gbc);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = .01;
		gbc.fill = GridBagConstraints.NONE;
		_realTimePanel.add(panel, gbc);

// Annual Peak Data Options Panel
		_annualPanel = new JPanel();
		// This card is empty, so choosing Annual Peak Data shows a blank area with no options.
		_cardPanel.add("Annual Peak Data", _annualPanel);

// Time Zone Option Panel
               
                _timeZonePanel = new JPanel();
                 
                _timeZonePanel.setBorder(BorderFactory.createTitledBorder("Select Time Zone Option"));
                _timeZonePanel.setLayout(new GridBagLayout());
                
                // Row 2, columns 0-1 of the content pane, under the label and combo, while the
                // card panel fills column 2.
                gbc = new GridBagConstraints();
                gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0;
		gbc.weighty = 0;
                gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
               gbc.insets = RmaInsets.insets(10, 0, 0, 5);
                contentPane.add(_timeZonePanel, gbc);

                gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
               
                gbc.gridx = 0; gbc.gridy = 0;
                _timeZonePanel.add(_gmtButton, gbc);
                gbc.gridy++;
                _timeZonePanel.add(_lstButton, gbc);
                gbc.gridy++;
                _timeZonePanel.add(_localButton, gbc);
                
                ButtonGroup bg = new ButtonGroup();
                
                bg.add(_gmtButton); bg.add(_lstButton); bg.add(_localButton);
                // LST is preselected to match the default option 2; fillForm replaces this with
                // the stored choice.
                bg.setSelected(_lstButton.getModel(), true);

// Command Panel (OK / Cancel)
		_cmdPanel = new ButtonCmdPanel(12);
		gbc.gridx = 0;
		// GridBagLayout sorts rows by index and collapses the empty ones, so 100 simply keeps the
		// buttons below every other row.
		gbc.gridy = 100;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		contentPane.add(_cmdPanel, gbc);
	}

	/**
	 * Row 0 holds the start label and field, then the end label and field, then an empty label
	 * with weightx 1 that takes the spare width and keeps the fields to the left. Row 1 holds the
	 * period-of-record box across two columns.
	 */
	protected JPanel buildDailyPanel(UsgsDateField startDate, UsgsDateField endDate, JCheckBox porCheckBox) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		JLabel label = new JLabel("Start Date:");
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(0, 5, 0, 5);
		panel.add(label, gbc);
		gbc.gridx++;
		gbc.weightx = .1;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(startDate, gbc);
		label = new JLabel("End Date:");
		gbc.gridx++;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(label, gbc);
		gbc.gridx++;
		gbc.weightx = .1;
		gbc.weighty = .01;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(endDate, gbc);
		gbc.gridx++;
		gbc.weightx = 1;
		gbc.weighty = .01;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(new JLabel(""), gbc);
		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.gridx = 0;
		gbc1.gridy = 1;
		gbc1.weightx = .1;
		gbc1.weighty = .01;
		gbc1.fill = GridBagConstraints.NONE;
		gbc1.anchor = GridBagConstraints.NORTHWEST;
		gbc1.gridwidth = 2;
		gbc1.insets = RmaInsets.insets(5, 5, 5, 5);
		panel.add(porCheckBox, gbc1);
		return panel;
	}

	/**
	 * The same stored dates and period of record fill the Daily, Instantaneous and IDA fields.
	 * daysBack fills both the Real Time and recent fields.
	 */
	public void fillForm() {
		String filename = _options.getFilename();
		_fileNameTxt.setText(filename);
		String datatype = _options.getDatatype();
		_dataTypeCombo.setSelectedItem(datatype);
		Date startDate = _options.getStartDate();
		if (startDate == null) {
			// A null date clears the fields, so text left over from an earlier fill does not stay
			// on screen.
			_startDateFld.setText("");
			_idaStartDateFld.setText("");
			_instStartDateFld.setText("");
		}
		else {
			_startDateFld.setDate(startDate);
			_idaStartDateFld.setDate(startDate);
			_instStartDateFld.setDate(startDate);
		}
        
		Date endDate = _options.getEndDate();
		if (endDate == null) {
			_endDateFld.setText("");
			_idaEndDateFld.setText("");
			_instEndDateFld.setText("");
		}
		else {
			_endDateFld.setDate(endDate);
			_idaEndDateFld.setDate(endDate);
			_instEndDateFld.setDate(endDate);
		}
		boolean isChecked = _options.isPeriodOfRecord();
		// setSelected does not fire the box's action listener, so the date fields are enabled here
		// to match the boxes.
		_porCheckBox.setSelected(isChecked);
		_instPorCheckBox.setSelected(isChecked);
		_idaPorCheckBox.setSelected(isChecked);
		_startDateFld.setEnabled(!isChecked);
		_endDateFld.setEnabled(!isChecked);
		_instStartDateFld.setEnabled(!isChecked);
		_instEndDateFld.setEnabled(!isChecked);
		_idaStartDateFld.setEnabled(!isChecked);
		_idaEndDateFld.setEnabled(!isChecked);
		// Both day-count fields show the same stored value, but saveForm reads back only the Real
		// Time one.
		int daysBack = _options.getDaysBack();
		_realTimeDays.setValue(daysBack);
		_recentDaily.setValue(daysBack);
                
                // Any stored value other than 1 or 3 is shown as LST.
                setTimeZoneOption(_options.getTimeZone());
	}

	/**
	 * Dates and period of record are read from the card of IDA, Daily or Instantaneous; for other
	 * types the stored dates stay unchanged and period of record comes from the Daily box. daysBack
	 * comes only from the Real Time field.
	 */
	public void saveForm() {
		_options.setFilename(_fileNameTxt.getText());
		String dataType = (String) _dataTypeCombo.getSelectedItem();
		_options.setDatatype(dataType);
		// The card to read is chosen by the selected type; for example, "Real Time" matches none
		// of these, so the start date already in the options stays as it is.
		if ("IDA - Instantaneous (before Oct 2007)".equals(dataType)) _options.setStartDate(_idaStartDateFld.getDate());
		else if ("Daily".equals(dataType)) _options.setStartDate(_startDateFld.getDate());
		else if ("Instantaneous (15-min, hourly)".equals(dataType)) _options.setStartDate(_instStartDateFld.getDate());
		if ("IDA - Instantaneous (before Oct 2007)".equals(dataType)) _options.setEndDate(_idaEndDateFld.getDate());
		else if ("Daily".equals(dataType)) _options.setEndDate(_endDateFld.getDate());
		else if ("Instantaneous (15-min, hourly)".equals(dataType)) _options.setEndDate(_instEndDateFld.getDate());
		_options.setIsPeriodOfRecord(("IDA - Instantaneous (before Oct 2007)".equals(dataType) ? _idaPorCheckBox
				: "Instantaneous (15-min, hourly)".equals(dataType) ? _instPorCheckBox : _porCheckBox).isSelected());
		_options.setDaysBack(_realTimeDays.getValue());
                 // Writes 1, 2 or 3 as decided by getTimeZoneOption.
                 _options.setTimeZone(getTimeZoneOption());
	}
        
    // Time zone options: 1 = GMT, 2 = LST, 3 = Local
    public void setTimeZoneOption(int tzOption) {
    // For example, 0, 2 or 7 all fall into the last branch and select LST.
    if (tzOption == 1) {
        _gmtButton.setSelected(true);
    } else if (tzOption == 3) {
        _localButton.setSelected(true);
    } else { 
        _lstButton.setSelected(true);
    }

}

/**
 * Checked in order GMT, LST, Local; the group allows only one selected button, and 2 is returned
 * if none is selected.
 */
public int getTimeZoneOption() {
    if (_gmtButton.isSelected()) 
        return 1;
    else if (_lstButton.isSelected())
        return 2;
    else if (_localButton.isSelected())
        return 3;
    return 2; 
}

	private void addListeners() {
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {

			@Override
			public void buttonCmdActionPerformed(ActionEvent e) {
				switch (e.getID()) {
				case 8: // OK
					// saveForm must run before save, or the stored preferences would hold the
					// values from before this edit.
					saveForm();
					_options.save();
					// If the dialog is modal, hiding it returns control to the code that showed
					// it, which can then read the updated options.
					setVisible(false);
					break;
				case 4: // Cancel
					// Cancel leaves the options untouched, but the controls keep the discarded
					// edits until fillForm is called again.
					setVisible(false);
					break;
				}
			}
		});
		_startDateFld.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				String start = _startDateFld.getText();
				// Only on the Daily card: when the start text is longer than six characters and
				// the end is empty, the end gets a copy of the start. For example, "01/15/2020"
				// (10 characters) is copied, while "1/5/20" (6 characters) is not.
				if (start.length() > 6 && _endDateFld.getText().length() == 0) _endDateFld.setText(start);
			}
		});

		// The box fires on user clicks, and checking it disables this card's date fields; each
		// card has its own box and listener.
		_porCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (_porCheckBox.isSelected()) {
					_startDateFld.setEnabled(false);
					_endDateFld.setEnabled(false);
				}
				else {
					_startDateFld.setEnabled(true);
					_endDateFld.setEnabled(true);
				}
			}
		});
		_instPorCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (_instPorCheckBox.isSelected()) {
					_instStartDateFld.setEnabled(false);
					_instEndDateFld.setEnabled(false);
				}
				else {
					_instStartDateFld.setEnabled(true);
					_instEndDateFld.setEnabled(true);
				}
			}
		});
		_idaPorCheckBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (_idaPorCheckBox.isSelected()) {
					_idaStartDateFld.setEnabled(false);
					_idaEndDateFld.setEnabled(false);
				}
				else {
					_idaStartDateFld.setEnabled(true);
					_idaEndDateFld.setEnabled(true);
				}
			}
		});

		_dataTypeCombo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Also runs when a programmatic selection change fires the combo's action event,
				// so setRetrievalMode switches cards too.
				dataTypeComboAction();
			}
		});
                
	    
	}
        
        
	/**
	 * Subclasses may override this list; each string must also name a card added in buildControls,
	 * since CardLayout.show does nothing for an unknown name.
	 */
	protected String[] createDataTypes() {
		return new String[] { "Daily",  "Instantaneous (15-min, hourly)", "IDA - Instantaneous (before Oct 2007)", "Real Time", "Annual Peak Data"};
	}

	// Retrieval modes: 1 = Daily, 2 = Recent Daily, 3 = Real Time, 4 = Annual Peak, 5 = IDA, 6 = Instantaneous
	public int getRetrievalMode() {
		String dataType = (String) _dataTypeCombo.getSelectedItem();
		if ("Daily".equals(dataType)) return 1;
		else if ("Recent Daily".equals(dataType)) return 2;
		else if ("Instantaneous (15-min, hourly)".equals(dataType)) return 6;
		else if ("Real Time".equals(dataType)) return 3;
		else if ("IDA - Instantaneous (before Oct 2007)".equals(dataType)) return 5;
		else if ("Annual Peak Data".equals(dataType)) return 4;
		// A null selection or a string not listed above gives -1.
		return -1;
	}

	public void setRetrievalMode(int mode) {
		// A mode not listed here leaves the current selection unchanged.
		if (mode == 1) _dataTypeCombo.setSelectedItem("Daily");
		else if (mode == 2) _dataTypeCombo.setSelectedItem("Recent Daily");
		else if (mode == 3) _dataTypeCombo.setSelectedItem("Real Time");
		else if (mode == 5) _dataTypeCombo.setSelectedItem("IDA - Instantaneous (before Oct 2007)");
		else if (mode == 4) _dataTypeCombo.setSelectedItem("Annual Peak Data");
		else if (mode == 6) _dataTypeCombo.setSelectedItem("Instantaneous (15-min, hourly)");
	}

	public void dataTypeComboAction() {
		int newMode = getRetrievalMode();
		String dataType = (String) _dataTypeCombo.getSelectedItem();
		CardLayout cl = (CardLayout) (_cardPanel.getLayout());
		// Shows the card whose name equals the item; for example, "Real Time" shows the real-time
		// panel with its days-back field.
		cl.show(_cardPanel, dataType);
                // Hide the Time Zone panel for anything other than INST or Daily Option.
                if (newMode == 6 || newMode == 1)
                 _timeZonePanel.setVisible(true);
                else
                  _timeZonePanel.setVisible(false);


	}

}
