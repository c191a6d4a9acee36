package gov.pelvovio.sfhydro.data;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.data.AsciiIO;
import gov.pelvovio.gr.data.DataSeries;
import gov.pelvovio.gr.data.DataSnapShot;
import gov.pelvovio.gr.data.TimeDataFile;
import gov.pelvovio.gr.data.TimeSeries;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * File input filter for CR10 files.
 * 
 */
public class CR10DataFile extends TimeDataFile {
    
    /* By default the date columns are year, day, time and indices begin at 1 */
    protected int m_dateColumns[] = {1, 2, 3};
    
    /* list of the channels to actually keep */
    protected int m_keepers[];
    
    /* list of the channel types of the channels being kept */
    protected int m_types[];
    /* list of the channel titles of the channels being kept */
    protected String m_titles[];
    
    /* if true, a dialog is shown reporting the problems with the data. Otherwise it is printed to the command line. */
    protected boolean m_bUseDialogNotification = true;
    
    /**
     * This class represents a preset configuration for reading the data file. The options are all
     * strings which are either parsed as ints or split along their comas.
     */
    protected class CR10Options extends GrObject {
        /* the title for this configuration */
        public String title = "";
        /* the number of channels in this configuration */
        public int numChannels = 0;
        /* the 3 columns which contain the date information */
        public String dateColumns = "1,2,3";
        /* the channels to keep (all others are dropped) */
        public String keepers = "";
        /* the types of the channels to keep */
        public String types = "";
        /* the title of the channels to keep */
        public String titles = "";
        
        public GrHashList getProperties() {
            GrHashList properties = super.getProperties();
            properties.put("title", new GrProperty(title, "Title"));
            properties.put("numChannels", new GrProperty(new Integer(numChannels),
                    "Total Number of Channels"));
            properties.put("dateColumns", new GrProperty(dateColumns, "Year, Day, and Time Columns"));
            properties.put("keepers", new GrProperty(keepers, "Channels to Keep"));
            properties.put("types", new GrProperty(types, "Channel Types"));
            properties.put("titles", new GrProperty(titles, "Channel Titles"));
            
            return properties;
        }
    }
    
    /* the configuration that currently specifies the format of the file */
    protected CR10Options m_selectedConfig = new CR10Options();
    
    /**
     * The pre-specified configurations of CR10 files. This list is presented to the user for
     * selection from. This array contains references to CR10Options objects.
     */
    protected List m_preConfigs = new ArrayList();

