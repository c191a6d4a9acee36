package gov.pelvovio.gr;

import gov.pelvovio.gr.data.DataSeries;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This <code>GrObject</code> is used as a placeholder for
 * another <code>GrObject</code> (subject).  Methods which may modify
 * the subject are performed by the effigy as well to cause the same
 * modifications to take place to the subject.
 * <p/>
 * An ObjectEffigy can display properties of the subject in a tree
 * (via a PropertyTree) without actually displaying the subject's
 * children.  Accordingly a distinction between the two displays is
 * made by the variable <code>depictProperties</code>.
 *
 */

public class ObjectEffigy extends GrObject {
    /**
     * The subject for which this object is an effigy.
     */
    protected GrObject m_subject;
    protected GrHashList m_gottenProps = new GrHashList();
    protected GrHashList m_setProps = new GrHashList();
    /**
     * If this is set then the properties of the subject are depicted
     * and not the subject's children.
     */
    public boolean depictProperties = false;
    /**
     * Has m_gottenProps been set with the properties.
     */
    protected boolean m_bPropsRead = false;
    /**
     * Image icon for tree nodes
     */
    public static ImageIcon TREE_ICON =
            new ImageIcon(System.getProperty("gov.pelvovio.gr.grhome")
                    +
                    "/res/GrObject/ObjectEffigy.gif");

    /**
     * Construct an ObjectEffigy with no subject.
     */

    public ObjectEffigy() {
        super();
    }

    /**
     * Construct an ObjectEffigy of subject, with depictProperties
     * false.
     *
     * @param subj Subject for the effigy.
     */

    public ObjectEffigy(GrObject subj) {
        this(subj, false);
    }

    /**
     * Construct an ObjectEffigy of subject, using depictProperties.
     *
     * @param subjIn         Subject for the effigy.
     * @param bDepictPropsIn Show only the subject's properties?
     */

    public ObjectEffigy(GrObject subjIn, boolean bDepictPropsIn) {
        super();
        m_subject = subjIn;
        depictProperties = bDepictPropsIn;
        redepict();
    }

    /**
     * Reconstruct effigy from subject.
     */

    public void redepict() {
        if (m_subject == null) {
            return;
        }
        clear();
        Enumeration enumChildren = m_subject.children();
        while (enumChildren.hasMoreElements()) {
            GrObject subjObj = (GrObject) enumChildren.nextElement();
            ObjectEffigy effigy = new ObjectEffigy(subjObj, depictProperties);
            super.add(effigy);
        }
        m_setProps.clear();
    }

    /**
     * Update subject from the current effigy.
     */

    public void updateSubject() {
        if (m_subject == null) {
            return;
        }
        m_subject.clear();
        Enumeration effigyChildren = this.children();
        while (effigyChildren.hasMoreElements()) {
            ObjectEffigy effigy = (ObjectEffigy) effigyChildren.nextElement();
            m_subject.add(effigy.getSubject());
        }

        // --- push properties set on the effigy back to the subject
        if (depictProperties) {
            m_subject.setProperties(m_setProps);
        }
    }

    /**
     * Add object to the subject which this ObjectEffigy represents.
     * This is done by adding the object to the subject after
     * determining whether or not a subject can legitimately accept
     * objects of type <code>object</code>.  This is done by
     * instantiating a new GrObject of the same class as subject and
     * trying to add object.
     *
     * @param obj Object to add if possible.
     * @return True on success, false otherwise.
     */

    public boolean add(GrObject obj) {
        GrObject subject = this.getSubject();
        while (subject instanceof ObjectEffigy) {
            subject = ((ObjectEffigy) subject).getSubject();
        }
        GrObject testSubj = null;
        try {
            testSubj = (GrObject) subject.getClass().newInstance();
        } catch (IllegalAccessException e) {
            return false;
        } catch (InstantiationException e) {
            return false;
        }
        if (testSubj.add(obj)) {
            // --- create a new effigy that corresponds to obj and add it as a
            // child of this effigy
            GrObject subjObj = null;
            if (subject instanceof GrFile) {
                // don't redepict properties
                subjObj = new ObjectEffigy(obj, false);
                return super.add(subjObj);
            } else {
                subjObj = new ObjectEffigy(obj, depictProperties);
                return super.add(subjObj);
            }
        }
        return false;
    }

