package gov.pelvovio.gr.data;

import gov.pelvovio.gr.ConfigSAXHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConfigXMLFile extends XMLProjectFile {
	
	/**
	 * Each read replaces this map with the handler's map, so the synchronized map made here lasts
	 * only until the first read.
	 */
	Map		m_classPropMap = Collections.synchronizedMap(new HashMap());

public ConfigXMLFile() {
	super();
	m_title = "Config XML File";
	}
	
/* ===========================================================================
	Reads in the configuration from a file in XML format.
=========================================================================== */
public void read() throws IOException {
	readWithSAX();
}
/* ===========================================================================
	Reads in the configuration from a file in XML format, using the 
	<code>ConfigSAXHandler</code>.
=========================================================================== */
public void readWithSAX() throws IOException {

	ConfigSAXHandler reader = new ConfigSAXHandler();
	
	// The inherited m_file must be set before reading.
	reader.read(m_file.getAbsolutePath());
	
	// A caller still holding the earlier map keeps the old contents, so getClassPropMap must be
	// called again after a read.
	m_classPropMap = reader.getClassPropMap();
}
public Map getClassPropMap() {
	return m_classPropMap;
}

} // end class ConfigXMLFile