    /* provide a pointer to the icon representing this type of class */
    public static ImageIcon TREE_ICON =
        new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome")
                + "/res/GrObject/CR10DataFile.gif");
    
    /* creates the file with the "Standard" configuration selected */
    public CR10DataFile() {
        super();
        m_numHeaderLines = 0;
        
        CR10Options cr10 = new CR10Options();
        cr10.title = "Standard";
        cr10.numChannels = 14;
        cr10.dateColumns = "2,3,4";
        cr10.keepers = "5, 10, 11, 12";
        cr10.types = "1, 2, 3, 4";
        cr10.titles = "Vel,iStage,aStage,aVel";
        m_preConfigs.add(cr10);
        
        // The Standard preset is applied before the registered defaults so that the defaults can
        // override it.
        this.setConfig("Standard");
        
        /* apply the defaults registered for this class */
        this.setDefaults("gov.pelvovio.sfhydro.data.CR10DataFile");
    }
    
    /**
     * Sets the selected config for this class If the title passed in does not match any of the
     * titles in the presetConfigs, nothing is done
     */
    public void setConfig(String title) {
        Iterator iter = m_preConfigs.iterator();
        while (iter.hasNext()) {
            CR10Options cr10 = (CR10Options) iter.next();
            if (cr10.title.equals(title)) {
                // The first preset with a matching title wins. With no match, the current settings
                // stay as they are.
                m_selectedConfig = cr10;
                
                /* copy the stuff */
                m_title = m_selectedConfig.title;
                m_dateColumns = AsciiIO.parseLineAsInts(m_selectedConfig.dateColumns, ", \t");
                m_keepers = AsciiIO.parseLineAsInts(m_selectedConfig.keepers, ", \t");
                m_types = AsciiIO.parseLineAsInts(m_selectedConfig.types, ", \t");
                m_titles = AsciiIO.parseLine(m_selectedConfig.titles, ",");
                break;
            }
        }
    }
    
    /**
     * This class represents the dialog box allowing the user to choose a configuration
     */
    public class CR10ConfigDialog extends JDialog {
        /* true if the ok button was pressed */
        public boolean m_bOkPressed = false;
        /* the list of CR10Options objects. */
        public List m_preConfigs = new ArrayList();
        /* a combobox containing a list of available configurations */
        private JComboBox presetCombo = new JComboBox();
        /* the date column text field */
        private JTextField dateField = new JTextField();
        /* the field listing the channels to keep */
        private JTextField keepField = new JTextField();
        /* the field listing the types of the channels to keep */
        private JTextField typesField = new JTextField();
        /* the field listing the titles of the channels to keep */
        private JTextField titlesField = new JTextField();
        
        public CR10ConfigDialog() {
            this(null, "", false);
        }
        
        public CR10ConfigDialog(Frame parent, String title, boolean modal) {
            super(parent, title, modal);
            try {
                jbInit();
                pack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        void jbInit() throws Exception {
            /********* Initialize variables **********/
            JPanel grandPanel = new JPanel();
            JPanel panel1 = new JPanel();
            JPanel buttonPanel = new JPanel();
            JPanel channelPanel = new JPanel();
            JButton okButton = new JButton("OK");
            JButton cancelButton = new JButton("Cancel");
            JPanel presetPanel = new JPanel();
            JPanel datePanel = new JPanel();
            JPanel keepPanel = new JPanel();
            JPanel typesPanel = new JPanel();
            JPanel titlesPanel = new JPanel();
            
            /****** Setup Action Listeners ******/
            okButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    okButton_actionPerformed(e);
                }
            });
            
            cancelButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancelButton_actionPerformed(e);
                }
            });
            
            presetCombo.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    presetCombo_actionPerformed(e);
                }
            });
            
            /******* Set up Layout Managers *******/
            grandPanel.setLayout(new BoxLayout(grandPanel, BoxLayout.Y_AXIS));
            grandPanel.add(Box.createRigidArea(new Dimension(350, 5)));
            
            panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
            
            /******* Preset Panel *******/
            presetPanel.setLayout(new BoxLayout(presetPanel, BoxLayout.X_AXIS));
            presetPanel.add(new JLabel("Preset"));
            presetPanel.add(Box.createRigidArea(new Dimension(5, 0)));
            presetPanel.add(presetCombo);
            presetPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            grandPanel.add(presetPanel);
            grandPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            
            /******* Channel Configuration Section *********/
            channelPanel.setBorder(BorderFactory.createTitledBorder("Channel Configuration"));
            channelPanel.setLayout(new BoxLayout(channelPanel, BoxLayout.Y_AXIS));
            
            /* Date Panel */
            datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
            datePanel.add(new JLabel("Year, Day, Time"));
            datePanel.add(Box.createRigidArea(new Dimension(5, 0)));
            datePanel.add(Box.createHorizontalGlue());
            datePanel.add(dateField);
            channelPanel.add(datePanel);
            channelPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            
            /* Keeper Panel */
            keepPanel.setLayout(new BoxLayout(keepPanel, BoxLayout.X_AXIS));
            keepPanel.add(new JLabel("Keep   "));
            keepPanel.add(Box.createRigidArea(new Dimension(5, 0)));
            keepPanel.add(Box.createHorizontalGlue());
            keepPanel.add(keepField);
            channelPanel.add(keepPanel);
            channelPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            
            /* Types Panel */
            typesPanel.setLayout(new BoxLayout(typesPanel, BoxLayout.X_AXIS));
            typesPanel.add(new JLabel("Types "));
            typesPanel.add(Box.createRigidArea(new Dimension(5, 0)));
            typesPanel.add(Box.createHorizontalGlue());
            typesPanel.add(typesField);
            channelPanel.add(typesPanel);
            channelPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            
            /* Titles Panel */
            titlesPanel.setLayout(new BoxLayout(titlesPanel, BoxLayout.X_AXIS));
            titlesPanel.add(new JLabel("Titles "));
            titlesPanel.add(Box.createRigidArea(new Dimension(5, 0)));
            titlesPanel.add(Box.createHorizontalGlue());
            titlesPanel.add(titlesField);
            channelPanel.add(titlesPanel);
            channelPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            
            grandPanel.add(channelPanel);
            grandPanel.add(Box.createRigidArea(new Dimension(0, 5)));
            
            /******* OK and Cancel Buttons *********/
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
            buttonPanel.add(okButton);
            buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
            buttonPanel.add(cancelButton);
            grandPanel.add(buttonPanel);
            
            getContentPane().add(grandPanel);
        }
        
        /** Initialize the list of configurations to be displayed */
        void setConfigs(List list, int selected) {
            // The list is set before any items are added, because adding and selecting items can
            // fire the combo listener, which reads this list.
            m_preConfigs = list;
            
            Iterator iter = m_preConfigs.iterator();
            while (iter.hasNext()) {
                CR10Options cr10 = (CR10Options) iter.next();
                presetCombo.addItem(cr10.title);
            }
            
            presetCombo.setSelectedIndex(selected);
        }
        
        /************************** ACTION LISTENERS *****************************/
        void okButton_actionPerformed(ActionEvent e) {
            m_bOkPressed = true;
            this.dispose();
        }
        
        void cancelButton_actionPerformed(ActionEvent e) {
            m_bOkPressed = false;
            this.dispose();
        }
        
        void presetCombo_actionPerformed(ActionEvent e) {
            int selected = presetCombo.getSelectedIndex();
            // The fields get the preset's strings, so editing them leaves the preset unchanged.
            // showOptionsDialog compares the two afterwards.
            if (selected < m_preConfigs.size()) {
                CR10Options cr10 = (CR10Options) m_preConfigs.get(selected);
                dateField.setText(cr10.dateColumns);
                keepField.setText(cr10.keepers);
                typesField.setText(cr10.types);
                titlesField.setText(cr10.titles);
            }
        }
    }
    
    public boolean hasOptionsDialog() {
        return true;
    }
    
    /* show the dialog box allowing the user to choose a configuration */
    public void showOptionsDialog(Frame frame) {
        CR10ConfigDialog dialog = new CR10ConfigDialog(frame, "CR10 Config", true);
        
        /* now put in our copy of the configuration stuff */
        /* set the pre-configured list */
        /* setting the configs also sets the combo box to be the currently selected one */
        Iterator iter = m_preConfigs.iterator();
        int i = 0;
        while (iter.hasNext()) {
            CR10Options cr10 = (CR10Options) iter.next();
            // The selected configuration is found by identity, not by title.
            if (cr10 == m_selectedConfig) break;
            i++;
        }
        // If the selected configuration is not in the list, the first entry is shown.
        if (i >= m_preConfigs.size()) i = 0;
        dialog.setConfigs(m_preConfigs, i);
        
        /* display the dialog */
        dialog.show();
        
        /* if the OK button is pressed then grab the values from the combobox and text fields */
        if (!dialog.m_bOkPressed) return;
        
        // The dialog is modal, so show() has returned only after OK or Cancel disposed it, and the
        // fields hold the final entries.
        i = dialog.presetCombo.getSelectedIndex();
        CR10Options selected = (CR10Options) m_preConfigs.get(i);
        
        /* see whether the currently displayed configuration matches the selected configuration */ 
        /* compare contents, not pointers */
        String dateColumns = dialog.dateField.getText();
        String keepers = dialog.keepField.getText();
        String types = dialog.typesField.getText();
        String titles = dialog.titlesField.getText();
        
        // Unchanged fields select the preset itself instead of adding a copy.
        if (dateColumns.equals(selected.dateColumns) && keepers.equals(selected.keepers) &&
            types.equals(selected.types) && titles.equals(selected.titles)) {
            this.setConfig(selected.title);
            return;
        }
        
        /* the settings are different, so construct a custom configuration */
        CR10Options custom = new CR10Options();
        custom.title = "Custom";
        custom.dateColumns = dateColumns;
        custom.keepers = keepers;
        custom.types = types;
        /* replace any instances of parentheses with square brackets to allow succesful parsing */
        titles = titles.replace('(', '[');
        titles = titles.replace(')', ']');
        // setProperty splits a stored configuration at parentheses, so a parenthesis inside a
        // title would end that field early.
        custom.titles = titles;
        
        /* add the custom configuration to the list of configurations in the combo box, and then
         * set the custom configuration to be the current selection 
         */ 
        // Earlier custom entries are replaced so that setConfig finds this one.
        Iterator oldIter = m_preConfigs.iterator();
        while (oldIter.hasNext())
            if (((CR10Options) oldIter.next()).title.equals(custom.title)) oldIter.remove();
        m_preConfigs.add(custom);
        this.setConfig(custom.title);
    }
    
    /* stash this object's properties in the list */
    public GrHashList getProperties() {
        GrHashList properties = super.getProperties();

        /* convert the date columns into a string and add it */
        String s = "";
        // The lists are joined with ", " so they read back through the ", \t" delimiters that
        // setProperty uses.
        for (int i = 0; i < m_dateColumns.length; i++) {
            if (i > 0) s += ", ";
            s += m_dateColumns[i];
        }
        properties.put("dateColumns", new GrProperty(s, "Year, Day, and Time Columns"));
        
        s = "";
        for (int i = 0; i < m_keepers.length; i++) {
            if (i > 0) s += ", ";
            s += m_keepers[i];
        }
        properties.put("keepers", new GrProperty(s, "Channels to Keep"));
        
        s = "";
        for (int i = 0; i < m_types.length; i++) {
            if (i > 0) s += ", ";
            s += m_types[i];
        }
        properties.put("types", new GrProperty(s, "Channel Types"));
        
        s = "";
        for (int i = 0; i < m_titles.length; i++) {
            if (i > 0) s += ", ";
            s += m_titles[i];
        }
        properties.put("titles", new GrProperty(s, "Channel Titles"));
        
        return properties;
    }
    
    /**
     * Sets the properties. Keys starting with preConfig or setConfig hold a whole CR10Options
     * configuration in their value:
     *     (TITLE)(YEAR,DAY,TIME)(0,1,2,3)(1,2,3,4)(a, b, c, d)
     * i.e. title, date columns, keepers, types and titles. Each such configuration is added to the
     * list shown in the combobox of the config dialog; setConfig also makes it the active one.
     * A title of CLEAR removes all the currently defined configurations.
     */
    public void setProperties( HashMap properties ){
        super.setProperties(properties);
        
        Set keys = properties.keySet();
        Iterator iter = keys.iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            Object obj = properties.get(key);
            
            if (obj instanceof GrProperty) {
                GrProperty gp = (GrProperty) obj;
                
                // Values may arrive wrapped in a GrProperty or as plain strings. Any other value
                // type is not handled here.
                if (gp.value instanceof String)
                    setProperty(key, (String) gp.value);
            }

            if (obj instanceof String)
                setProperty(key, (String) obj);
        }
    }
    
    public void setProperty( String key, String value ) {
        super.setProperty(key, value);

        if (key.equals("dateColumns")) m_dateColumns = AsciiIO.parseLineAsInts(value, ", \t");
        if (key.equals("keepers")) m_keepers = AsciiIO.parseLineAsInts(value, ", \t");
        if (key.equals("types")) m_types = AsciiIO.parseLineAsInts(value, ", \t");
        if (key.equals("titles")) m_titles = AsciiIO.parseLine(value, ",");
        
        /* add the pre-configured configuration */
        if (key.startsWith("preConfig") || key.startsWith("setConfig")) {
            // Each field is the text between the next '(' and the ')' after it, with each search
            // starting after the previous ')'. The order is title, date columns, keepers, types,
            // titles, e.g. "(Std)(2,3,4)(5,10)(1,2)(Vel,iStage)".
            int leftParen = value.indexOf('(');
            int rightParen = value.indexOf(')', leftParen + 1);
            
            CR10Options config = new CR10Options();

            /* get the title */            
            config.title = value.substring(leftParen + 1, rightParen);
            
            /* a simple hack for removing all the currently defined pre-configs */
            if (config.title.equals("CLEAR")) {
                // CLEAR returns before the other fields are read, so they may be left out.
                m_preConfigs.clear();
                return;
            }
            
            /* get the date column designations */
            leftParen = value.indexOf('(', rightParen + 1);
            rightParen = value.indexOf(')', leftParen + 1);
            config.dateColumns = value.substring(leftParen + 1, rightParen);
            
            /* get the list of channels to keep */
            leftParen = value.indexOf('(', rightParen + 1);
            rightParen = value.indexOf(')', leftParen + 1);
            config.keepers = value.substring(leftParen + 1, rightParen);
            
            /* get the list of channel types */
            leftParen = value.indexOf('(', rightParen + 1);
            rightParen = value.indexOf(')', leftParen + 1);
            config.types = value.substring(leftParen + 1, rightParen);
            
            /* get the list of channel titles */
            leftParen = value.indexOf('(', rightParen + 1);
            rightParen = value.indexOf(')', leftParen + 1);
            config.titles = value.substring(leftParen + 1, rightParen);

            /* now alter the m_preConfigs */
            m_preConfigs.add(config);
            
            /* if a set config tag was also included, set it to be active */
            if (key.startsWith("setConfig")) {
                // The entry is added before it is activated so that setConfig can find it.
                // setConfig takes the first entry with this title.
                setConfig(config.title);
            }
        }
        
        if (key.startsWith("useDialogNotification")) {
            // Boolean(String) is true only for "true" in any letter case; anything else turns
            // dialog notification off.
            m_bUseDialogNotification = (new Boolean(value)).booleanValue();
        }
    }

    /* get the icon used by the tree viewer for this type of object */
    public ImageIcon getTreeIcon(){ return TREE_ICON; }
    
    /* read the file into memory */
    protected void readData( BufferedReader dis ) throws IOException {
        /* clear out whatever was in the data file before */
        clear();
        
        /* parse out the number of channels that exist and which are kept */
        m_numChannels = 4;
        // Storage covers at least 4 channels and up to the highest kept channel number. The date
        // columns must lie within that range or the list lookups below fail.
        for (int i = 0; i < m_keepers.length; i++)
            if (m_keepers[i] > m_numChannels)
                m_numChannels = m_keepers[i];
        
        /* allocate storage for each channel */
        List channels = new ArrayList();
        for (int i = 0; i < m_numChannels; i++)
            channels.add(new ArrayList());
        
        /* get the lists of things like date and time */
        List yearValues = new ArrayList();
        // A year setting of 999 or more is the year itself, and the year list then stays apart
        // from the channel lists.
        if (m_dateColumns[0] < 999)
            yearValues = (List) channels.get(m_dateColumns[0] - 1);
        List dayValues = (List) channels.get(m_dateColumns[1] - 1);
        List timeValues = (List) channels.get(m_dateColumns[2] - 1);

        int lastChannel = -1;
        int currentYear = 0,
            currentDay = 0,
            currentTime = 0,
            appearsRolledover = -999;
        boolean readingRecord = false,
            isOutOfOrderRecord = false;
        int numPointsRemoved = 0;
        int fixedYear = m_dateColumns[0];

        /* read the files one line at a time */
        String[] values;
        // Reading ends when parseLine yields null.
        while ((values = AsciiIO.parseLine( dis.readLine(), m_inputDelimiters )) != null) {
            // Values past the last stored channel on a line are ignored.
            int numValues = (values.length < m_numChannels) ? values.length : m_numChannels; 

            /* for each value on the line... */
            for (int i = 0; i < numValues; i++) {
                /* if the channel number and value is valid... */
                float sign = 1.0f;
                // Each value holds its channel number before a sign that also starts the reading,
                // so "10+0.25" is channel 10 with 0.25 and "10-0.25" is channel 10 with -0.25. A
                // token with no sign, or with the sign at position 0, is not a channel value and
                // is skipped.
                int plusOffset = values[i].indexOf( '+' );
                if (plusOffset < 1) {
                    plusOffset = values[i].indexOf( '-' );
                    if (plusOffset < 1) continue;
                    sign = -1.0f;
                }
                // Channel numbers in the file start at 1, while the lists are indexed from 0.
                int channelNumber = Integer.parseInt( values[i].substring(0, plusOffset) )-1;
                // A channel beyond the highest one stored ends processing of the rest of this
                // line.
                if (channelNumber >= m_numChannels) break;
                float currentValue = sign * Float.parseFloat( values[i].substring(plusOffset + 1) );
                
                /* if channel numbers are decreasing, that implies a new record just started */
                if (channelNumber <= lastChannel) {
                    /* fill out all unrecorded channels until we reach the final channel */
                    for (int c = lastChannel + 1; c < m_numChannels; c++)
                        ((List) channels.get(c)).add(new Float(-999999));
                    // The finished record has just been padded to full width with -999999, so
                    // every channel list has the same length. The out-of-order removal below
                    // relies on that.
                    lastChannel = -1;
                    readingRecord = true;
                }
                
                /* if we just started reading a record */
                isOutOfOrderRecord = false;
                // Only on the first value of a new record do the last year, day and time entries
                // belong to the record just completed, and that record is checked here against the
                // last accepted one. The first record in the file is checked only when the second
                // one begins.
                if (readingRecord) {
                    /* get the time and year */
                    int year = m_dateColumns[0];
                    if (m_dateColumns[0] < 999)
                        year = (int) ((Float) yearValues.get( yearValues.size() - 1 )).floatValue();
                    
                    int day = (int) ((Float) dayValues.get( dayValues.size() - 1 )).floatValue();

                    /* roll across changes in year */
                    if (m_dateColumns[0] > 999) {
                        // With a fixed year, a day number lower than the previous record's means
                        // the data crossed a year end; for example, day 365 followed by day 1
                        // moves 2003 to 2004. The running year is kept apart from the setting,
                        // and each record's year is stored in the year list.
                        if (day < appearsRolledover) fixedYear++;
                        appearsRolledover = day;
                        year = fixedYear;
                    }
                    /* otherwise the year column setting holds the year itself */
                    if (m_dateColumns[0] >= 999)
                        yearValues.add(new Float(year));

                    int time = (int) ((Float) timeValues.get( timeValues.size() - 1 )).floatValue();

                    /* see if the values just added are strictly later than those last added */
                    /* if the record is not in sequence, it is probably a bunch of junk */
                    if (year < currentYear)
                        isOutOfOrderRecord = true;
                    // Records must run strictly forward: by year, then day, then time. An equal
                    // timestamp counts as out of order, and currentYear starts at 0 so the first
                    // checked record always passes.
                    if (year == currentYear) {
                        if (day < currentDay)
                            isOutOfOrderRecord = true;
                        if (day == currentDay) {
                            if (time <= currentTime)
                                isOutOfOrderRecord = true;
                        }
                    }
                    
                    // Removing the last element of every channel drops exactly the completed
                    // record. The accepted date is left as it was, so later records are compared
                    // with the last good one.
                    if (isOutOfOrderRecord) {
                        /* delete the last values added (they are out of order) */
                        for (int c = 0; c < m_numChannels; c++) {
                            List chan = (List) channels.get(c);
                            chan.remove( chan.size() - 1 );
                        }
                        if (m_dateColumns[0] >= 999)
                            yearValues.remove( yearValues.size() - 1 );
                        numPointsRemoved++;
                    } else {
                        currentYear = year;
                        currentDay = day;
                        currentTime = time;
                    }
                    
                }
                
                /* if the channel designators ever skip a number, we need to fill them with bogus */
                if (channelNumber > lastChannel + 1) {
                    // Channels skipped inside a record get 0, unlike the -999999 used for channels
                    // missing at the end of a record.
                    for (int c = lastChannel + 1; c < channelNumber; c++)
                        ((List) channels.get(c)).add(new Float(0));
                }
                
                ((List) channels.get( channelNumber )).add(new Float(currentValue));
                
                lastChannel = channelNumber;
                readingRecord = false;
            }
        }
        
        /* the last record is never completed above, so give it its year here */
        if (m_dateColumns[0] >= 999 && yearValues.size() < dayValues.size()) {
            if (m_dateColumns[0] > 999 &&
                (int) ((Float) dayValues.get( dayValues.size() - 1 )).floatValue() < appearsRolledover)
                fixedYear++;
            yearValues.add(new Float(fixedYear));
        }
        
        /* notify the user of the number of bogus data points which were removed */
        if (numPointsRemoved > 0) {
            String message = "Not all data points were sequential. " + numPointsRemoved +
                " points were removed.";
            
            /* display the messages in a dialog or to the command line */
            if (m_bUseDialogNotification)
                JOptionPane.showMessageDialog(null, message, "Notification", JOptionPane.INFORMATION_MESSAGE);
            else
                System.out.println("CR10 input: " + message);
        }
        
        /* convert the times to calendar dates */
        List dateValues = new ArrayList();
        
        // UTC keeps the logged times as read, with no daylight-saving shifts.
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Locale locale = Locale.getDefault();
        
        /* build a calendar for each time sample */
        int numValues = dayValues.size();
        for (int i = 0; i < numValues; i++) {
            int year = (int) ((Float) yearValues.get( i )).floatValue();
            year = TimeDataFile.fourDigitYear(year);
            int day = (int) ((Float) dayValues.get( i )).floatValue();
            int time = (int) ((Float) timeValues.get( i )).floatValue();
            // Times are stored as hhmm, so 1345 gives hour 13 and minute 45. GregorianCalendar is
            // lenient by default, so 2400 becomes 00:00 of the next day.
            int hour = time/100;
            int min = time - hour*100;

            GregorianCalendar dateValue = new GregorianCalendar(utc, locale);
            // Clearing first zeroes the seconds and milliseconds that the calendar would otherwise
            // take from the current time.
            dateValue.clear();
            dateValue.set(Calendar.YEAR,year);
            dateValue.set(Calendar.DAY_OF_YEAR,day);
            dateValue.set(Calendar.HOUR_OF_DAY,hour);
            dateValue.set(Calendar.MINUTE,min);
            dateValues.add(dateValue);
        }
        
        /* set up the file's time variables */
        /* start date */
        m_startDate = (GregorianCalendar) ((GregorianCalendar) dateValues.get(0)).clone();
        GregorianCalendar endDate = (GregorianCalendar) ((GregorianCalendar) dateValues.get(dateValues.size()-1)).clone();
        /* figure out an appropriate reference year for the data */
        m_referenceYear = TimeDataFile.findAppropriateReferenceYear(m_startDate,endDate);

        /* now create data series for the channels with interesting data on them */
        List list = new ArrayList();
        list.add( dateValues ); /* times */
        
        // Kept channel numbers count from 1, like the file's channel numbers.
        for (int i = 0; i < m_keepers.length; i++)
            list.add( (List) channels.get( m_keepers[i] - 1 ) );
        
        /* now join the separate channel lists into on list */
        list = TimeDataFile.interleaveArrays( list );
        
        /* mark the missing points based on the median time increment */
        List missingValues =
            TimeDataFile.markMissingPoints( dateValues, TimeDataFile.medianIncrement(dateValues) );
        
        /* turn each of the interleaved arrays into a GrObject */
        int chanCount = 0;
        for (Iterator iter = list.iterator(); iter.hasNext(); ) {
            TimeSeries series = (TimeSeries) iter.next();
            // m_types and m_titles are indexed by position among the kept channels, so each needs
            // at least as many entries as m_keepers.
            series.setType( m_types[chanCount] );
            series.setTitle( m_titles[chanCount] );
            // Each series gets its own list of missing points, so a change to one series' deleted
            // list does not reach the others.
            ArrayList alreadyDeleted= new ArrayList();
            for(Iterator deletedIter = missingValues.iterator(); deletedIter.hasNext() ; ){
            	float newV = ((Float)deletedIter.next()).floatValue();
            	alreadyDeleted.add(new Float(newV));
            }
            series.setDeletedList(alreadyDeleted);
            /* discard the out-of-range sentinel values from the CR10 files */
            float left[] = new float[2];
            float right[] = new float[2];
            left[0] = -3.4028235E38f;
            left[1] = -3.4028235E38f;
            right[0] = 3.4028235E38f;
            right[1] = -6990f;
            // Both areas span the whole float range in time, so every value from -6990 down and
            // every value from 6990 up is selected, whatever its time. The -999999 padding lies in
            // the first area; the 0 fill lies in neither.
            series.selectArea(left,right,true);
            left[0] = -3.4028235E38f;
            left[1] = 6990f;
            right[0] = 3.4028235E38f;
            right[1] = 3.4028235E38f;
            series.selectArea(left,right,true);
            series.deleteSelectedPoints();
            
            /* add the new data series */
            add( series );
            
            chanCount++;
        }
    }

    /** My additional commands */
    public JMenuItem getMenuCommands() {
        JMenu dataMenu = new JMenu("CR10 Data File");
        JMenuItem item = new JMenuItem("Save As");
        item.addActionListener(this);
        dataMenu.add(item);
        JMenuItem eliminateNon15 = new JMenuItem("Eliminate Non-15-Minute Data");
        eliminateNon15.addActionListener(this);
        dataMenu.add(eliminateNon15);
        
        return dataMenu;
    }
    
    /** Better title */
    public String toString() {
        String title = "CR10 Data File (" + m_selectedConfig.title + ")";
        title += ": " + m_filename;
        return title;
    }
    
    /** Listening for actions */
    public void actionPerformed(ActionEvent event) {
    	JMenuItem clicked = (JMenuItem) event.getSource();
    	String command = clicked.getText();
    	Frame parentFrame = GrController.getParentFrame(clicked);
    	parentFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    	// Commands are matched by their menu text, so these strings must match getMenuCommands.
    	// Anything else, including Save As, goes to the superclass.
    	if (command.equals("Eliminate Non-15-Minute Data")) {
    		// A snapshot of every series goes to the first GrController observer before any point
    		// is removed.
    		DataSnapShot snapShot = new DataSnapShot();
    		Iterator iter = m_children.iterator();
    		while (iter.hasNext()) {
    			Object nextChild = iter.next();
    			while (nextChild instanceof ObjectEffigy)
    				nextChild = ((ObjectEffigy) nextChild).getSubject();
    			if (nextChild instanceof DataSeries)
    				snapShot.store( (DataSeries) nextChild );
    		}
    		/* Find the parent GrController and save the data */
    		Iterator iter2 = m_observers.listIterator();
    		while (iter2.hasNext()) {
    			Object nextObserver = iter2.next();
    			while (nextObserver instanceof ObjectEffigy)
    				nextObserver = ((ObjectEffigy) nextObserver).getSubject();
    			if (nextObserver instanceof GrController) {
    				( (GrController) nextObserver ).saveDataSnapShot( snapShot );
    				break;
    			}
    		}
    		this.eliminateNon15();
    	} else super.actionPerformed(event);
    	parentFrame.setCursor( Cursor.getDefaultCursor() );
    }

    /** Eliminate all non-15-minute data */
    protected void eliminateNon15() {
    	/* the allowed tolerance is 30 seconds, expressed in days */
    	final float timeTolerance = 30/(60*60*24f);
    	// One day is 1.0, so 1/96 is 15 minutes and the tolerance of 30 seconds is about 0.000347.
    	final float timeInterval = 1/96f;
    	Iterator iter1 = m_children.iterator();
        while (iter1.hasNext()) {
        	Object nextChild = iter1.next();
        	while (nextChild instanceof ObjectEffigy)
        		nextChild = ( (ObjectEffigy) nextChild ).getSubject();
        	if (nextChild instanceof DataSeries) {
        		DataSeries graphData = (DataSeries) nextChild;
        		ArrayList removedIndexes = new ArrayList();
        		float[] data = graphData.getArray();
        		int numPoints = graphData.getNumPoints();
        		int numDim = graphData.getNumDimensions();
        		for (int i=0; i<numPoints; i++) {
        			// Points are stored flat with numDim floats each, the time first.
        			float timeValue = data[i*numDim];
        			// A point stays only if its time is within 30 seconds of a 15-minute mark, on
        			// either side. For example, 10:07 leaves a remainder of 7 minutes and is
        			// removed.
        			float modulus = timeValue%timeInterval;
        			if ( modulus > timeTolerance && modulus < timeInterval - timeTolerance )
        				removedIndexes.add( new Integer(i) );
        		}
        		int numDeletions = removedIndexes.size();
        		if (numDeletions <= 0)
        			continue;
        		String message = "" + numDeletions + " data points were removed because they were not on" +
        				" a 15 minute inteval.";
        		/* display the messages in a dialog or to the command line */
        		if (m_bUseDialogNotification)
        			JOptionPane.showMessageDialog(null, message, "Notification", JOptionPane.INFORMATION_MESSAGE);
        		else System.out.println("CR10 input: " + message);
        		/* the kept points are copied as (time, value) pairs */
        		int newDataSize = (numPoints - numDeletions)*2;
        		float[] newData = new float[newDataSize];
        		int removed = -1;
        		// removed holds the next index to drop and starts at -1 so the first pass fetches
        		// one. The inner loop moves j past each dropped index, which relies on
        		// removedIndexes being in ascending order as built above. Reads use a stride of 2,
        		// so each point is taken as two floats.
        		for (int i=0,j=0; i<newDataSize/2; i++) {
        			while ( removed <= j ) {
        				if ( removed == j )
        					j++;
        				if ( removedIndexes.size() > 0 ) {
        					removed = ( (Integer) removedIndexes.get(0) ).intValue();
            				removedIndexes.remove(0);
        				} else
        					removed = Integer.MAX_VALUE;
        			}
        			if ( removed > j )
        				for (int k=0; k<2; k++) 
        					newData[i*2+k] = data[j*2+k];
        			j++;
        		}
        		graphData.setArray(newData);
        	}
        }
    }
    
    

}
