/*
 * Lists the printers that accept PostScript on A4 paper and sends a given file to the one the user
 * picks. The constructor looks up the print services first, and jbInit then builds the list from
 * that array, so the lookup must come before jbInit. Each list row has the same position as its
 * service in the array, so the selected index picks the service directly. The print button streams
 * the file to that service and then closes the dialog; the close button only closes it.
 */
package gov.pelvovio.gr.visual.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PrintPsFileDialog extends JDialog {

    /**
     * Rows appear in the same order as m_printServices, so a selected row index is also an index
     * into that array.
     */
    JList m_printerList = new JList();

    /**
     * Filled once by the constructor; the lookup returns an empty array rather than null when no
     * printer matches, which jbInit and the print handler depend on.
     */
    protected PrintService m_printServices[] = null;
    protected PrintService m_defaultService = null;
    /**
     * The file to print; when null, the print button sends nothing and just closes the dialog.
     */
    protected File m_file = null;

    public PrintPsFileDialog(Frame frame, String title, boolean modal, File file) {
        super(frame, title, modal);
        m_file = file;

        // The same PostScript flavor and A4 attribute set are built again when printing, so only
        // printers that should accept the later job are listed.
        DocFlavor flavor = DocFlavor.INPUT_STREAM.POSTSCRIPT;
        PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
        aset.add(MediaSizeName.ISO_A4);

        m_printServices = PrintServiceLookup.lookupPrintServices(flavor, aset);
        PrintServiceLookup.lookupDefaultPrintService();

        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Constructor for the PrintPsFileDialog object
     */
    public PrintPsFileDialog() {
        // With no file, pressing print only closes the dialog.
        this(null, "", false, null);
    }

    /**
     * Builds and lays out the dialog's components.
     *
     * @exception Exception if the components cannot be set up
     */
    void jbInit() throws Exception {
        BorderLayout mainBorderLayout = new BorderLayout();
        BorderLayout centerBorderLayout = new BorderLayout();
        JPanel mainPanel = new JPanel();
        JPanel printersPanel = new JPanel();
        JPanel buttonPanel = new JPanel();
        JButton printButton = new JButton();
        JButton closeButton = new JButton();

        printButton.setText("Send to Printer");
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                printButton_actionPerformed(e);
            }
        });
        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeButton_actionPerformed(e);
            }
        });
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
        mainPanel.add(Box.createRigidArea(new Dimension(0, 7)));

        printersPanel.setLayout(new BoxLayout(printersPanel, BoxLayout.X_AXIS));
        printersPanel.add(Box.createRigidArea(new Dimension(7, 0)));
        printersPanel.setBorder(BorderFactory.createTitledBorder("Printers"));

        // Each row is the service's toString; for example, with three services, row 2 stands for
        // m_printServices[2].
        String list[] = new String[m_printServices.length];
        for (int i = 0; i < list.length; i++)
          list[i] = m_printServices[i].toString();
        m_printerList.setListData(list);
        // Selects the first printer up front, so print works without a click.
        m_printerList.setSelectedIndex(0);
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(m_printerList);
        scrollPane.setMinimumSize(new Dimension(50, 50));
        scrollPane.setPreferredSize(new Dimension(300, 300));
        printersPanel.add(scrollPane);

        printersPanel.add(Box.createRigidArea(new Dimension(7, 0)));

        mainPanel.add(printersPanel);

        mainPanel.add(Box.createRigidArea(new Dimension(0, 7)));

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(printButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(7, 0)));
        buttonPanel.add(closeButton);
        mainPanel.add(buttonPanel);

        mainPanel.add(Box.createRigidArea(new Dimension(0, 7)));

        getContentPane().add(mainPanel);
        // Packs after all panels are added, so the dialog takes the size of its content, including
        // the 300 by 300 printer list.
        pack();
    }

    void printButton_actionPerformed(ActionEvent e) {
        // Skips sending when no printer was found or no file was given; both cases fall through to
        // dispose.
        if (m_printServices.length > 0 && m_file != null) {
            DocPrintJob job;
            int selectedPrinter = m_printerList.getSelectedIndex();
            // The index is -1 when no row is selected; returning here leaves the dialog open so
            // the user can pick a printer.
            if (selectedPrinter < 0) {
                return;
            }
            job = m_printServices[selectedPrinter].createPrintJob();
            try {
                FileInputStream fis = new FileInputStream(m_file.getAbsolutePath());
                DocFlavor flavor = DocFlavor.INPUT_STREAM.POSTSCRIPT;
                PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
                aset.add(MediaSizeName.ISO_A4);
                // The document itself carries no attributes; the A4 size goes with the print
                // request instead.
                SimpleDoc doc = new SimpleDoc(fis, flavor, null);
                System.out.println("Sending print job to " + m_printServices[selectedPrinter]);
                job.print(doc, aset);
            } catch (FileNotFoundException | PrintException ex) {
                JOptionPane.showMessageDialog(this, "Could not print: " + ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            }
        }
        // Closes whether the job was sent, skipped, or failed; failures are shown in a message first.
        dispose();
    }

    /**
     * @param e ActionEvent of button being pressed
     */
    void closeButton_actionPerformed(ActionEvent e) {
        dispose();
    }
}
