/*
 * Shows a Swing dialog for choosing the map server, image format, layer, style and pixel width and
 * height of aerial photo requests, and acts as the view over an AerialPhotosModel. The constructor
 * first builds and lays out the widgets. It then hands the dialog to the model through
 * initializeView, copies the model's current selections and sizes in, and attaches listeners last,
 * so setup does not echo back into the model. After that, each combo change sends the selected
 * index to the model and each size field sends its integer value. OK asks the model to save and
 * disposes the dialog, while Cancel and the window close button dispose it without saving.
 */
package hec.dgt.plugins.aerial;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaJDialog;

/**
 *
 * This is the default implementation of the options dialog. It is possible
 * that you may not want to use this exact dialog for your application but are only using the interface defined by AerialPhotosView.
 *
 */
public class AerialPhotosOptionsDialog extends RmaJDialog implements AerialPhotosView {

    //provides the interface my the dialog to the underlying raw data.
    private AerialPhotosModel _aerialPhotosOptions;

    private ButtonCmdPanel _cmdPanel;
    private JLabel _filetypeLabel;
    private JComboBox _filetypesCombo;
    private JLabel _heightLabel;
    private JFormattedTextField _heightTextField;
    private JLabel _layerLabel;
    private JComboBox _layersCombo;
    private JLabel _serverLabel;
    private JComboBox _serversCombo;
    private JLabel _styleLabel;
    private JComboBox _stylesCombo;
    private JLabel _widthLabel;
    private JFormattedTextField _widthTextField;

    /**
     * The order of steps matters. Widgets must exist before the model touches them. Listeners are
     * attached last because setting combo selections and field values fires action and property
     * events, which would otherwise be forwarded to the model during setup. With a null model the
     * dialog shows empty combos and the default sizes, and OK only closes it.
     */
    public AerialPhotosOptionsDialog(Frame parent, boolean modal, AerialPhotosModel options) {
        super(parent, modal);
        //only tie into the options if provided.
        _aerialPhotosOptions = options;
        initComponents();
        if (options != null) {
            // Entries must already be in the combos before initializeSelections runs, because a
            // non-editable JComboBox ignores setSelectedItem for an item its list does not
            // contain.
            options.initializeView(this);
            initializeSelections(options);
        }
        addListeners();
    }

    // here we force the selections in the combo boxes to match the text.
    private void initializeSelections(AerialPhotosModel options) {
        // Selections are matched by equal string, not by position. A name the combo lacks leaves
        // the combo on its current item, and a null name clears the selection.
        String selectedServer = options.getSelectedServer();
        _serversCombo.setSelectedItem(selectedServer);
        String selectedFormat = options.getSelectedFormat();
        _filetypesCombo.setSelectedItem(selectedFormat);
        String selectedLayer = options.getSelectedLayer();
        _layersCombo.setSelectedItem(selectedLayer);
        String selectedStyle = options.getSelectedStyle();
        _stylesCombo.setSelectedItem(selectedStyle);
        // setValue replaces the default text set in initComponents with the model's numbers, which
        // are boxed to Integer and shown through the integer formatter.
        _widthTextField.setValue(options.getRequestWidth());
        _heightTextField.setValue(options.getRequestHeight());
    }

