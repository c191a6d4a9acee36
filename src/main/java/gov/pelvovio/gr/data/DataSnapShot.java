/*
 * Holds two parallel containers, the live DataSeries sources and a copy of each one taken when it
 * is stored, so that the sources can later be rolled back. restore writes each copy's data and
 * properties back into its source. It returns a new snapshot of the sources as they were just
 * before the rollback, and that snapshot can be restored in turn.
 */
package gov.pelvovio.gr.data;

import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrObjectContainer;

import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;

public class DataSnapShot extends GrObject {

	// list of copies of the original data
	protected GrObjectContainer m_copies = new GrObjectContainer();
	
	// list of sources from which snapshots were taken
	protected GrObjectContainer m_sources = new GrObjectContainer();
	
public DataSnapShot() {
	super();
}
/**
 * Every element must be a DataSeries, or the cast throws ClassCastException.
 */
public DataSnapShot(List objList) {
	super();
	ListIterator it = objList.listIterator();
	while (it.hasNext()) {
		DataSeries ds = (DataSeries) it.next();
		store(ds);
	}
}
/**
 * Source and copy go in at the same position in their containers, and restore pairs them by that
 * position.
 */
public void store(DataSeries ds) {
	m_sources.add(ds);
	DataSeries dsCopy = (DataSeries) ds.createCopy(true);
	// override data copy with original data properties
	GrHashList props = ds.getProperties();
	dsCopy.setProperties(props);
	m_copies.add(dsCopy);
}
public DataSnapShot restore() {
	
	DataSnapShot undoStack = new DataSnapShot();
	Enumeration itSrc = m_sources.children();
	Enumeration itCpy = m_copies.children();
	GrHashList props;
	while (itSrc.hasMoreElements() && itCpy.hasMoreElements()) {
		DataSeries curSrc = (DataSeries) itSrc.nextElement();
		DataSeries curCpy = (DataSeries) itCpy.nextElement();
		// Stored before the overwrite, so the returned snapshot captures each source's state as it
		// was before the rollback.
		undoStack.store(curSrc);
		
		curSrc.copyFromDataSeries(curCpy, true);
		props = curCpy.getProperties();
		curSrc.setProperties(props);
	}
	return undoStack;
}

} // end DataSnapShot
