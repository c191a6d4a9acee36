/*
 * Runs a plain-text command script against a GrController. read() tokenizes the file held by the
 * GrFile base, treats the first word of each line as a case-insensitive command and the rest as
 * its arguments, and calls the matching controller or page operation. A bare file name given to
 * OVERLAY, OPENSCRIPT, OPENTEMPLATE or OPENXMLTEMPLATE is resolved against m_currentPath, which
 * only OPEN sets, so OPEN has to come earlier in the script for such names. m_grCon must be set
 * before read() runs. An unknown command or a missing page stops the rest of the script after an
 * error dialog.
 */
package gov.pelvovio.gr;

import gov.pelvovio.gr.data.DataSnapShot;
import gov.pelvovio.gr.visual.Graph;
import gov.pelvovio.gr.visual.PageFormatter;
import gov.pelvovio.gr.visual.PageOfGraphs;
import gov.pelvovio.gr.visual.gui.ModifyDialog;
import gov.pelvovio.sfhydro.gr.tools.GodinFilter;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Reads a script file line by line and runs each command through
 * the GrController.
 */

public class ScriptFile99 extends GrFile {

    protected String m_title = "";
    protected String m_filename = "";
    /**
     * Receives every command; while it is null, read() does nothing at all.
     */
    public GrController m_grCon = null;
    protected PageOfGraphs m_page = null;
    /**
     * Directory of the file last opened by OPEN. It starts empty, so a bare name used before any
     * OPEN becomes "/name".
     */
    public String m_currentPath = "";
    /**
     * Owner of the error dialogs; JOptionPane accepts null here.
     */
    public Frame m_parentFrame = null;

    public ScriptFile99() {
        m_title = "Script File";
    }

    /**
     * A script holds no child objects, so every add is refused.
     */
    public boolean add(GrObject obj) {
        return false;
    }

