package gov.pelvovio.gr.visual.gui;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.visual.PageOfGraphs;

/**
 * Description: <p>Title: PagePanel</p> <p>Description: Interface for panels
 * that display a page of graphs.</p>
 */
public interface PagePanel {

    /**
     * @return the new page
     */
    public PageOfGraphs setNewPage();

    /** @param pageOfGraphs is the PageOfGraphs for the panel */
    public void setPage(PageOfGraphs pageOfGraphs);

    /** @param grController the controller to be used by the panel */
    public void setController(GrController grController);
}
