package gov.pelvovio.gr.data;

import gov.pelvovio.gr.GrController;
import gov.pelvovio.gr.GrHashList;
import gov.pelvovio.gr.GrObject;
import gov.pelvovio.gr.GrProperty;
import gov.pelvovio.gr.ObjectEffigy;
import gov.pelvovio.gr.visual.gui.DataSelectionDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**     DataSeries holds multidimensional data.
     As a GrObject, it notifies its observers of data changes.
         The data itself can have an unspecified number of 
         dimensions.
         <p>
     Note that the 1-dimensional "getArray" method provides the data
         point by point, with the values of all dimensions of a point
         kept together.  That is:
         <br>
         value_zero[dim_zero],  value_zero[dim_one],  ... ,
         value_one[dim_zero],  value_one[dim_one],...
 */
public class DataSeries
    extends GrObject
    implements ActionListener {

	static String XML_ELEMENT_NAME = "dataseries";
    /**
     * m_begin and m_end are inclusive point indexes, not float offsets. setArray resets them to
     * cover every point, so an empty array leaves m_end at -1.
     */
    protected int m_begin = 0;
    protected int m_end = 0;
    protected int m_numPoints = 0;
    protected int m_numericType;
    protected int m_numDimensions;
    protected String m_title = "";
    /**
     * Points are stored interleaved: dimension d of point i lives at m_array[i*m_numDimensions +
     * d]. With two dimensions, [x0, y0, x1, y1] holds two points.
     */
    protected float[] m_array = new float[0];
    /**
     * Holds copies of the selected points' values in the same interleaved layout, but only when
     * m_numDimensions is 2. For any other count it is a one-element placeholder.
     */
    protected float[] m_selected = new float[0];
    /**
     * Point indexes of the selection. Only the first m_numSelected entries count, and their order
     * is not kept because removal moves the last entry into the freed slot.
     */
    protected int [] m_selectedIndexes = new int[0];
    protected int m_numSelected = 0;
    /**
     * Values of deleted points, m_numDimensions floats per point, appended only for
     * two-dimensional data. restoreIfAllDeleted reads it back in those groups.
     */
    protected List m_deleted = Collections.synchronizedList( new ArrayList() );
    /**
     * Numbers collected from SAX chunks until endSAXElement stores them.
     */
    protected ArrayList m_inputTokens = new ArrayList();
    /**
     * Trailing non-whitespace characters of the last SAX chunk, held back because the number they
     * start may continue in the next chunk.
     */
    protected char[] m_leftOverSAXChars = null; 
    protected DataDimension [] m_dims = null;
    public boolean m_bParabolicInterpolation = true;
    public boolean m_bInterpolateSamples = true;    // For resampling

	public static ImageIcon TREE_ICON =
	    new ImageIcon( System.getProperty("gov.pelvovio.gr.grhome") + "/res/GrObject/DataSeries.gif");


    public DataSeries(int dimensions) {
        m_numDimensions = dimensions;
        // m_dims must exist before initBounds, because add writes each new DataDimension into
        // m_dims by its number.
        m_dims = new DataDimension[m_numDimensions];
        initBounds();
    }


    /**     Constructor for multidimensional data with specficity about
            numeric format, data array name, and number of dimensions.
     */
    public DataSeries(int numericType, String title, int dimensions) {
        m_numericType = numericType;
        m_title = title;
        m_numDimensions = dimensions;
        m_dims = new DataDimension[m_numDimensions];        
        initBounds();
    }


    public DataSeries(float[] array, int dimensions) {
        m_numDimensions = dimensions;
        m_dims = new DataDimension[m_numDimensions];        
        initBounds();
        setArray(array);
    }


    public GrObject createCopy(boolean deep) {
        // The fresh copy already has one default DataDimension per dimension. copyFromDataSeries
        // ends in setArray, so min, max and sorted flags are recomputed on the copy's own
        // dimensions.
        DataSeries ds = new DataSeries(m_numDimensions);
        this.copyInto(ds, deep);
        ds.copyFromDataSeries(this, deep);
        return ds;
    }


    public void copyFromDataSeries(DataSeries ds, boolean deep) {
        float [] array;
        if( deep ) {
            array = ds.getArrayCopy();
        }
        else {
            // A shallow copy shares the same float array with the source, so edits to either show
            // in both.
            array = ds.getArray();
        }
        m_numericType = ds.getType();
        m_title = new String( ds.getTitle() );
        m_numSelected = ds.getNumSelected();
        float [] sourceSelected = ds.getSelectedArray();
        int [] sourceSelectedIndexes = ds.getSelectedIndexes();
        List sourceDeleted = ds.getDeletedList();
        if( deep ) {
            m_selected = new float[sourceSelected.length];
            for(int i=0; i<sourceSelected.length; i++) {
                m_selected[i] = sourceSelected[i];
            }
            m_selectedIndexes = new int[sourceSelectedIndexes.length];
            for(int i=0; i<sourceSelectedIndexes.length; i++) {
                m_selectedIndexes[i] = sourceSelectedIndexes[i];
            }
            synchronized( m_deleted ) {
                m_deleted.clear();
                Iterator iter = sourceDeleted.iterator();
                while( iter.hasNext() ) {
                    float val = ((Float)iter.next()).floatValue();
                    m_deleted.add( new Float(val) );
                }
            }
        }
        else {
            // Shallow: the selection arrays and the deleted list are the same objects as in the
            // source.
            m_selected = sourceSelected;
            m_selectedIndexes = sourceSelectedIndexes;
            m_deleted = sourceDeleted;
        }
        // setArray runs last because its selection sync reads the m_selected and m_selectedIndexes
        // set above.
        setArray(array);
    }


        /**     Gets property key/value pairs that are associated with
                the given object.  The pairs are to be placed in a Map.
         */
    public GrHashList getProperties() {
    	// Get a list with any default properties
    	GrHashList list = super.getProperties();
        // Add the title to the list
        list.put("title", new GrProperty(m_title, "Title"));
        // Add the numDimensions to the list
        list.put("numDimensions", new GrProperty(new Integer(m_numDimensions),
                                                 "Number of Dimensions", false));
        // Add the numPoints to the list
        list.put("numPoints", new GrProperty(new Integer(m_numPoints),
                                                 "Number of Points", false));
        // Add the numSelected to the list
        list.put("numSelected", new GrProperty(new Integer(m_numSelected),
                                               "Number of Points Selected", false, false));
    	// Return the list
    	return list;
    }


    /**     Sets property key/value pairs as represented in the 
            given object.  The object is to contain a Map.
     */
    public void setProperties(HashMap map) {
    	// Accepts values that are Strings or GrProperty objects holding a String; anything else is
    	// ignored. setProperty acts only on "title".
    	Iterator iter = map.keySet().iterator();
    	while(iter.hasNext()) {
    	    String key = (String )iter.next();
    	    Object value = map.get(key);
    	    if((value instanceof GrProperty) &&
    	       (((GrProperty )value).value instanceof String)) {
    	        GrProperty prop = (GrProperty )value;
    	        setProperty(key, (String )prop.value);
    	    }
    	    else {
    		    if(value instanceof String) {
    		        setProperty(key, (String )value);
    		    }
    		}
    	}
    }


    /**     Sets the given property key to the given object.
     */
    public void setProperty(String key, String obj) {
        if(key.equals("title")) {
            m_title = obj;
        }
    }
    
    
        /**     Returns a string short representation of this object.
         */
    public String toString() {
    	String className = getClass().getName();
    	// Keeps the simple class name, so a series titled "Depth" prints as "DataSeries: Depth".
    	className = className.substring(className.lastIndexOf('.') + 1,
    		                           className.length());
	    return className + ": " + m_title;
    }
    
    
    /**     Gets the XML Element Name for this GrObject subclass        
         */
	public String getXmlElementName() {
		return "dataseries";
	}
    
	
    /**     Returns the default icon for this object class.
         */
	public ImageIcon getTreeIcon() {
		return TREE_ICON;
	}

	
    /**     Adds a GrObject to this Data Series.
            Only one Location GrObject is allowed per data series.
            Only the correct number of DataDimensions can be added.
     */
	public boolean add(GrObject obj) {
		boolean added = false;
		
		// If the given object is an effigy, get the real object.
        while( obj instanceof ObjectEffigy ) {
            // Loops because an effigy may wrap another effigy.
            obj = ((ObjectEffigy) obj). getSubject();
        }

		// Add new Location to the Data Series, remove any old Locations
		if( obj instanceof Location) {
	        // Use an iterator so that objects can be removed from the list
	        Iterator iter = m_children.iterator();
	        // Only one Location may exist, so any earlier one is removed before adding.
	        while( iter.hasNext() ) {
	            Object child = iter.next();
	            if (child instanceof Location) {
		        	iter.remove();
	            }
	        }
	        // super.add appends, so the Location is then moved to index 0.
	        super.add(obj);
	        // Make sure the Location is first in the list of children
	        m_children.remove(obj);
	        m_children.add(0, obj);	
	        added = true;
	        return added; 
	    }

		// Add a new DataDimension to the Data Series, remove any old DataDimension
		// with the same tag or if the tag is not a valid dimension number then don't add
		if( obj instanceof DataDimension) {
            // Make sure that the new DataDimension has a valid tag
	        int newTag = ((DataDimension)obj).getNum();
	        // A tag must be a dimension number in [0, m_numDimensions); any other tag returns
	        // false without adding.
	        if(newTag < 0 || newTag >= m_numDimensions) {
	            return added; // Only valid tags can be added to data series
	        }
	        // m_dims is updated whether the dimension replaces an old one or is appended.
	        m_dims[newTag] = (DataDimension)obj;
	        // Use an iterator so that objects can be replaced in the list
            boolean replaced = false;
	        ListIterator iter = m_children.listIterator();
             int ii = 0;
             while( iter.hasNext() ) {
	            // A dimension with the same tag is replaced in place, keeping its position. The
	            // series stops observing the old one and observes the new one.
	            GrObject dimension = (GrObject)iter.next();
	            if( (dimension instanceof DataDimension) &&
		            (((DataDimension)dimension).getNum() == newTag)) {
		            // Remove the old dim and add the new one
		            dimension.deleteObserver(this);
		            obj.addObserver(this);
		            iter.set(obj);
		            m_bHasChanged = true;
                    replaced = true;
		            added = true;
		            break;
	            }
                ii++;
	        }
            // No dimension with this tag yet, so it is appended.
            if( ! replaced ) {
                super.add(obj);
                added = true;
            }
            return added;
	    }

		// Anything other than a Location or DataDimension is not added
		return added;
	}
	
	
	/**     remove the specified child, but dataseries has a
				requirement that dataseries contain a certain
				type and number of children.
			removing a child is not permitted and thus returns null
	 */
	public GrObject remove( int index){
		GrObject removed = null;
		return removed;
	}
	
	
	/**     remove the specified child, but dataseries has a
			requirement that dataseries contain a certain
			type and number of children.
				removing a child is not permitted and thus returns false
	 */
	public boolean remove( GrObject child){
		boolean removed = false;
		return removed;
	}

        
    /**     Gets a representation of this GrObject, in XML format.
     */
	public Element getDOMRepresentation(Document document, boolean includeChildren) {
		Element element = document.createElement(getXmlElementName());
		
		// Set attributes
        GrHashList properties = getProperties();
        // When set, only id and class are written, with no children and no values.
        if( m_bSaveIdOnlyToXml ) {
            element.setAttribute("id", ((GrProperty )properties.get("id")).value.toString());
            element.setAttribute("class", ((GrProperty )properties.get("class")).value.toString());
            return element;
        }

        ListIterator iter = properties.listIterator();
        while( iter.hasNext() ) {
        	String key = (String )iter.next();
        	GrProperty prop = (GrProperty )properties.get(key);
        	// Only properties flagged to save become attributes.
        	if( prop.save ) {
        		element.setAttribute(key, prop.value.toString());
        	}
        }

                // Set children
		iter = m_children.listIterator(0);
		while (iter.hasNext()) {
			GrObject child = (GrObject) iter.next();
	        element.appendChild(child.getDOMRepresentation(document, true));
	    }

	    // Set values
	    String value = null;
	    // Fewer decimals for larger values: above 100000 none, above 10000 one, above 1000 two,
	    // above 100 three, above 10 four, otherwise five. Negative values always take five.
	    // Example: 12345.678 is written as "12345.7" and 0.123456 as "0.12346".
	    NumberFormat two = new DecimalFormat("0");
	    NumberFormat five = new DecimalFormat("0.#");
	    NumberFormat eight = new DecimalFormat("0.##");
	    NumberFormat eleven = new DecimalFormat("0.###");
	    NumberFormat fourteen = new DecimalFormat("0.####");
            NumberFormat fifteen = new DecimalFormat("0.#####");
            NumberFormat seventeen = new DecimalFormat("0.######");
            NumberFormat formatter = null;
	    StringBuffer elementValue = new StringBuffer();
	    for(int k=0; k < m_array.length; k++) {
	        // Format the value to a reasonable precision
	        if( m_array[k] > 1000000 ) {
	        	formatter = two;
	        }
	        else if( m_array[k] > 100000 ) {
	        	formatter = two;
	        }
	    	else if( m_array[k] > 10000 ) {
	    		formatter = five;
	    	}
	    	else if( m_array[k] > 1000 ) {
	    		formatter = eight;
	    	}
	        else if( m_array[k] > 100 ) {
	    		formatter = eleven;
	    	}
	    	else if( m_array[k] > 10 ) {
	    		formatter = fourteen;
	    	}
	        else {
	        	formatter = fifteen;
	        }	    	

	        // Start a new line for each point
	    	if((k % m_numDimensions) == 0) {
	    		// Each point begins on its own line, so two-dimensional [1, 2, 3, 4] becomes " \n
	    		// 1 2 \n 3 4".
	    		elementValue.append(" \n");
	    	}
	 
	        // Trim trailing zeroes from the formatted number
		value = formatter.format(m_array[k]);
		// With no decimal point, decimal is set to the length, so the loop does nothing. Zeros are
		// trimmed only after the point, and the point itself is kept.
		int decimal = value.indexOf('.');
		if( decimal < 0 ) {
		    decimal = value.length();
		}
		int prevIndex = value.length() - 1;
		char curChar = value.charAt(prevIndex);
		while( prevIndex > decimal && curChar == '0' ) {
			value = value.substring(0, prevIndex);
			prevIndex--;
			curChar = value.charAt(prevIndex);
                }
	    	elementValue.append(" " + value);
	    }

		element.appendChild(document.createTextNode(elementValue.toString()));

        // After one full write, later calls on this series write only id and class.
        if(m_bSaveIdToXml) {
            m_bSaveIdOnlyToXml = true;
        }
        return element;
	}	


	public void readFromDOM(Node node, Map idMap, List bookmarks) {
		
		// Set attributes
		NamedNodeMap map = node.getAttributes();
		int len = map.getLength();
		for (int i = 0; i < len; i++) {
			Node attr = map.item(i);
    	    // Attributes pass through setProperty, so only "title" has an effect.
    	    setProperty(attr.getNodeName(), attr.getNodeValue());
		}
		
        // For each child node, get the string value and tokenize
        // the strings into separate objects, breaking up the 
        // string at whitespace as necessary.
		ArrayList list = new ArrayList();
		NodeList nl = node.getChildNodes();
		int nchildren = nl.getLength();
		for (int i = 0; i < nchildren; i++) {
				Node e = nl.item(i);
				// Comments are CharacterData too, so they must be skipped before the CharacterData
				// test or their text would be read as values.
				if( e instanceof Comment ) {
						continue;
				}
				if( e instanceof CharacterData ) {
						String d = ((CharacterData )e).getData();
						// Values may be separated by whitespace or commas.
						StringTokenizer st =
							new StringTokenizer(d, " \t\n\r\f,");
						while( st.hasMoreTokens() ) {
								list.add( st.nextToken() );
						}
				}
		}
		
                // Convert the string array into a floating point array
		float [] array = new float[list.size()];
		ListIterator iter = list.listIterator();
		int ii = 0;
		while( iter.hasNext() ) {
                        // A token that is not a number throws NumberFormatException from the Float
                        // constructor, and no array is stored.
                        array[ii++] = (new Float((String)iter.next())).floatValue();
		}
		
		// The token count need not be a multiple of m_numDimensions; setArray ignores a trailing
		// partial point.
		setArray(array);
	
	}
		
	
	/**     Call this method in order to enable the SAX saxparser to
			input XML data values directly into this data series.  This
			method will be called by a SAX parser as it parses XML tokens.
				<p>
			Note that the SAX may or may not break up the character data
			at token boundaries, so values may overflow into the next 
			set of chars passed in the next call to this routine.
	 */
	public void receiveCharsFromSAX(char [] ch, int start, int length) {
		// Failures are printed and swallowed so parsing can go on; numbers already stored stay.
		try {

		// Merge any left over white-space delimited chars,
		// and any characters no longer at the tail end of an XML element
	    if( m_leftOverSAXChars != null ) {
			int leftOvers = 0;
			// Counts the leading run of non-whitespace characters in the new chunk; they are the
			// rest of the held-back number.
			for(int k = start; k < start + length; k++) {
				if( ch[k] != ' ' &&
				    ch[k] != '\t' &&
				    ch[k] != '\n' &&
				    ch[k] != '\r' &&
					ch[k] != '\f' ) {
				   leftOvers += 1;
				}
				else {
				    break;
				}
			}
			// Example: with "2.2" held back and a new chunk "5 3.0", the "5" is joined to give
			// "2.25", and " 3.0" is left for the normal path below.
			if( leftOvers > 0 && leftOvers <= length ) {
				// Merge data with left over data from the last call
				char [] mergedChars = new char [m_leftOverSAXChars.length + leftOvers];
				for(int k = 0; k < m_leftOverSAXChars.length; k++) {
					mergedChars[k] = m_leftOverSAXChars[k];
				}
				for(int k = m_leftOverSAXChars.length; k < mergedChars.length; k++) {
			        mergedChars[k] = ch[k - m_leftOverSAXChars.length + start];
				}
				// Now grab a reference to the merged and full chars
				start += leftOvers;
				length -= leftOvers;
				tokenizeAndStore(mergedChars, 0, mergedChars.length);
			}
			else { 
				// Process the left over data as is without merge from new data
                                tokenizeAndStore(m_leftOverSAXChars, 0, m_leftOverSAXChars.length);
			}
			// No matter now, these were processed
			m_leftOverSAXChars = null;
	    }
			
		// Check for whether this might be the last call, and there might be
		// available whitespace to mark a token boundary.  If so, break the
		// tail end of characters out as left-overs to be handled on the next round.
		if( (start + length) >= ch.length ) {
			// Only a chunk that reaches the end of ch can end mid-number, so its trailing
			// non-whitespace run is held back instead of tokenized now.
			int leftOvers = 0;
        	for(int k=(ch.length-1); k >= 0; k--) {
                if( ch[k] != ' ' &&
                    ch[k] != '\t' &&
                    ch[k] != '\n' &&
                    ch[k] != '\r' &&
                    ch[k] != '\f' ) {
                   leftOvers += 1;
                }
                else {
                    break;
                }
            }
            // The run is held back only if it lies inside this chunk. A run longer than the chunk
            // is tokenized as it is.
            if( leftOvers > 0 && leftOvers <= length) {
			    m_leftOverSAXChars = new char[leftOvers];
				for(int k = 0; k < leftOvers; k++) {
			        m_leftOverSAXChars[k] = ch[start + length - leftOvers + k];
				}
				// Get reference to the rest of the chars
				length -= leftOvers;
            }
		}

			tokenizeAndStore(ch, start, length); 
			
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}

	
	protected void tokenizeAndStore(char [] ch, int start, int length) {
		CharArrayReader car = new CharArrayReader(ch, start, length);
		// Only numeric tokens are kept; words and punctuation, commas included, are skipped. With
		// the default StreamTokenizer syntax a number ends at an exponent letter, so "1e5" yields
		// 1, and '/' starts a comment.
		StreamTokenizer stk = new StreamTokenizer( car );
	        try {
			for(stk.nextToken(); stk.ttype != StreamTokenizer.TT_EOF; stk.nextToken() ) {
		        if( stk.ttype == StreamTokenizer.TT_NUMBER ) {
		        	// nval is a double; it is narrowed to float to match m_array.
		        	m_inputTokens.add( new Float((float )stk.nval) );
		        }	
		    } 
		}	       		      
		catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**     Call this method after a SAX reading of this 
			data series has completed, to link the data into 
			this object.
	 */
	public void endSAXElement() {
		// The last held-back run has no following chunk, so it is tokenized here.
		if( m_leftOverSAXChars != null ) {
				tokenizeAndStore(m_leftOverSAXChars, 0, m_leftOverSAXChars.length);
		}
		// setArray copies the Float list into a new float array.
		setArray(m_inputTokens);
	}

		

	protected void initBounds() {
        // Create a data dimension for each dimension
        for( int ii=0; ii<m_numDimensions; ii++) {
            // add registers each dimension both as a child and in m_dims.
            add( new DataDimension(ii) );
        }
    }

    
    public void setIndexRange(int begin, int end) {
        // Clamps begin to [0, m_numPoints-1] and end to [begin, m_numPoints-1]. Example: with 10
        // points, (-3, 20) gives 0..9 and (12, 5) gives 9..9. With no points both become -1.
        if (begin < 0) {
            begin = 0;
        }
        if( begin >= m_numPoints ) {
            begin = m_numPoints - 1;
        }
        if (end < begin) {
            end = begin;
        }
        if (end >= m_numPoints) {
            end = m_numPoints - 1;
        }
        m_begin = begin;
        m_end = end;
        m_bHasChanged = true;
        notifyObservers();
    }
    

    public void setLimits(float min, float max) {

        // Adjust the beginning index as necessary to accomodate  
        // the given minimum 
        if( m_begin > 0 && m_begin < m_array.length - m_numDimensions+1) {
                        // If the given min is greater than the begin, 
                        // shift the begin up to the first sample greater
                        // than or equal to the min
                        if( min > m_array[m_numDimensions*m_begin] ) {
                                while( min > m_array[m_numDimensions*m_begin] &&
                                      m_begin < m_end ) {
                                        m_begin += 1;
                                }
                        }
                        // Otherwise, shift the begin down while the max
                        // is less than the sample
                        else {
                                while( max < m_array[m_numDimensions*m_begin] &&
                                      m_begin > 0 ) {
                                        m_begin -= 1;
                                }
                        }
        }

        // Adjust the ending index as necessary to accomodate  
        // the given maximum 
        if( m_end > m_begin && m_end < m_numPoints  ) {
                        // If the given max is greater than the end,
                        // shift end up to the first sample greater
                        // than or equal to the max
                        if( max > m_array[m_numDimensions*m_end] ) {
                                while( max > m_array[m_numDimensions*m_end] && 
                                       m_end < m_numPoints-1 ) {
                                        m_end += 1;
                                }
                        }
                        // Otherwise, shift end down to the first sample less
                        // than or equal to the max
                        else {
                                while( max < m_array[m_numDimensions*m_end] &&
                                       m_end > m_begin) {
                                        m_end -= 1;
                                }
                        }
        }

    }

    
    /**     Returns true if the selected points contain a point
            between the minimums and maximums for each dimension.
            If found and the select flag is true the found point
            is selected.
                <p>
            @return true if a selected point was found
     */
    public boolean containsSelectedPoint(float [] mins, float [] maxes, boolean select) {

        // Ignore the parameters not being set to the same number of dimensions
        int minsLength = mins.length;
        // Arrays shorter than m_numDimensions leave the remaining dimensions unconstrained; extra
        // entries are ignored.
        if( minsLength > m_numDimensions ) {
            minsLength = m_numDimensions;
        }
        int maxesLength = maxes.length;
        if( maxesLength > m_numDimensions ) {
            maxesLength = m_numDimensions;
        }

        // Only points in the index range m_begin..m_end are tested.
        for( int ii=m_begin; ii<=m_end; ii++ ) {
            boolean bFound = true;
            for( int dim = 0; dim<minsLength; dim++ ) {
                if( m_array[ii*m_numDimensions+dim] < mins[dim] ) {
                    bFound = false;
                }
            }
            for( int dim = 0; dim<maxesLength; dim++) {
                if( m_array[ii*m_numDimensions+dim] > maxes[dim] ) {
                    bFound = false;
                }
            }
            if( bFound ) {
                // The current point was found, see if it's already selected
                for( int jj=0; jj<m_numSelected; jj++) {
                    // A matching point that is already selected returns true whatever the select
                    // flag.
                    if( m_selectedIndexes[jj] == ii ) {
                        // It is so simply return now
                        return true;
                    }
                }
                // At most one point is selected per call. Without select, scanning goes on looking
                // for a match that is already selected.
                if( select ) {
                    selectPoint(ii);
                    return true;
                }
            }
        }

        return false;
    }

       
    /**
     *	Select the points within the given area.
	 *	If the selectPoints flag is true then the points are added to selected list, 
	 *	otherwise the points are removed from the selected list.
     */
    public void selectArea(float[] mins, float[] maxes, boolean selectPoints) {

        // Ignore parameters not being set to the current number of dimensions
        int minsLength = mins.length;
        if( minsLength > m_numDimensions ) {
            minsLength = m_numDimensions;
        }
        int maxesLength = maxes.length;
        if( maxesLength > m_numDimensions ) {
            maxesLength = m_numDimensions;
        }

        // For each point
        for( int ii=0; ii<m_numPoints; ii++ ) {
            // Check each dimension
            boolean bFound = true;
            // Every point is tested here, not only m_begin..m_end as in containsSelectedPoint.
            for( int dim = 0; dim<minsLength; dim++ ) {
                float val = m_array[ii*m_numDimensions+dim];
                if( val < mins[dim]  || val > maxes[dim]) {
                    bFound = false;
                    break;
                }
            }

            if( bFound ) {
            	// The current point was found, see if it's already selected
                int selectedIndex = -1;
            	for( int jj=0; jj<m_numSelected; jj++) {
            		if( m_selectedIndexes[jj] == ii ) {
            			// It is, note the selection index
            			selectedIndex = jj; 
            			break;
            		}
            	}
            	
                // Add or remove point as indicated by the flag
            	if( selectPoints ) {
            		// Already selected points are skipped, so no index appears twice.
            		if( selectedIndex < 0 ) {
                        selectPoint(ii);
            		}
            	}
            	else {
            		// Remove the point if it was selected
            		if( selectedIndex >= 0 ) {
            			deselectPoint(selectedIndex);
            		}
            	}
            }
        }
    }

    
	/**
	 *	Select the point at the given numPoints location.
	 */
	public void selectPoint(int point) {
        // Precondition: the point is not already selected and m_selectedIndexes has room.
        // selectAll and deselectAll size it to at least the point count.
        m_selectedIndexes[m_numSelected] = point;
        if( m_numDimensions == 2 ) {
            for( int dim=0; dim<m_numDimensions; dim++) {
                m_selected[m_numSelected*m_numDimensions+dim] = m_array[point*m_numDimensions+dim];
            }
        }
		m_numSelected++;
	}

    
	/**
	 *	Deselect the point at the given selected point location.
	 */
	public void deselectPoint(int selectedPointIndex) {
		// Deselect the point by modifying the selected list
                m_selectedIndexes[selectedPointIndex] = m_selectedIndexes[m_numSelected-1];
                // The argument is a position in the selection list, not a point index. The last
                // entry was moved into that slot; for two-dimensional data its copied values
                // follow it.
                if( m_numDimensions == 2 ) {
                    for( int dim=0; dim<m_numDimensions; dim++) {
                        m_selected[selectedPointIndex*m_numDimensions+dim] = m_array[m_selectedIndexes[m_numSelected-1]*m_numDimensions+dim];
                    }
                }
		m_numSelected--;
	}
	

    /**     Delete the currently selected points.  For two-dimensional
            data the deleted values are recorded in the deleted list.
     */
    public void deleteSelectedPoints() {
    
        // The size assumes the selected indexes are distinct and within 0..m_numPoints-1.
        float [] newArray = new float [(m_numPoints - m_numSelected)*m_numDimensions];
        int jj = 0;
        for( int ii=0; ii<m_numPoints; ii++) {
            // Check if the point should be deleted
            boolean bFound = false;
            for( int kk=0; kk<m_numSelected; kk++) {
                if( m_selectedIndexes[kk] == ii ) {
                    bFound = true;
                    // Each match is removed from the selection by moving the last entry over it,
                    // so later points search a shorter list and the selection ends empty.
                    m_selectedIndexes[kk] = m_selectedIndexes[m_numSelected-1];
                    m_numSelected--;
                    break;
                }
            }

            // Don't include points that should be deleted        
            if( bFound ) {
                // Only two-dimensional data records deleted values.
                if( m_numDimensions == 2 ) {
                    for( int dim=0; dim<m_numDimensions; dim++) {
                        m_deleted.add(new Float(m_array[ii*m_numDimensions+dim]));
                    }
                }
                continue;
            }
            for( int kk=0; kk<m_numDimensions; kk++) {
                newArray[jj*m_numDimensions+kk] = m_array[ii*m_numDimensions+kk];
            }
            jj += 1;
        }
        setArray(newArray);

        // Two-dimensional data never ends up empty: if every point was deleted,
        // restoreIfAllDeleted brings two back.
        if( m_numDimensions == 2 ) {
            restoreIfAllDeleted();
        }
    }        

    
    /**     Modify all selected values from a scribe
     */
    public void modifySelectedPoints(int operation, int dim, float arg) {

        // Unknown operation codes leave the value unchanged, though snapping below still applies.
        if( dim >= m_numDimensions ) {
            return;
        }

        // Process the payload
        for( int ii=0; ii<m_numSelected; ii++ ) {
            int array_index = m_selectedIndexes[ii]*m_numDimensions + dim;
            
                    // Operations                
                    // 0. Set
                    // 1. Add      
                    // 2. Subtract 
                    // 3. Scale    
                    // 4. Divide   

            switch (operation) {
                case 0:
                    m_array[array_index] = arg;
                    break;
                case 1:
                    m_array[array_index] += arg;
                    break;
                case 2:
                    m_array[array_index] -= arg;
                    break;
                case 3:
                    m_array[array_index] *= arg;
                    break;
                case 4:
                    // Dividing by 0 gives infinity or NaN, as float division does.
                    m_array[array_index] /= arg;
                    break;
            }

            // Check for snap
            if( m_dims[dim].m_snap > 0 ) {
                // Snapping applies only when the dimension has a positive snap spacing.
                m_array[array_index] = this.snap(m_array[array_index], dim);
            }

            // Keeps the two-dimensional selection copy in step with the edited value.
            if( m_numDimensions == 2 ) {
                m_selected[ii*m_numDimensions+dim] = m_array[array_index];
            }
        }

        updateMinMax();
        m_bHasChanged = true;
        notifyObservers();
    }    


    /**     Modify all selected values from a scribe
     */
    public void modifySelectedPoints(int operation, int dim, DataSeries ds) {

        if( dim >= m_numDimensions ) {
            return;
        }

        // Process the payload
        boolean bOutOfRange = false;
        // Starts from this series' own x range. A side is narrowed to ds's range only where a
        // selected x falls outside it.
        float savedMin = m_dims[0].m_min;
        float savedMax = m_dims[0].m_max;
        for( int ii=0; ii<m_numSelected; ii++ ) {
            // x always comes from dimension 0 of this series. ds is interpolated with its
            // dimension 0 as x and 1 as y.
            float x_value = m_array[m_selectedIndexes[ii]*m_numDimensions];
            // Check that the value is within the range of the passed data
            if( x_value < ds.getMin(0) ) {
                bOutOfRange = true;
                savedMin = ds.getMin(0);
            }
            if( x_value > ds.getMax(0) ) {
                bOutOfRange = true;
                savedMax = ds.getMax(0);
            }
            // Outside ds's x range, both interpolation modes return ds's nearest end value.
            float interpolated = ds.getInterpolatedValue(x_value);
            int array_index = m_selectedIndexes[ii]*m_numDimensions + dim;
            
                    // Operations                
                    // 0. Set
                    // 1. Add      
                    // 2. Subtract 
                    // 3. Scale    
                    // 4. Divide   

            switch (operation) {
                case 0:
                    m_array[array_index] = interpolated;
                    break;
                case 1:
                    m_array[array_index] += interpolated;
                    break;
                case 2:
                    m_array[array_index] -= interpolated;
                    break;
                case 3:
                    m_array[array_index] *= interpolated;
                    break;
                case 4:
                    m_array[array_index] /= interpolated;
                    break;
            }
            
            if( m_numDimensions == 2 ) {
                m_selected[ii*m_numDimensions+dim] = m_array[array_index];
            }
        }

        updateMinMax();
        // Points of this series outside ds's x range are then removed. Example: if ds covers x
        // 0..10 and a selected point lies at x 12, points above 10 are dropped.
        if( bOutOfRange ) {
            // There was an operation on a range outside of the max
            trimDimension(0, savedMin, savedMax);
        }
        m_bHasChanged = true;
        notifyObservers();
    }    


    /**
     * Trims the data to the specified maximum and minimum.
     */
    public void trimDimension(int dim, float min, float max) {
        if( dim < 0 || dim >= m_numDimensions ) {
            return;
        }
        // Buffers are sized for every point, but only points in m_begin..m_end are considered;
        // points outside that range are not kept.
        float [] newArray = new float[m_array.length];
        int [] untrimmedIndexes = m_selectedIndexes;
        int untrimmedNumSelected = m_numSelected;
        int [] oldSelectedIndexes = (int[]) m_selectedIndexes.clone();
        m_selectedIndexes = new int[m_array.length];
        int oldNumSelected = m_numSelected;
        m_numSelected = 0;
        boolean bFound;
        int jj = 0;
        for( int ii=m_begin; ii<=m_end; ii++) {
            // Check if the point should be deleted
            bFound = false;
            if( m_array[ii*m_numDimensions+dim] < min ||
                m_array[ii*m_numDimensions + dim] > max) {
                bFound = true;
            }

            // Don't include points outside the limits
            // bFound = true if they should be removed from the selection 
            // list
            if( bFound ) {
                // Same swap removal as deselectPoint, so the old list shrinks as matches are
                // found.
                for( int kk=0; kk<oldNumSelected; kk++) {
                    if( oldSelectedIndexes[kk] == ii ) {
                        // Remove this one also... that is copy the last one
                        // down here...
                        oldSelectedIndexes[kk] = oldSelectedIndexes[oldNumSelected-1];
                        oldNumSelected -= 1;
                        break;
                    }
                }
            }
            else {
               // Save the value and check for a selected point
               for( int kk=0; kk<m_numDimensions; kk++) {
                   newArray[jj*m_numDimensions+kk] = m_array[ii*m_numDimensions+kk];
               }
               // Keep a list of only selected indexes that were kept
               for( int kk=0; kk<oldNumSelected; kk++) {
                   // Kept selections are renumbered to their positions in the trimmed array.
                   if( oldSelectedIndexes[kk] == ii ) {
                       // Keep it...
                       m_selectedIndexes[m_numSelected] = jj;
                       m_numSelected += 1;
                       break;
                   }
               }
               jj += 1;
            }
        }

        // Finally store the trimmed data if enough points remain
        if( jj*m_numDimensions < newArray.length ) {
                float [] trimmedArray = new float[jj*m_numDimensions];
            for( int ii=0; ii<jj; ii++ ) {
                for( int kk=0; kk<m_numDimensions; kk++) {
                        trimmedArray[ii*m_numDimensions+kk] = newArray[ii*m_numDimensions+kk];
                }
            }
            // The trimmed data is stored only if jj, the number of kept points, is at least
            // 2*m_numDimensions, e.g. 4 points for two dimensions. Otherwise m_array is left as it
            // is.
            if( jj >= 2*(m_numDimensions) ) {
                setArray(trimmedArray);
            }
        }
        else if(jj >= 2*(m_numDimensions)) {
            setArray(newArray);
        }
        // When too few points remain the data stays, and so does its selection.
        if( jj < 2*(m_numDimensions) ) {
            m_selectedIndexes = untrimmedIndexes;
            m_numSelected = untrimmedNumSelected;
        }
    }

    
    public float getInterpolatedValue(float x_value) {
        return getInterpolatedValue(x_value, 0, 1);
    }


    /**     Uses either parabolic or linear interpolation to compute the value
            of the given y dimension at the given x value, based on the current 
                interpolation flag.
     */
    public float getInterpolatedValue(float x_value, int xDim, int yDim) {
        float interpolated;
        if( m_bParabolicInterpolation ) {
            interpolated = parabolicallyInterpolate(x_value, xDim, yDim);
        }
        else {
            interpolated = linearlyInterpolate(x_value, xDim, yDim);
        }
        return interpolated;
    }


    public float linearlyInterpolate(float xValue) {
        return linearlyInterpolate(xValue, 0, 1);
    }


    public float linearlyInterpolate(float xValue, int xDim, int yDim) {

        float ret = 0;

        // binarySearch gives the point at or below xValue in xDim and assumes xDim is ascending.
        int i = binarySearch( xValue, xDim );
        if( i > (getCount()-1) ) {
            i = getCount() - 1;
        }
        if( i < 0 ) {
            i = 0;
        }

        int i0, i1;
        // Picks the pair that brackets xValue. At either end the pair collapses to one point, so
        // values outside the data return the first or last y instead of extrapolating.
        if( m_array[i*m_numDimensions+xDim] > xValue ) {
            i0 = i - 1;
            i1 = i;
        }
        else {
            i0 = i;
            i1 = i + 1;
        }

      // Bounds check
          if( i0 < 0 ) {
                i0 = 0;
          }
          if( i1 > (getCount()-1) ) {
             i1 = getCount() - 1;
          }
          if( i0 == i1 ) {
            return m_array[i0*m_numDimensions+yDim];
          }

          // The two points required for interpolation are now known.
          // Interpolate the y value.
          float xRange = (float )Math.abs(m_array[i1*m_numDimensions+xDim] - m_array[i0*m_numDimensions+xDim]);
          float rangeLow = (float )Math.abs(xValue - m_array[i0*m_numDimensions+xDim]);
          float rangeHigh = (float )Math.abs(m_array[i1*m_numDimensions+xDim] - xValue);
          
          float y0 = m_array[i0*m_numDimensions+yDim];
          float y1 = m_array[i1*m_numDimensions+yDim];
          
          // This also avoids 0/0 when two points share an x value and have equal y.
          if( y0 == y1 ) {
            ret = y0;
          }
          else {            
            // Each y is weighted by the distance to the opposite point. Example: (0, 10) and (2,
            // 20) at x 0.5 give 10*0.75 + 20*0.25 = 12.5.
            ret = (y0*(rangeHigh/xRange)) + (y1*(rangeLow/xRange));
          }

        return ret;
    }
    

    public float parabolicallyInterpolate(float xValue) {
        return parabolicallyInterpolate(xValue, 0, 1);
    }
    
    /**     Fits parabolas through two overlapping sets of three points
                    around x and linearly blends their values at x.
     */
    public float parabolicallyInterpolate(float x, int xDim, int yDim) {
        // Handle out of bounds differently than linearlyInterpolate(...)
        // by returning the first or last value in the range
        float beginX = m_array[0*m_numDimensions+xDim];
        float beginY = m_array[0*m_numDimensions+yDim];
        if( x < beginX  ) {
            return beginY;
        }
        float endX = m_array[(getCount()-1)*m_numDimensions+xDim];
        float endY = m_array[(getCount()-1)*m_numDimensions+yDim];
        if( x > endX  ) {
            return endY;
        }
    
        // Attempt to find the pair of points that x is between
        int i = binarySearch( x, xDim );
        if( i < 0 ) {
            i = 0;
        }
        if( i > (getCount()-1) ) {
            i = getCount() - 1;
        }
        int i0=0, i1=0, i2=0, i3=0;
        // i1 and i2 bracket x; i0 and i3 extend one point to either side.
        if( m_array[i*m_numDimensions+xDim] > x ) {
            i1 = i - 1;
            i0 = i1 - 1;
            i2 = i;
            i3 = i2 + 1;
        }
        else {
            i1 = i;
            i0 = i1 - 1;
            i2 = i1 + 1;
            i3 = i2 + 1;
        }
        
        // Bounds check
        if( i1 < 0 ) {
        	i1 = i2;
        }
        // In the first interval the window is moved to points 0 through 3.
        if( i1 == 0 ) {
        	i0 = 0;
        	i1 = 1;
        	i2 = 2;
        	i3 = 3;
        }
        if( i3 > (getCount()-1) ) {
            i3 = getCount() - 1;
        }
        // When no usable point follows i2, as in the last interval or with fewer than four points,
        // the value is interpolated linearly instead of blended.
        if( i1 >= i2 || i2 >= i3 ) {
        	return linearlyInterpolate(x, xDim, yDim);
        }

        // The four points to fit a parabola to are now known.
        // Interpolate the y value.
        float x0 = m_array[i0*m_numDimensions+xDim];
        float y0 = m_array[i0*m_numDimensions+yDim];
        float x1 = m_array[i1*m_numDimensions+xDim];
        float y1 = m_array[i1*m_numDimensions+yDim];
        float x2 = m_array[i2*m_numDimensions+xDim];
        float y2 = m_array[i2*m_numDimensions+yDim];
        float x3 = m_array[i3*m_numDimensions+xDim];
        float y3 = m_array[i3*m_numDimensions+yDim];

        // Fit a parabola to the first three points
        double [] curve1 = fitParabola(x0, y0, x1, y1, x2, y2);
        
        // Fit a parabola to the last three points
        double [] curve2 = fitParabola(x1, y1, x2, y2, x3, y3);

        // Compute y values on both parabolas for x
        float interpolatedY1 = (float )(curve1[0]*x*x + curve1[1]*(x) + curve1[2]);
        float interpolatedY2 = (float )(curve2[0]*x*x + curve2[1]*(x) + curve2[2]);     

        // Linearly interpolate between the two computed y values,
        // weighting against x's position.
        float distance = x2 - x1;
        // The weight of the first parabola falls from 1 at x1 to 0 at x2. Example: x1 = 1, x2 = 3,
        // x = 1.5 gives 0.75 of the first and 0.25 of the second. Before x1, in the first
        // interval, the first parabola alone is used.
        float past = Math.max(x - x1, 0);
        float ret = interpolatedY1 * (distance - past) / distance + interpolatedY2 * past / distance;
        
        return ret;
    }

    
    /**     Compute the a, b, and c parabola  coefficients.  The paraboloa 
                takes the form:  ax^2 + bx + c.  It uses a three point set
                of simultaneous equations to find the coefficients of a
                parabola.
     */
     public final double[] fitParabola(double x0, double y0, double x1, double y1, double x2, double y2) {
     	
     	double [] p = { 0.0, 0.0, 0.0 };
         double denominator;
         double numerator;

         // Solve for A 
         numerator = ((y2 - y0) * (x1 - x0)) - ((x2 - x0) * (y1 - y0));
         // This equals (x1-x0)(x2-x0)(x2-x1), so it is zero exactly when two x values coincide. a
         // is then 0 and the fit becomes the line through the first two points.
         denominator = (x0*(x1*(x1-x0) + x2*(x0-x2))) + (x1*x2*(x2-x1));
         if(denominator == 0) {
         	p[0] = 0.0;
         }
         else {
         	p[0] = numerator / denominator;
         }

         // Solve for B   
         numerator = ((p[0] * (x0 + x1) * (x0 - x1)) + y1 - y0);
         // Once a is known, b comes from the first two points: y1 - y0 = a(x1² - x0²) + b(x1 -
         // x0).
         denominator = (x1 - x0);
         if(denominator == 0) {
         	p[1] = 0.0;
         }
         else {
         	p[1] = numerator / denominator;
         }

         // Solve for C  
         p[2] = (y0 - (x0 * ((p[0] * x0) + p[1])));

         // Example: (0,0), (1,1), (2,4) give a = 1, b = 0, c = 0.
         return p;
     }
    
    
    /** Returns an array index value of less than or equal to given in range value.*/    
    protected int binarySearch( float x) {        
        return binarySearch(x, 0);
    }
    
    
        /**     This will return the lower index if the proper 
                range cannot be computed.  The lower index is returned if the 
                requested value is between values.  The appropriate hight index
                can be computed by adding an index unit
        */
    protected int binarySearch( float x, int dim) {
        // An empty series gives -1; callers clamp it to 0.
        if( m_numPoints == 0 ) {
            return -1;
        }
        int lo = 0;
        // The search covers points 0 to m_end. Below point 0 gives 0, and above point m_end gives
        // m_end.
        int hi = m_end - 1;
        int middle = 0;
        
        // Point is less than the first point in array
        if( x < m_array[dim] ) {
            return 0;
        }
        // Point is greater than the last point in array
        if( x > m_array[m_end*m_numDimensions+dim] ) {
            return m_end;
        }
        // Search for the low side of the range
        while( lo <= hi ) {
				// Middle points are biased high
            middle = ((lo + hi) / 2) + ((lo + hi) % 2);
            float nextMiddle;
            if( middle > m_end ) {
                nextMiddle = Float.MAX_VALUE;
            }
            else {
                nextMiddle = m_array[((middle+1)*m_numDimensions)+dim];
            }
            // The next higher middle is greater than the requested value, so
            // this is the lower side of the range
            if( x >= m_array[(middle*m_numDimensions)+dim] && 
                      x < nextMiddle ) {
                // Returns i with a[i] <= x < a[i+1], the middle being rounded up. Example: x
                // values 0, 10, 20, 30 and x = 15 give 1.
                return middle;
            }

            if( x > m_array[(middle*m_numDimensions)+dim] ) {
                lo = middle + 1;
            }
            else {
                hi = middle - 1;
            }
        }
        // If no interval matched, the last middle tried is returned.
        return middle;
    }
    

    public void resample( float offset, float duration) {
        // In the three-argument form, the first argument becomes the sample spacing and the second
        // the phase.
        resample(offset, duration, 0);
    }
    

    public void resample(float duration, float offset, int xDim) { 
        duration = Math.abs(duration);
        float halfDuration = duration / 2;
        
        float min = getMin(xDim);
        float max = getMax(xDim);
        
        // The range is widened by a twentieth of the spacing on each side, so a sample lying
        // exactly on min or max is kept.
        min -= duration/20f;
        max += duration/20f;
        
        float beginXValue = min - offset;
        // The int cast truncates toward zero, which rounds up for negative values. Positive values
        // get +1, so the first sample is the first grid point above the widened min.
        int ii = ( int ) (beginXValue / duration);       
        if( beginXValue > 0 ) {
            ii += 1;
        }
        // Example: x from 1 to 10 with spacing 2 and offset 0 is widened to 0.9..10.1, and samples
        // fall at 2, 4, 6, 8, 10.
        float firstSampleXPosition = ii * duration + offset;
        
        // Compute the number of points in the resampled data
        int lastii = (int) (( max - firstSampleXPosition)/ duration );
        int arrayLength = (lastii+1)*m_numDimensions; 
        
        float [] newArray = new float[arrayLength];
        
        int start;
        for(start = 0; start < arrayLength; start+=m_numDimensions ) {

            // Interpolate the the new sample x postion
            newArray[start+xDim] = firstSampleXPosition + ( (start/m_numDimensions) * duration); 

            // For each dimension save the value
            for( int dim=0; dim<m_numDimensions; dim++ ) {
                // Get the x interpolated value and remember it
                if( dim != xDim ) {
                    float sampleValue = 0f;
                    if( m_bInterpolateSamples ) {
                        sampleValue = getInterpolatedValue(newArray[start+xDim], xDim, dim);
                    }
                    else {
                        // Without interpolation, each value is the average over one spacing
                        // centred on the sample.
                        sampleValue = findSpanAverage(newArray[start+xDim]-halfDuration, newArray[start+xDim]+halfDuration, -1, xDim, dim);
                    }
                    newArray[start+dim] = sampleValue;
                }
            }
        }
        
        // Clear the deleted list since the array changed, must start from scratch
        m_deleted.clear();
        
        // Rebuild the array
        setArray(newArray);
    }  
    
    public float findSpanAverage(float startX, float endX, int numPoints) {
        // Dimension 0 serves as x and the last dimension as y.
        return findSpanAverage(startX, endX, numPoints, 0, m_numDimensions-1);
    }


    /**
     * Return average value of this data series between start and endX. For parabolic
     * interpolation, or when at most one point lies in the span, the area is approximated
     * from evenly spaced interpolated samples, otherwise the trapezoidal rule is applied
     * over the data points.
     */
    public float findSpanAverage(float startX, float endX, int numPoints, int xDim, int yDim) {
        // Check the number of samples under the given time span
        int spanCount = findSpanCount(startX, endX, xDim);        
        // Return the value at the start if the span is empty
        float lengthX = Math.abs(endX - startX);
        // A zero-width span has no area, so the value at startX is returned.
        if( lengthX <= 0 ) {
            return (getInterpolatedValue(startX, xDim, yDim));
        }
        // Here we figure out the area under the span of this wave
        float area;
        float avg;
        if( m_bParabolicInterpolation || spanCount <= 1 ) {
            // Evenly spaced interpolated samples
            area = 0;
            // A negative numPoints asks for two samples per data point in the span, with at least
            // one interval.
            if( numPoints < 0 ) {
                numPoints = spanCount * 2;
            }
            if( numPoints <= 0 ) {
                numPoints = 1;
            }
            float deltaX = lengthX / numPoints;
            for(int ii = 0; ii <= numPoints; ii++) {
                float dY = getInterpolatedValue(startX, xDim, yDim);
                // End samples count half, which is the trapezoidal rule on equal intervals.
                // Example: numPoints 1 gives the mean of the values at startX and endX.
                if( ii == 0 || ii == numPoints ) {
                    area = area + dY / 2;
                } else {
                    area += dY;
                }
                startX += deltaX;
            }
            avg = area / (float )numPoints;
        } else {
            // Trapezoidal Rule
            float prevX = startX;
            float prevY = getInterpolatedValue(startX, xDim, yDim);
            area = 0;
            int ii;
            
            // Find the initial index
            ii = binarySearch(startX, xDim);
            // Steps to the first data point at or after startX. Each interval then runs from the
            // previous x to that point, with interpolated values at both span ends.
            if( m_array[ii*m_numDimensions+xDim] < startX ) {
                ii++;
            }
            if( ii < 0 ) {
                ii = 0;
            }
            if( ii > (getCount()-1) ) {
                ii = getCount() - 1;
            }
            
            for(; ii<getCount() && m_array[ii*m_numDimensions+xDim]<endX; ii++) {
                float deltaX = (float )(m_array[ii*m_numDimensions+xDim] - prevX);
                float avgY = 0.5F * (prevY + m_array[ii*m_numDimensions+yDim]);
                area += (avgY * deltaX);
                prevX = m_array[ii*m_numDimensions+xDim];
                prevY = m_array[ii*m_numDimensions+yDim];
            }
            float endY = getInterpolatedValue(endX, xDim, yDim);
            float avgY = 0.5F * (prevY + endY);
            float deltaX = endX - prevX;
            area += (avgY * deltaX);
            avg = area / lengthX;
        }
        return avg;
    }

    
    /**     Compute the num of samples under the given time span        
     */
    public int findSpanCount(float startX, float endX, int xDim) {
        // Attempt to find the time span under the wave
        int startI = binarySearch(startX, xDim);
        int endI = binarySearch(endX, xDim);
        // Counts points with startX <= x <= endX, starting no earlier than m_begin. Fewer than two
        // such points return 0. Example: x values 0, 10, 20, 30 and span 5..25 give 2.
        if( startI < m_begin ) {
            startI = m_begin;
        }
        if( endI >= m_numPoints ) {
            endI = m_numPoints - 1;
        }
        if( m_array[startI*m_numDimensions+xDim] < startX ) {
            startI++;
        }
        if( m_array[endI*m_numDimensions+xDim] > endX ) {
            endI--;
        }
        if( startI < m_numPoints && endI >= 0 && startI < endI ) {
            return(endI-startI+1);
        }
        return(0);
    }


    /**     Returns a snapped value.
     */
    public float snap(float val, int dim) {
        // temp is the distance above the grid point below, from 0 up to the spacing.
        float temp = ((val - m_dims[dim].m_snapOffset) % m_dims[dim].m_snap + m_dims[dim].m_snap) % m_dims[dim].m_snap;
        float adj;
        if( temp < m_dims[dim].m_snap/2) {
            adj = -temp;
        }
        else {
            adj = m_dims[dim].m_snap - temp;
        }
        return val+adj;
    }
    
    
    /**     Returns a copy of the array.  Modifications to the returned array
            do no effect the original array.
                <p>
            Be sure to copy and assign it back to this DataSeries object 
            whenever the values are edited.
     */
    public float [] getArrayCopy() {
        // Only whole points are copied; a trailing partial point stays 0 in the copy.
        float [] arrayCopy = new float[m_array.length];
        for(int ii=0; ii<m_numPoints; ii++) {
            for(int jj=0; jj<m_numDimensions; jj++) {
                arrayCopy[ii*m_numDimensions+jj] = m_array[ii*m_numDimensions+jj];
            }
        }
        return arrayCopy;
    }
    
    
    /**     Synchronize the selected data with the selected points.
     */
    protected void syncSelectedPoints() {
        // A selection that cannot match the current array is dropped: a missing index array, one
        // shorter than the point count, a count above the point count, or, for two dimensions, a
        // copy array shorter than the data or an index outside the array.
        if( m_selectedIndexes == null ) {
            deselectAll();
            return;
        }
        if( (m_selectedIndexes.length < getCount()) ||
            (m_numSelected > getCount()) ||
            (m_numDimensions == 2 && m_selected.length < m_array.length) ) {
            deselectAll();
            return;
        }
        int counter1 = 0;
        int counter2 = 0;
        try {
            for(int ii=0; ii<m_numSelected; ii++) {
                if( m_numDimensions == 2 ) {
                    for( int jj=0; jj<m_numDimensions; jj++) {
                        m_selected[ii*m_numDimensions+jj] = m_array[m_selectedIndexes[ii]*m_numDimensions+jj];
                    }
                }        
            }
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
            deselectAll();
        }
    }
    
    
    /**     Select all the values in the data series/array.
     */
    public void selectAll() {
    	// Data that is not two-dimensional keeps only a one-element placeholder.
    	if( m_numDimensions == 2 ) {
            // Resize the xySelected array
            m_selected = new float[m_array.length];
        }
    	else {
    		m_selected = new float[1];
    	}
        m_selectedIndexes = new int[getCount()];
        m_numSelected = getCount();
        for(int ii=0; ii<m_numSelected; ii++) {
            m_selectedIndexes[ii] = ii;
            if( m_numDimensions == 2 ) {
                for( int jj=0; jj<m_numDimensions; jj++) {
                    m_selected[ii*m_numDimensions+jj] = m_array[ii*m_numDimensions+jj];
                }
            }        
        }		
    }
    
    
    /**     Deselect all the values in the data series/array.
     */
    public void deselectAll() {
        if( m_numDimensions == 2 ) {
            // Resize the xySelected array
            m_selected = new float[m_array.length];
        }
    	else {
    		m_selected = new float[1];
    	}
        // Sized by float count, which is at least the point count, so syncSelectedPoints keeps it
        // and selectPoint has room.
        m_selectedIndexes = new int[m_array.length];
        m_numSelected = 0;
    }
    
    
    /**     Store the given array to the containing data type, updating properties as required.
     */
    public void setArray(float [] array) {
        // The array is kept by reference, so later changes by the caller show here without
        // notification.
        this.m_array = array;
        // Floats past the last whole point are ignored: 7 floats in 2 dimensions give 3 points.
        m_numPoints = this.m_array.length / m_numDimensions;
        m_begin = 0;
	    m_end = m_numPoints - 1;
        updateMinMax();
        // Counts and min/max are updated before the selection is checked against them and before
        // observers are told.
        syncSelectedPoints();
        m_bHasChanged = true;
        notifyObservers();
    }
    
    
    /**     Store the given array list to the containing data type, updating properties as required.
     */
    public void setArray(ArrayList array) {
        float [] newArray = new float[array.size()];
        int ii = 0;
        Iterator iter = array.listIterator();
        while( iter.hasNext() ) {
            // Every element must be a Float.
            newArray[ii++] = ((Float)iter.next()).floatValue();
        }
        setArray(newArray);
    }
    
    
    /**     Update the minimum and maximum values for each dimension.
     */
    public void updateMinMax() {
        float [] lastVal = new float [m_numDimensions];
        
        // Set min, max and assume dimensions are sorted
        for( int ii=0; ii<m_numDimensions; ii++ ) {
            // lastVal holds the previous value per dimension. +infinity marks a dimension found
            // out of order, and it stays, because every later value is smaller.
            lastVal[ii] = Float.NEGATIVE_INFINITY;
        }
        for( int ii=0; ii<m_numDimensions; ii++) {
            // With no points, min stays +infinity, max stays -infinity, and every dimension counts
            // as sorted.
            m_dims[ii].m_min = Float.POSITIVE_INFINITY;
            m_dims[ii].m_max = Float.NEGATIVE_INFINITY;
        }
        for( int ii=0; ii<m_numPoints; ii++ ) {
            for( int jj=0; jj<m_numDimensions; jj++ ) {
                if( m_array[ii*m_numDimensions+jj] < m_dims[jj].m_min ) {
                    m_dims[jj].m_min = m_array[ii*m_numDimensions+jj];
                }
                if (m_array[ii*m_numDimensions+jj] > m_dims[jj].m_max) {
                    m_dims[jj].m_max = m_array[ii*m_numDimensions+jj];
                }
                if( m_array[ii*m_numDimensions+jj] < lastVal[jj] ) {
                    lastVal[jj] = Float.POSITIVE_INFINITY;
                }
                else {
                    lastVal[jj] = m_array[ii*m_numDimensions+jj];
                }
            } 
        }
        // Disable sorted if a value was less than the value before it
        for( int ii=0; ii<m_numDimensions; ii++ ) {
            // Equal neighbours still count as sorted. Example: 1, 3, 2, 5 is unsorted, while 1, 1,
            // 2 is sorted.
            m_dims[ii].m_sorted = lastVal[ii] != Float.POSITIVE_INFINITY;
        }
    }


    public void restoreIfAllDeleted() {
        // Runs only when no point is left.
        if( m_numPoints != 0 ) {
            return;
        }
        // Everything has been deleted, bring the deleted points with the
        // smallest and the largest first dimension value back.
        float [] array = new float[2*m_numDimensions];
        float min = Float.POSITIVE_INFINITY;
        float max = Float.NEGATIVE_INFINITY;
        int minIndex = 0;
        int maxIndex = 0;
        int ii = 0;
        // Find the min and max point index recorded in the deleted list.
        synchronized( m_deleted ) {
            Iterator iter = m_deleted.iterator();
            while( iter.hasNext() ) {
                float nextVal = ((Float) iter.next()).floatValue();
                // Strict comparisons keep the first of equal values.
                if( nextVal < min ) {
                    minIndex = ii;
                    min = nextVal;
                }
                if( nextVal > max ) {
                    maxIndex = ii;
                    max = nextVal;
                }
                // Skip the remaining dimension values
                for( int jj=1; jj<m_numDimensions; jj++) {
                    // Deleted values are grouped per point, so the other dimensions of this point
                    // are skipped.
                    nextVal = ((Float) iter.next()).floatValue();                    
                } 
                ii++;
            }
        }
        // Copy the two points back into the array
        for( int jj=0; jj<m_numDimensions; jj++) {
            array[jj] = ((Float) m_deleted.get(minIndex*m_numDimensions+jj)).floatValue();
            array[m_numDimensions+jj] = ((Float) m_deleted.get(maxIndex*m_numDimensions+jj)).floatValue();
        }
        // Remove the used deleted points
        for( int jj=0; jj<m_numDimensions; jj++) {
            // Removing the min point first moves later points down by one, hence the maxIndex
            // adjustment below. Example: deleted x values 5, 1, 9 give minIndex 1 and maxIndex 2;
            // after point 1 is removed, the max is at 1.
            m_deleted.remove(minIndex*m_numDimensions);
        }
        // A point that is both the min and the max, as a lone deleted point is, comes back twice
        // but leaves the list only once.
        if( maxIndex != minIndex ) {
            if( maxIndex > minIndex ) {
                maxIndex--;
            }
            for( int jj=0; jj<m_numDimensions; jj++) {
                m_deleted.remove(maxIndex*m_numDimensions);
            }
        }
        setArray(array);
    }
    
    
    /**     Returns the index of the nearest sample to the 
            given number.
     */
    public int findNearestIndex(float number) {
        // On sorted data search returns the point at or below number, so the next point is
        // compared too. Example: x values 0, 10, 20 and 16 give 2.
        int foundIndex = search( number , 0);
        float val1 = m_array[foundIndex*m_numDimensions];
        float val2;
        if( foundIndex > (m_numPoints-2) ) {
            val2 = val1;
        }
        else {
            val2 = m_array[(foundIndex+1)*m_numDimensions];
        }
        if( Math.abs(val2-number) < Math.abs(val1-number) ) {
            if( foundIndex < m_numPoints-1 ) {
                foundIndex += 1;
            }
        }
        return foundIndex;
    }
    
    
    /**     Searches for the first dimension of the given number in the 
            one dimensionial underlying array, using a binary search if 
            required or possible.
     */
    public int search(float number) {
        return search(number, 0);
    }
    
    

    /**     Searches for the given dim of the given number in the 
            one dimensionial underlying array, using a binary search if 
            required or possible.
     */
    public int search(float number, int dim) {
        int ii;
        // The sorted flag comes from updateMinMax; unsorted data falls back to exact matching.
        if( m_dims[dim].m_sorted ) {
            ii = binarySearch( number, dim );
        }
        else {
            ii = sequentialSearch( number, dim );
        }
        return ii;
    }
    
 
    protected int sequentialSearch(float number) {
        return sequentialSearch(number, 0);        
    }
    
    /**     Performs a linear search for the given number, over
            all the declared One-Dimension values.
     */
    protected int sequentialSearch(float number, int dim) {
        // Checks m_begin to m_end - 1 for an exact match. With no match the result is m_end - 1.
        int ii = getBegin();
        for( ; ii<getEnd(); ii++ ) {
            if( number == m_array[ii*m_numDimensions+dim] ) {
                return ii;
            }
        }
        return getEnd()-1;
    }
    

    //********************************************
    //                 ACCESSORS
    //********************************************
    public DataDimension getDimension( int num ) {
        // Numbers out of range give null instead of an exception.
        if (num >= m_dims.length || num < 0) {
            return null;
        }
        return m_dims[num];
    }
    
    public int getType() {
        return m_numericType;
    }

    public float [] getArray() {
        return m_array;
    }
        
    public float [] getSelectedArray() {
        return m_selected;
    }

    public int [] getSelectedIndexes() {
        return m_selectedIndexes;
    }

    public List getDeletedList() {
        // Returns the live list, not a copy.
        return m_deleted;
    }
    
    public void setDeletedList(List deleted) {
        // The list is stored as given. For two-dimensional data, an empty series is refilled from
        // it at once.
        m_deleted = deleted;
        if( m_numDimensions == 2 ) {
            restoreIfAllDeleted();
        }
    }
    
    public boolean getDimensionLocked( int num ) {
        return m_dims[num].m_locked;
    }
    
    public void setDimensionLocked( int tag, boolean lock ) {
        m_dims[tag].m_locked = lock;
    }
            
    public void setType( int type ) {
        m_numericType = type;
    }
    
    public int getBegin() {
        return m_begin;
    }
    
    public int getEnd() {
        return m_end;
    }
    
    public int getNumDimensions() {
        return m_numDimensions;
    }
        
    public int getNumPoints() {
        return m_numPoints;
    }
    
    public int getCount() {
        // Same as m_numPoints once setArray has run.
        return m_array.length / m_numDimensions;
    }

    public int getNumSelected() {
        return m_numSelected;
    }

    public float getSnap(int dim) {
        return m_dims[dim].m_snap;
    }
    
    public float getSnapOffset(int dim) {
        return m_dims[dim].m_snapOffset;
    }
    
    public float getMin(int dim) {
        return m_dims[dim].m_min;
    }

    public float getMax(int dim) {
        return m_dims[dim].m_max;
    }

    public boolean getSorted(int dim) {
        return m_dims[dim].m_sorted;
    }
    
    public String getTitle() {
        return new String(m_title);
    }

    public void setTitle(String title) {
        m_title = title;
    }


    /**     Gets JmenuItems for commands that work directly on this object.
     */
    public JMenuItem getMenuCommands() {
        JMenu menu = new JMenu("Data Series");
        JMenuItem menuItem = new JMenuItem("Select Area...");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menuItem = new JMenuItem("Select All");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menuItem = new JMenuItem("Deselect All");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem("Delete Selected Points");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        return menu;
    }


    // ActionListener Methods
    // ----------------------
    public void actionPerformed(ActionEvent ae) {
    	JMenuItem source =(JMenuItem )ae.getSource();
    	String actionText = source.getText();
    	// Dispatch is by item text, which must match the labels set in getMenuCommands.
    	if( actionText.equals("Select Area...") ) {
    		selectAreaWithDialog(GrController.getParentFrame(source));
    	}
        if( actionText.equals("Select All") ) {
            selectAll();
        }
        if( actionText.equals("Deselect All") ) {
            deselectAll();
        }
        if( actionText.equals("Delete Selected Points") ) {
            deleteSelectedPoints();
        }
    }
    
    public void selectAreaWithDialog(Frame parent) {
    	// Use a dialog to get the area to be selected
        DataSelectionDialog dlg = new DataSelectionDialog(parent, "Select Area", true);
        dlg.show();
        // Bail now if cancelled
        if( ! dlg.getOkPressed() ) {
            return;
        }
        
    	// Now set the mins and maxes arrays
    	float [] mins = new float[m_numDimensions];
    	float [] maxes = new float[m_numDimensions];
    	
        // Only the dimensions requested will be selected
        for( int ii=0; ii<m_numDimensions; ii++) {
            // Dimensions the dialog does not name stay unbounded.
            mins[ii] = Float.NEGATIVE_INFINITY;
            maxes[ii] = Float.POSITIVE_INFINITY;
        }
        int [] dims = dlg.getDims();
        float [] dlgMins = dlg.getMins();
        float [] dlgMaxes = dlg.getMaxes();
        for( int ii=0; ii<dims.length; ii++) {
            // Each index from the dialog must be below m_numDimensions.
            mins[dims[ii]] = dlgMins[ii];
            maxes[dims[ii]] = dlgMaxes[ii];
        }
        selectArea(mins, maxes, dlg.getAdding());   	
    }

}