    public void read() throws IOException {
        if (m_grCon == null) {
            return;
        }
        // m_file comes from the GrFile base and must already point at the script.
        m_filename = m_file.getAbsolutePath();
        FileReader reader = null;
        BufferedReader breader = null;
        reader = new FileReader(m_filename);
        breader = new BufferedReader(reader);
        try {
        StreamTokenizer tok = new StreamTokenizer(breader);
        // End-of-line tokens are what split the stream into commands, and both comment styles are
        // skipped, so a line holding only a comment yields no arguments.
        tok.eolIsSignificant(true);
        tok.slashSlashComments(true);
        tok.slashStarComments(true);

        ArrayList args = new ArrayList();
        String cmd = null;

        // Primes the tokenizer so that the loop test sees the first real token.
        tok.nextToken();
        while (tok.ttype != tok.TT_EOF) {
            args.clear();

            // collect the tokens of one line; the leading end of line
            // left from the previous line is consumed here as well
            do {
                if (tok.ttype == tok.TT_NUMBER) {
                    // StreamTokenizer reads every number as a double, which is stored as a Float;
                    // intArg later truncates it back to an int.
                    args.add(new Float(tok.nval));
                } else if (tok.sval != null) {
                    args.add(tok.sval);
                }
                tok.nextToken();
            } while (tok.ttype != tok.TT_EOL &&
                    tok.ttype != tok.TT_EOF);
            // Blank or comment-only lines are skipped. Control returns to the outer test, where an
            // end-of-line token keeps the loop going.
            if (args.size() == 0) {
                continue;
            }
            // A line that starts with a number has no command name and is skipped silently.
            if (!(args.get(0) instanceof String)) {
                continue;
            }

            // Upper-casing makes "open", "Open" and "OPEN" the same command, and the name is
            // removed so that args holds only the parameters.
            cmd = ((String) args.get(0)).toUpperCase();
            args.remove(0);
            // Each recognised branch sets this flag, even when its argument is missing and nothing
            // is done, so only unmatched names reach the error at the end.
            boolean bKnowCmd = false;
            if (cmd.equals("OPEN")) { // open
                if (args.size() > 0) {
                    String fn = (String) args.get(0);
                    File f = new File(fn);
                    // Remembers the opened file's directory for later relative names. For example,
                    // "OPEN /runs/a.dat" followed by "OVERLAY b.dat" overlays /runs/b.dat.
                    m_currentPath = f.getAbsoluteFile().getParent();
                    m_grCon.openFile(f);
                }
                bKnowCmd = true;
            }

            if (cmd.equals("OVERLAY")) { // overlay
                if (args.size() > 0) {
                    String fn = (String) args.get(0);
                    File p = new File(fn);
                    // Only a name with no directory part is prefixed. "sub/b.dat" has a parent and
                    // is passed on as written.
                    if (p.getParent() == null) {
                        fn = m_currentPath + "/" + fn;
                    }
                    m_grCon.overlayDataFile(fn);
                }
                bKnowCmd = true;
            }
            if (cmd.equals("SAVEASPS")) { // printPage
                if (args.size() > 0) {
                    m_grCon.printPage((String) args.get(0));
                }
                bKnowCmd = true;
            }
            if (cmd.equals("SAVEDATAAS")) {
                if (args.size() > 0) {
                    m_grCon.saveToDataFile((String) args.get(0));
                }
                bKnowCmd = true;
            }
            if (cmd.equals("OPENSCRIPT")) { // open script
                if (args.size() > 0) {
                    String fn = (String) args.get(0);
                    File p = new File(fn);
                    if (p.getParent() == null) {
                        fn = m_currentPath + "/" + fn;
                    }
                    m_grCon.openScript(new File(fn));
                }
                bKnowCmd = true;
            }
            if (cmd.equals("OPENTEMPLATE")) { // open template
                if (args.size() > 0) {
                    String fn = (String) args.get(0);
                    File p = new File(fn);
                    if (p.getParent() == null) {
                        fn = m_currentPath + "/" + fn;
                    }
                    m_grCon.openTemplate(fn);
                }
                bKnowCmd = true;
            }
            if (cmd.equals("OPENXMLTEMPLATE")) { // open xml template
                if (args.size() > 0) {
                    String fn = (String) args.get(0);
                    File p = new File(fn);
                    if (p.getParent() == null) {
                        fn = m_currentPath + "/" + fn;
                    }
                    m_grCon.openXMLTemplate(new File(fn));
                }
                bKnowCmd = true;
            }

            if (cmd.equals("SETFORMAT")) { // set format class
                if (args.size() > 0) {
                    m_grCon.setDataFormatClass((String) args.get(0));
                }
                bKnowCmd = true;
            }

            if (cmd.equals("SETPAGEFORMAT")) {		// setPageFormatClass
                // The first argument is a fully qualified class name, loaded and built through its
                // no-argument constructor.
                try {
                    if (args.size() > 0) {
                        PageFormatter pageFormatter = (PageFormatter)
                                Class.forName((String) args.get(0)).newInstance();
                        m_grCon.applyFormat(pageFormatter);
                    }
                    // Set only when loading succeeds. After any of the exceptions below the flag
                    // stays false, so the unknown-command dialog follows as well and the script
                    // stops.
                    bKnowCmd = true;
                } catch (ClassNotFoundException e) {
                    JOptionPane.showMessageDialog(
                            m_parentFrame,
                            "Could not find specified page formatter",
                            "Class Not Found Exception",
                            JOptionPane.ERROR_MESSAGE);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(
                            m_parentFrame,
                            "Could not instantiate page formatter",
                            "Instantiation Exception",
                            JOptionPane.ERROR_MESSAGE);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(
                            m_parentFrame,
                            "Page format class is not publicly accessible.",
                            "Illegal Access Exception",
                            JOptionPane.ERROR_MESSAGE);
                }
            }  // end if setPageFormatClass

            if (cmd.equals("DESELECTALL")) { // deselectAll
                m_grCon.deselectAll();
                bKnowCmd = true;
            }
            if (cmd.equals("SELECTALL")) { // selectAll
                m_grCon.selectAll();
                bKnowCmd = true;
            }
            if (cmd.equals("CUT")) { // cut
                m_grCon.cutSelected();
                bKnowCmd = true;
            }
            if (cmd.equals("COPY")) { // copy
                m_grCon.copySelected();
                bKnowCmd = true;
            }
            if (cmd.equals("PASTE")) { // paste
                m_grCon.pasteSelected();
                bKnowCmd = true;
            }
            if (cmd.equals("DELETE")) { // delete
                m_grCon.deleteSelected();
                bKnowCmd = true;
            }

            if (cmd.equals("NEWGRAPH")) { // newGraph
                m_grCon.newGraph();
                bKnowCmd = true;
            }
            if (cmd.equals("HIDEGRAPH")) { // hideSelectedGraph
                m_grCon.hideGraph();
                bKnowCmd = true;
            }

            if (cmd.equals("MOVEGRAPH")) {		// order graphs
                m_page = m_grCon.getPage();
                if (m_page == null) {
                    JOptionPane.showMessageDialog(
                            m_parentFrame,
                            "No page for command: " + cmd,
                            "Script File Error",
                            JOptionPane.ERROR_MESSAGE);
                    System.out.println("No page for command: " + cmd);
                    // This break leaves the while loop, so every remaining script line is
                    // abandoned.
                    break;
                } else {
                    if (args.size() > 0) {
                        // The script counts positions from 1 among the graphs that are showing;
                        // order becomes 0-based.
                        int order = intArg(args.get(0));
                        order--;
                        Graph selectedGraph = null;
                        List lGraphs = m_page.getGraphList();
                        synchronized (lGraphs) {
                            // Takes the first graph that is both selected and showing out of the
                            // full list, hidden graphs included.
                            for (int i = 0; i < lGraphs.size(); i++) {
                                Graph graph = (Graph) lGraphs.get(i);
                                if (graph.getSelected() &&
                                        graph.getShow()) {
                                    lGraphs.remove(i);
                                    selectedGraph = graph;
                                    break;
                                }
                            }
                        }
                        int nShowing = 0;
                        if (selectedGraph != null) {
                            // Reinserts the graph before the first list entry that has order
                            // showing graphs ahead of it. For example, with [A shown, B hidden, C
                            // shown] left after removal and "MOVEGRAPH 2", order is 1: A raises
                            // the count to 1, so the graph goes in at index 1, giving [A, graph,
                            // B, C].
                            for (int i = 0; i < lGraphs.size(); i++) {
                                if (nShowing == order) {
                                    lGraphs.add(i, selectedGraph);
                                    break;
                                }
                                if (((Graph) lGraphs.get(i)).getShow()) {
                                    nShowing++;
                                }
                            }
                            // The page's derived lists and its layout are refreshed only when a
                            // graph was actually moved.
                            m_page.updateLists();
                            m_page.getFormatter().layoutGraphs();
                        } // if selectedGraph not null
                    } // if nargs > 0
                } // if page not null
                bKnowCmd = true;
            } // if order graphs

            if (cmd.equals("SELECTGRAPH")) { // select graph
                m_page = m_grCon.getPage();
                if (m_page == null) {
                    JOptionPane.showMessageDialog(
                            m_parentFrame,
                            "No page for command: " + cmd,
                            "Script File Error", JOptionPane.ERROR_MESSAGE);
                    System.out.println("No page for command: " + cmd);
                    break;
                }
                if (args.size() > 0) {
                    // Converts the script's 1-based graph number to the 0-based index used by
                    // selectShowingGraph.
                    int nGraph = intArg(args.get(0)) - 1;
                    m_page.selectShowingGraph(nGraph, true, true);
                }
                bKnowCmd = true;
            }
            if (cmd.equals("SELECTCURVE")) { // select curve
                m_page = m_grCon.getPage();
                if (m_page == null) {
                    JOptionPane.showMessageDialog(
                            m_parentFrame,
                            "No page for command: " + cmd,
                            "Script File Error",
                            JOptionPane.ERROR_MESSAGE);
                    System.out.println("No page for command: " + cmd);
                    break;
                }

                if (args.size() > 0) {
                    // Expects a token of the form "G<graph>C<curve>", for example "g2c3".
                    // Upper-casing accepts either letter case; the digits between G and C give
                    // graph index 1, and those after C give curve index 2.
                    String str = ((String) args.get(0)).toUpperCase();
                    int i_g = str.indexOf('G');
                    int i_c = str.indexOf('C');
                    if (i_g >= 0 && i_c >= 0) {
                        int i_graph = Integer.valueOf(
                                str.substring(i_g + 1, i_c).trim()).intValue() - 1;
                        int i_curv = Integer.valueOf(
                                str.substring(i_c + 1, str.length()).trim()).intValue() - 1;
                        m_page.selectShowingGraph(i_graph, true, true);
                        // The curve is looked up on the same showing-graph index that was just
                        // selected.
                        Graph g = (Graph) (m_page.getShowList().get(i_graph));
                        g.selectCurve(i_curv, false);
                        m_page.updateSelectedSeriesList();
                    } // if valid numbers of graph and curve

                }
                bKnowCmd = true;
            }

            if (cmd.equals("GODIN")) {
                m_page = m_grCon.getPage();
                if (m_page == null) {
                    JOptionPane.showMessageDialog(m_parentFrame,
                            "No page for command: " + cmd, "Script File Error",
                            JOptionPane.ERROR_MESSAGE);
                    System.out.println("No page for command: " + cmd);
                    break;
                } else {
                    List data = m_page.getSelectedSeriesList();
                    // The snapshot is built from the selected series before the filter runs on
                    // them, then passed to the controller after filtering.
                    DataSnapShot snapshot = new DataSnapShot(data);
                    GodinFilter filter = new GodinFilter();
                    filter.performAction(data);
                    m_grCon.saveDataSnapShot(snapshot);
                }
                bKnowCmd = true;
            }

            if (cmd.equals("MODIFY")) {
                ModifyDialog modifier = new ModifyDialog(m_parentFrame, "", true);
                modifier.readFromPage(m_grCon);
                // All tokens after the command name are handed over as the modification
                // parameters. The dialog is disposed right after applying them.
                modifier.applyModification(args);
                modifier.dispose();
                bKnowCmd = true;
            }

            if (cmd.equals("SYSTEM")) {
                if (args.size() > 0) {
                    // Runtime.exec starts the command and returns at once, so the script continues
                    // while the process runs.
                    Runtime.getRuntime().exec((String) args.get(0));
                }
                bKnowCmd = true;
            }

            if (!bKnowCmd) {
                JOptionPane.showMessageDialog(
                        m_parentFrame,
                        "Did not understand command: " + cmd,
                        "Script File Error",
                        JOptionPane.ERROR_MESSAGE);
                System.out.println("Did not understand command: " + cmd);
                break;
            }

        } // while not eof
        } finally {
            // Closing the BufferedReader also closes the underlying FileReader, even when a
            // command throws.
            breader.close();
        }
    }

    /**
     * Accepts either a tokenized number, truncated toward zero, or a numeric string; any other
     * string throws NumberFormatException.
     */
    private int intArg(Object arg) {
        if (arg instanceof Number) {
            return ((Number) arg).intValue();
        }
        return Integer.valueOf(((String) arg).toUpperCase()).intValue();
    }
}