    /**
     * Returns the subject of the effigy.
     *
     * @return subject
     */
    public GrObject getSubject() {
        return m_subject;
    }

    /**
     * Set the subject of the effigy.
     *
     * @param subjObj Subject for effigy.
     */

    public void setSubject(GrObject subjObj) {
        m_subject = subjObj;
    }

    /**
     * Return properties for this effigy.  If the effigy is
     * depictProperties then return the subjects properties, otherwise
     * return the effigies properties as normal.
     *
     * @return The properties list of the effigy.
     */

    public GrHashList getProperties() {
        if (!m_bPropsRead) {
            if (depictProperties) {
                m_gottenProps = m_subject.getProperties();
            } else {
                m_gottenProps = super.getProperties();
            }
            m_bPropsRead = true;
        }
        if (depictProperties) {
            return m_gottenProps;
        }
        return super.getProperties();
    }

    public ImageIcon getTreeIcon() {
        if (depictProperties) {
            return m_subject.getTreeIcon();
        }
        return TREE_ICON;
    }

    /**
     * Add all properties to effigy property list and set properties on
     * subject as well.  This method only works for depictProperties ==
     * true, otherwise it will just call super.setProperties.
     *
     * @param propsIn Properties to add to list.
     */

    public void setProperties(HashMap propsIn) {
        if (depictProperties) {
            for (String id : (Set<String>) propsIn.keySet()) {
                m_gottenProps.put(id, propsIn.get(id));
                m_setProps.put(id, propsIn.get(id));
                m_subject.setProperties(propsIn);
            }
        } else {
            super.setProperties(propsIn);
        }
    }

    /**
     * Set an effigy property.  If depictProperties is set, then the
     * property is kept to be applied to the subject by updateSubject.
     *
     * @param id    ID of property.
     * @param value Value for property.
     */

    public void setProperty(String id, String value) {
        if (depictProperties) {
            GrProperty prop = new GrProperty(value);
            m_gottenProps.put(id, prop);
            m_setProps.put(id, prop);
        } else {
            super.setProperty(id, value);
        }
    }

    /**
     * Returns the menu commands of the subject.
     *
     * @return JMenuItem commands, or null if there is no subject
     */
    public JMenuItem getMenuCommands() {
        if (m_subject == null) {
            return null;
        }
        return m_subject.getMenuCommands();
    }

    public Element getDOMRepresentation(Document document,
                                        boolean recurseIntoChildren) {
        Element xmlElement = document.createElement(getXmlElementName());
        if (m_subject == null) {
            return xmlElement;
        }

        if (m_subject instanceof DataSeries ||
                m_subject instanceof ObjectEffigy) {
            xmlElement =
                    m_subject.
                            getDOMRepresentation(document, false);
            return xmlElement;
        }

        GrHashList props = m_subject.getProperties();
        if (m_subject.m_bSaveIdOnlyToXml) {
            xmlElement.setAttribute("id", ((GrProperty) props.get("id")).value.toString());
            xmlElement.setAttribute("class", ((GrProperty) props.get("class")).value.toString());
            return xmlElement;
        }

        GrProperty prop = null;
        ListIterator iterProps = props.listIterator();
        while (iterProps.hasNext()) {
            String id = (String) iterProps.next();
            prop = (GrProperty) props.get(id);
            if (prop.save) {
                xmlElement.setAttribute(id, prop.value.toString());
            }
        }
        GrObject child = null;
        if (recurseIntoChildren) {
            ListIterator iter = m_children.listIterator(0);
            while (iter.hasNext()) {
                child = (GrObject) iter.next();
                xmlElement.
                        appendChild(child.getDOMRepresentation(document, true));
            }
        }
        if (m_subject.m_bSaveIdToXml) {
            m_subject.m_bSaveIdOnlyToXml = true;
        }
        return xmlElement;
    }

    public String toString() {
        String subjString = "null";
        if (m_subject != null) {
            subjString = m_subject.toString();
        }
        String retString = "";
        if (depictProperties) {
            retString += subjString;
        } else {
            retString += " ( " + subjString + " )";
        }

        return retString;
    }

}
