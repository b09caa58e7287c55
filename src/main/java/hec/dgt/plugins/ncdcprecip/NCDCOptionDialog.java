/*
 * Swing dialog that shows an NCDCOptionsPanel built from a given options object, with an OK/Cancel
 * button panel beneath it, laid out with GroupLayout. The constructor builds the components and
 * then shows the dialog, so a modal dialog returns from its constructor only after it is closed.
 * OK copies the panel's selections into the options, saves them and closes; Cancel closes without
 * saving. Closing hides the dialog and posts a WINDOW_CLOSING event, so window listeners run and
 * the dispose-on-close setting takes effect. main loads the options and opens the dialog on the
 * event thread, disposing the parent frame when the dialog closes.
 */
package hec.dgt.plugins.ncdcprecip;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;

public class NCDCOptionDialog extends JDialog
{
	
	

	/**
	 * Constructor for NCDCOptionDialog.
	 * @param parent Frame
	 * @param modal boolean
	 * @param options NCDCDownloadOptions
	 */
	public NCDCOptionDialog(Frame parent, boolean modal, NCDCDownloadOptions options) 
	{
		super(parent, modal);
		// Must come before initComponents, which builds the panel from _options.
		_options = options;
		initComponents();
		// For a modal dialog this call blocks until the dialog is hidden.
		setVisible(true);

	}
	private ButtonCmdPanel _okCancelPanel;
	private NCDCOptionsPanel _panel;
	/**
	 * Field initialisers run after super and before the constructor body, so this default object
	 * is always replaced by the constructor argument.
	 */
	private NCDCDownloadOptions _options = new NCDCDownloadOptions();

	private void initComponents()
	{
		// OK and Cancel buttons
		_okCancelPanel = new ButtonCmdPanel(12);
		_panel = new NCDCOptionsPanel(_options);
		
		// Closing from the title bar disposes the dialog without saving, just as Cancel does.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		_okCancelPanel.addCmdPanelListener(new ButtonCmdPanelListener() 
		{
			@Override
			public void buttonCmdActionPerformed(ActionEvent evt) 
			{
				okCancelActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap(188, Short.MAX_VALUE)
						.addComponent(_okCancelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
						.addComponent(_panel, GroupLayout.DEFAULT_SIZE, 372, Short.MAX_VALUE)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(_panel, GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(_okCancelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
				);
		pack();
	}

	private void okCancelActionPerformed(ActionEvent evt)
	{
		// ids sent by the button panel: 4 = cancel, 8 = ok
		switch (evt.getID()) 
		{
		case 4:
			cancelButtonActionPerformed(evt);
			break;
		case 8:
			okButtonActionPerformed(evt);
			break;
		}
	}

	protected void cancelButtonActionPerformed(ActionEvent evt) 
	{
		doClose();
	}

	

	protected void okButtonActionPerformed(ActionEvent evt) 
	{
		// Selections are copied into the options before save, so what is saved is what the panel
		// shows.
		_panel.saveSelectionsToOptions(_options);
		_options.save();
		doClose();
	}
	
	private void doClose()
	{
		// Hiding ends a modal wait; the posted WINDOW_CLOSING then reaches the window listeners
		// and, through DISPOSE_ON_CLOSE, disposes the dialog.
		setVisible(false);
		WindowEvent windowClosing = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		getToolkit().getSystemEventQueue().postEvent(windowClosing);
	}

	/**
	 * Method main.
	 * 
	 * @param args String
	 */
	public static void main(String[] args) 
	{
		EventQueue.invokeLater(new Runnable() 
		{
			@Override
			public void run() 
			{
				final JFrame parent = new JFrame();
				final NCDCDownloadOptions options = new NCDCDownloadOptions();
				// Loaded before the dialog is built, so the panel starts from the loaded state.
				options.load();
				// The constructor shows the dialog; the WINDOW_CLOSING that OK and Cancel post is
				// handled after this returns, so the listener still disposes the frame.
				NCDCOptionDialog dialog = new NCDCOptionDialog(parent, true, options);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() 
				{
					@Override
					public void windowClosing(WindowEvent e) 
					{
						parent.dispose();
					}
				});
			}
		});
	}
	

}
