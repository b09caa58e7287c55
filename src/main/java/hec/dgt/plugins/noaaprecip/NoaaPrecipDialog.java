/*
 * Shows a dialog where the user picks a from/to date range, and stores the choice in a
 * NoaaPrecipModel that the caller passes in and keeps. The constructor builds the widgets and
 * fills the two calendar fields from the model's current dates, then connects the button panel. OK
 * copies both chosen dates into the model and disposes the dialog. Cancel, or closing the window,
 * disposes it and leaves the model unchanged. The caller reads the result from the same model
 * object after the dialog closes, and main runs the dialog on its own with a fresh model.
 */
package hec.dgt.plugins.noaaprecip;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaJCalendarField;
import rma.swing.RmaJDialog;

public class NoaaPrecipDialog extends RmaJDialog {

	/**
	 * Its action events are routed by event ID in addListeners to the OK and Cancel handlers.
	 */
	private ButtonCmdPanel _cmdPanel;
	/**
	 * Gives the initial dates and receives the chosen ones on OK; it may be null, in which case
	 * the fields keep their own defaults and OK stores nothing.
	 */
	private NoaaPrecipModel _model;
	private JLabel fromDateLabel;
	private JLabel selectDateRangeLabel;
	private RmaJCalendarField fromDateChooser;
	private RmaJCalendarField toDateChooser;
	private JLabel toDateLabel;

	/**
	 * Creates the date range dialog backed by the given model.
	 */
	public NoaaPrecipDialog(Frame parent, boolean modal, NoaaPrecipModel model) {
		super(parent, modal);
		_model = model;
		// Must run before addListeners, because addListeners uses _cmdPanel, which is only created
		// here.
		initComponents();
		addListeners();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		fromDateLabel = new JLabel();
		toDateLabel = new JLabel();
		selectDateRangeLabel = new JLabel();
		fromDateChooser = new RmaJCalendarField();
		toDateChooser = new RmaJCalendarField();
		_cmdPanel = new ButtonCmdPanel(12);

		// Closing from the window frame only disposes the dialog, so it acts like Cancel and never
		// writes to the model.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		selectDateRangeLabel.setText("Select Date Range");

		fromDateLabel.setText("From:");

		toDateLabel.setText("To:");

		// Everything stacks in one column: heading, From label, from field, To label, to field,
		// and then the button panel aligned to the trailing edge; the heading and both date fields
		// stretch with the width from a preferred 190.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addContainerGap()
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(selectDateRangeLabel, 0, 190,
												Short.MAX_VALUE)
										.addComponent(fromDateLabel, GroupLayout.PREFERRED_SIZE, 137,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(toDateLabel, GroupLayout.PREFERRED_SIZE, 137,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(fromDateChooser, 0, 190,
												Short.MAX_VALUE)
										.addComponent(toDateChooser, 0, 190, Short.MAX_VALUE)
										.addGroup(GroupLayout.Alignment.TRAILING,
												layout.createSequentialGroup().addComponent(_cmdPanel)))
								.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap().addComponent(selectDateRangeLabel)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(fromDateLabel)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(fromDateChooser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(toDateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(11, 11, 11).addComponent(toDateChooser).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 24, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(_cmdPanel))
						.addContainerGap()));
		
		// A null date in the model is skipped, so that field shows whatever the calendar widget
		// starts with.
		if (_model != null) {
			Date fd = _model.getFromDate();
			if (fd != null) {
				fromDateChooser.setDate(_model.getFromDate());
			}
			
			Date td = _model.getToDate();
			if (td != null) {
				toDateChooser.setDate(_model.getToDate());
			}
		}
		// Packing after the fields are filled sizes the dialog to its final contents.
		pack();
		
	}

	protected void addListeners() {
		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {

			@Override
			public void buttonCmdActionPerformed(ActionEvent evt) {
				// Only the two IDs below are handled; any other button event is ignored.
				switch (evt.getID()) {
				case 8: // OK
					okButtonActionPerformed(evt);
					break;

				case 4: // Cancel
					cancelButtonActionPerformed(evt);
					break;

					default: /* do nothing */
						 break;
				}				
			}
			
		});		
	}

	/**
	 * Both dates are copied even if the user changed neither, so the model always ends up matching
	 * what the fields show.
	 */
	private void okButtonActionPerformed(ActionEvent evt) {
		System.out.println("okButtonActionPerformed");
		if (_model != null) {
			_model.setFromDate(fromDateChooser.getDate());
			_model.setToDate(toDateChooser.getDate());
		}
		// For a modal dialog, this is where the caller's blocked setVisible(true) call returns, so
		// the model is updated before control goes back.
		setVisible(false);
		dispose();
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		System.out.println("cancelButtonActionPerformed");
		setVisible(false);
		dispose();
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				// An unshown JFrame serves only as the owner window for this standalone run.
				NoaaPrecipDialog dialog = new NoaaPrecipDialog(new JFrame(), true, new NoaaPrecipModel());
				dialog.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						// windowClosing fires only for the frame's close control; OK and Cancel
						// dispose the dialog without reaching this listener.
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

}