    /**
     * Creates the localized labels, the empty combos, the integer-only size fields and the command
     * panel, then lays them out with GroupLayout. The result is one left-aligned column of
     * label-over-combo rows, then a row with the width and height fields, then the button panel at
     * the trailing edge.
     */
    private void initComponents() {

        _serverLabel = AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_DIALOG_SERVERS).createJLabel();
        _filetypeLabel = AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_DIALOG_FILETYPES).createJLabel();
        _layerLabel = AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_DIALOG_LAYERS).createJLabel();
        _styleLabel = AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_DIALOG_STYLES).createJLabel();
        _widthLabel = AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_DIALOG_WIDTH).createJLabel();
        _heightLabel = AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_DIALOG_HEIGHT).createJLabel();

        //all the combos start empty, the setAvailable* methods, and setSelected* methods will deal with that.
        _serversCombo = new JComboBox();
        _filetypesCombo = new JComboBox();
        _layersCombo = new JComboBox();
        _stylesCombo = new JComboBox();
        _widthTextField = new JFormattedTextField();
        _heightTextField = new JFormattedTextField();
        _cmdPanel = new ButtonCmdPanel(12);

        

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_DIALOG).getText());
        // pack() at the end of this method resizes the dialog to the layout's preferred size, so
        // this explicit size does not survive.
        setSize(new Dimension(543, 264));

        // integer-only input
        _widthTextField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(NumberFormat.getIntegerInstance())));
        // setText only changes the displayed text. getValue stays null until a value is set or an
        // edit is committed, which is why the change handlers skip null. The integer format parses
        // only the whole-number part, so typing 12.7 commits 12.
        _widthTextField.setText(AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_DIALOG_WIDTH_DEFAULT).getText());  //default value for width. model will load and set _widthTextField if available from persisted options.

        // integer-only input
        _heightTextField.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(NumberFormat.getIntegerInstance())));
        _heightTextField.setText(AerialPhotosPluginI18n.getI18n(AerialPhotosPluginMessages.AERIAL_PHOTOS_OPTIONS_DIALOG_HEIGHT_DEFAULT).getText());  //default value for height. model will load and set _heightTextField if available from persisted options.

        GroupLayout layout = new GroupLayout(getContentPane());

        getContentPane().setLayout(layout);
        // Each combo has minimum 0, preferred 543 and unbounded maximum, so it stretches with the
        // dialog's width. The two size fields are pinned at 49 and 48 pixels because their minimum
        // and maximum are both their preferred size.
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(_filetypesCombo, 0, 543, Short.MAX_VALUE)
                                        .addComponent(_serverLabel, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(_filetypeLabel, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(_layerLabel)
                                        .addComponent(_styleLabel)
                                        .addComponent(_serversCombo, 0, 543, Short.MAX_VALUE)
                                        .addComponent(_layersCombo, 0, 543, Short.MAX_VALUE)
                                        .addComponent(_stylesCombo, 0, 543, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(_widthLabel)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(_widthTextField, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                                                .addGap(18, 18, 18)
                                                .addComponent(_heightLabel)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(_heightTextField, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(_cmdPanel)))
                                .addContainerGap())
        );
        // Rows stack top to bottom. The flexible gap, preferred 24 with no upper bound, sits
        // before the button row and absorbs any extra height, which keeps the buttons at the
        // bottom edge.
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(_serverLabel)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(_serversCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(_filetypeLabel)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(_filetypesCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(11, 11, 11)
                                .addComponent(_layerLabel)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(_layersCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(11, 11, 11)
                                .addComponent(_styleLabel)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(_stylesCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(_widthLabel)
                                        .addComponent(_widthTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(_heightLabel)
                                        .addComponent(_heightTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED, 24, Short.MAX_VALUE)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(_cmdPanel))
                                .addContainerGap())
        );
        pack();
    }

    /**
     * Must run after initComponents, since every widget field is dereferenced here. Each anonymous
     * listener only forwards its event to a private handler below.
     */
    protected void addListeners() {

        _serversCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                serversComboActionPerformed(evt);
            }

        });

        _filetypesCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                filetypesComboActionPerformed(evt);
            }
        });

        _layersCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                layersComboActionPerformed(evt);
            }
        });


        _stylesCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                stylesComboActionPerformed(evt);
            }
        });

        // A listener added without a property name hears every bound property of the field, not
        // only value. The handler therefore also runs on other changes, and each time it re-sends
        // the current value.
        _widthTextField.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                widthTextFieldPropertyChange(evt);
            }
        });

        _heightTextField.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                heightTextFieldPropertyChange(evt);
            }
        });


        _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {

            @Override
            public void buttonCmdActionPerformed(ActionEvent e) {
                // Only IDs 8 and 4 reach a handler, OK and Cancel respectively. Any other ID from
                // the panel is ignored.
                switch (e.getID()) {
                    case 8:
                        okButtonActionPerformed(e);
                        break;
                    case 4:
                        cancelButtonActionPerformed(e);
                        break;
                }

            }

        });
    }

    /**
     * Saving happens before dispose. The model already holds every value the listeners pushed into
     * it, because the dialog keeps no pending edits of its own to copy over.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        if (_aerialPhotosOptions != null) {
            _aerialPhotosOptions.save();
        }
        setVisible(false);
        dispose();
    }

    /**
     * Cancel only closes the dialog. Selections already forwarded by the listeners remain in the
     * model, but they are not saved here.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Forwards the position, not the name, so the model's order must match the list given to
     * setAvailableServers. When the combo is empty the index is -1. The same rule holds for the
     * three handlers below.
     */
    private void serversComboActionPerformed(java.awt.event.ActionEvent evt) {
        JComboBox cb = (JComboBox) evt.getSource();
        _aerialPhotosOptions.setSelectedServer(cb.getSelectedIndex());
    }

    private void filetypesComboActionPerformed(java.awt.event.ActionEvent evt) {
        JComboBox cb = (JComboBox) evt.getSource();
        _aerialPhotosOptions.setSelectedFormat(cb.getSelectedIndex());
    }

    private void layersComboActionPerformed(java.awt.event.ActionEvent evt) {
        JComboBox cb = (JComboBox) evt.getSource();
        _aerialPhotosOptions.setSelectedLayer(cb.getSelectedIndex());
    }

    private void stylesComboActionPerformed(java.awt.event.ActionEvent evt) {
        JComboBox cb = (JComboBox) evt.getSource();
        _aerialPhotosOptions.setSelectedStyle(cb.getSelectedIndex());
    }

    /**
     * Reads getValue rather than the event's new value, so any property event sends the field's
     * current number. The source check ignores events from other components. intValue narrows the
     * Long that the integer format produces.
     */
    private void widthTextFieldPropertyChange(java.beans.PropertyChangeEvent evt) {
        Object source = evt.getSource();
        if (source == _widthTextField) {
            Number width = (Number) _widthTextField.getValue();
            if (width != null && _aerialPhotosOptions != null) {
                _aerialPhotosOptions.setRequestWidth(width.intValue());
            }
        }
    }

    private void heightTextFieldPropertyChange(java.beans.PropertyChangeEvent evt) {
        Object source = evt.getSource();
        if (source == _heightTextField) {
            Number height = (Number) _heightTextField.getValue();
            if (height != null && _aerialPhotosOptions != null) {
                _aerialPhotosOptions.setRequestHeight(height.intValue());
            }
        }
    }

    @Override
    public void setAvailableLayers(List<String> layerNames) {
        resetCombo(_layersCombo, layerNames);
    }

    @Override
    public void setAvailableImageFormats(List<String> formatNames) {
        resetCombo(_filetypesCombo, formatNames);
    }

    @Override
    public void setAvailableLayerStyles(List<String> layerStyleNames) {
        resetCombo(_stylesCombo, layerStyleNames);
    }

    @Override
    public void setAvailableServers(List<String> serverNames) {
        resetCombo(_serversCombo, serverNames);
    }

    /**
     * Replaces the combo's entries in list order, and a null or empty list leaves the combo empty.
     * Once listeners are attached, refilling a combo can select its first item, which fires the
     * action handler and sends a new index to the model.
     */
    private void resetCombo(JComboBox box, List<String> newNames) {
        box.removeAllItems();
        if (newNames != null && !newNames.isEmpty()) {
            for (String name : newNames) {
                box.addItem(name);
            }
        }
    }

    @Override
    public void setHeight(int height) {
        // Setting the value fires the field's value property change. Once listeners are attached,
        // this also sends the height back to the model through heightTextFieldPropertyChange, and
        // setWidth does the same for width.
        _heightTextField.setValue(height);
    }

    @Override
    public void setWidth(int width) {
        _widthTextField.setValue(width);
    }
    
}
