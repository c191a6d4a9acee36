package gov.pelvovio.gr.visual.gui;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.GrFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

/**
 * Description: <p>Title: OpenConfirmationDialog</p> <p>Description: The dialog
 * for selecting type of file to open.</p>
 */
public class OpenConfirmationDialog extends JDialog {
    private Frame m_associatedFrame = null;
    private boolean m_bOkPressed = false;
    private boolean m_bOverlay = false;
    /**
     * Returned by getFileType unless OK sets it from the combo box, so a caller that never saw OK
     * still gets this preset.
     */
    private String m_fileType = "gov.pelvovio.sfhydro.data.GsDataFile";
    ArrayList m_formatPresets = new ArrayList();
    GrFile m_grFile = null;

    BorderLayout mainBorderLayout = new BorderLayout();
    BorderLayout topBorderLayout = new BorderLayout();
    JPanel mainPanel = new JPanel();
    JPanel radioPanel = new JPanel();
    JPanel topPanel = new JPanel();
    JPanel lowerPanel = new JPanel();
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");
    JButton optionsButton = new JButton("Options...");
    JComboBox formatComboBox = new JComboBox();
    JTextField formatText = new JTextField();
    ButtonGroup overlayGroup = new ButtonGroup();
    JRadioButton overlayRadio = new JRadioButton("Overlay");
    JRadioButton newPageRadio = new JRadioButton("New Page");

    /**
     * Constructor for the OpenConfirmationDialog object
     *
     * @param frame of parent window
     * @param title of the new window
     * @param modal true, if window is modal
     */
    public OpenConfirmationDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        m_associatedFrame = frame;

        // The order of these adds is the combo box order, and initialize turns a position in this
        // list into a combo box index.
        m_formatPresets.add("gov.pelvovio.gr.data.XyDataFile");
        m_formatPresets.add("gov.pelvovio.gr.data.TimeDataFile");
        m_formatPresets.add("gov.pelvovio.sfhydro.data.GsDataFile");
        m_formatPresets.add("gov.pelvovio.sfhydro.data.GrGsDataFile");
        m_formatPresets.add("gov.pelvovio.sfhydro.data.CR10DataFile");
        m_formatPresets.add("gov.pelvovio.sfhydro.data.SFPortsDataFile");
        m_formatPresets.add("gov.pelvovio.sfhydro.data.VPVDataFile");
        m_formatPresets.add("gov.pelvovio.sfhydro.data.Db1DataFile");
        m_formatPresets.add("gov.pelvovio.sfhydro.data.Db2DataFile");
        m_formatPresets.add("gov.pelvovio.sfhydro.data.Dwr1DataFile");
        m_formatPresets.add("gov.pelvovio.sfhydro.data.Noaa1DataFile");
        m_formatPresets.add("gov.pelvovio.gr.ScriptFile99");
        m_formatPresets.add("gov.pelvovio.gr.data.XMLProjectFile");
        m_formatPresets.add("gov.pelvovio.gr.data.DelimitedDataFile");

        // jbInit copies m_formatPresets into the combo box, so it must run after the list is
        // filled.
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Constructor for the OpenConfirmationDialog object
     */
    public OpenConfirmationDialog() {
        this(null, "", false);
    }

