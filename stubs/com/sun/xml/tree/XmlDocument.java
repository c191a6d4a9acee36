/* Replacement for the XmlDocument of Sun's old XML package: the same class is served as Crimson's
 * org.apache.crimson.tree.XmlDocument, which this only renames. */
package com.sun.xml.tree;

public class XmlDocument extends org.apache.crimson.tree.XmlDocument {
}