    /**
     * Builds and lays out the dialog's components.
     *
     * @exception Exception if the components cannot be set up
     */
    void jbInit() throws Exception {
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed(e);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed(e);
            }
        });
        optionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                optionsButton_actionPerformed(e);
            }
        });
        // Registered before the items are added, so adding the first item, which selects it, can
        // already run setGrFile during construction.
        formatComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                formatComboBox_actionPerformed(e);
            }
        });

        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.setBorder(BorderFactory.createTitledBorder("File Type"));

        Iterator it = m_formatPresets.listIterator();
        while (it.hasNext()) {
            formatComboBox.addItem(it.next());
        }
        // Editable so any class name can be typed, and setGrFile checks it before use.
        formatComboBox.setEditable(true);
        topPanel.add(formatComboBox);
        topPanel.add(javax.swing.Box.createRigidArea(new Dimension(5, 0)));
        topPanel.add(optionsButton);

        mainPanel.add(topPanel);

        lowerPanel.setLayout(new BoxLayout(lowerPanel, BoxLayout.X_AXIS));
        overlayGroup.add(overlayRadio);
        overlayGroup.add(newPageRadio);
        // m_bOverlay starts false, so overlay is unselected here, and no radio is selected until
        // initialize sets both.
        overlayRadio.setSelected(m_bOverlay);
        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
        radioPanel.add(overlayRadio);
        radioPanel.add(newPageRadio);
        radioPanel.setBorder(
                BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        lowerPanel.add(radioPanel);
        lowerPanel.add(Box.createHorizontalGlue());
        lowerPanel.add(okButton);
        lowerPanel.add(cancelButton);

        mainPanel.add(lowerPanel);
        getContentPane().add(mainPanel);
    }

    /**
     * Initialize the dialog after calling constructor and before show();
     *
     * @param fileType is the type of file for the panel
     * @param overlay is true if the new panel will be added as an overlay
     */
    public void initialize(String fileType, boolean overlay) {
        // Presets occupy combo indices 0 to size-1 in list order, so a match at list position i
        // selects combo index i.
        int index = 0;
        boolean foundIt = false;

        Iterator it = m_formatPresets.listIterator();
        while (it.hasNext()) {
            String format = (String) it.next();
            // fileType must not be null, because equals is called on it.
            if (fileType.equals(format)) {
                formatComboBox.setSelectedIndex(index);
                foundIt = true;
                break;
            }
            index++;
        }

        // Add new format to the list
        if (!foundIt) {
            // An unknown type lands right after the presets, so its index is
            // m_formatPresets.size(); with 14 presets it goes to index 14.
            formatComboBox.addItem(fileType);
            formatComboBox.setSelectedIndex(m_formatPresets.size());
        }

        m_bOverlay = overlay;
        overlayRadio.setSelected(m_bOverlay);
        // Both radios are set explicitly so the group always shows the passed value.
        newPageRadio.setSelected(!m_bOverlay);

        // Packs again because an appended type can widen the combo box.
        pack();
    }

    /**
     * Was true if the Ok button was pressed to close.
     * @return true-if dialog accepted, false-if dialog canceled
     */
    public boolean getOkPressed() {
        return m_bOkPressed;
    }

    /**
     * @return true-if the new graph is to overlay
     */
    public boolean getOverlay() {
        return m_bOverlay;
    }

    /**
     * @return the class name of the file type
     */
    public String getFileType() {
        return m_fileType;
    }

    /**
     * @return the created GrFile or null
     */
    public GrFile getGrFile() {
        return m_grFile;
    }

    /**
     * Try to create m_grFile if not already created
     * @return true-if m_grFile is current in sync and existing
     */
    public boolean setGrFile() {
        // Returns false if the selected name is not a loadable GrFile subclass or cannot be
        // created; on failure m_grFile keeps its previous value. A null selection throws inside
        // the try and ends in the generic Exception branch.
        Class cls = null;
        String className = (String) formatComboBox.getSelectedItem();

        try {
            Class c = Class.forName("gov.pelvovio.gr.GrFile");
            cls = Class.forName(className);
            if (c.isAssignableFrom(cls)) {
                // Keeps the existing instance when it already belongs to the selected class, so
                // settings made in its options dialog survive repeated calls.
                if (!cls.isInstance(m_grFile)) {
                    // Needs an accessible no-argument constructor; otherwise one of the catches
                    // below reports it.
                    m_grFile = (GrFile) cls.newInstance();
                }
            } else {
                return false;
            }
        } catch (ClassNotFoundException e) {
            JOptionPane.showMessageDialog(
                    GrController.getParentFrame(this),
                    "The class " + className + " could not be found.",
                    "Class Not Found",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (IllegalAccessException e) {
            JOptionPane.showMessageDialog(
                    GrController.getParentFrame(this),
                    "The class " + className + " could not be accessed.",
                    "Class Not Available",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (InstantiationException e) {
            JOptionPane.showMessageDialog(
                    GrController.getParentFrame(this),
                    "The class " + className + " could not be created.",
                    "Class Not Available",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(
                    GrController.getParentFrame(this),
                    "The file type is not valid.",
                    "Exception",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (Error error) {
            JOptionPane.showMessageDialog(
                    GrController.getParentFrame(this),
                    "The file type is not valid.",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * @param e ActionEvent of button being pressed
     */
    void okButton_actionPerformed(ActionEvent e) {
        m_bOkPressed = true;
        m_bOverlay = overlayRadio.isSelected();
        // Reads the box at OK time, so a typed class name is returned even if setGrFile never
        // accepted it.
        m_fileType = (String) formatComboBox.getSelectedItem();
        dispose();
    }

    /**
     * @param e ActionEvent of button being pressed
     */
    void cancelButton_actionPerformed(ActionEvent e) {
        m_bOkPressed = false;
        dispose();
    }

    /**
     * If GrFile has valid option dialog then show it
     * @param e ActionEvent of button being pressed
     */
    void optionsButton_actionPerformed(ActionEvent e) {
        // The enabled state follows whatever m_grFile holds after this attempt.
        setGrFile();
        if (m_grFile == null) {
            optionsButton.setEnabled(false);
        } else if (m_grFile.hasOptionsDialog()) {
            optionsButton.setEnabled(true);
            // Options are set on the same instance getGrFile later returns.
            m_grFile.showOptionsDialog(m_associatedFrame);
        } else {
            optionsButton.setEnabled(false);
        }
    }

    /**
     * Action occurs if format is selected or switched
     * @param e ActionEvent of combo box being selected
     */
    void formatComboBox_actionPerformed(ActionEvent e) {
        setGrFile(); // try to set m_grFile if not already done
        if (m_grFile == null) {
            optionsButton.setEnabled(false);
        } else if (m_grFile.hasOptionsDialog()) {
            optionsButton.setEnabled(true);
        } else {
            optionsButton.setEnabled(false);
        }
    }
}
