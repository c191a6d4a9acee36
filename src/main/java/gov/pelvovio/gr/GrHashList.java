package gov.pelvovio.gr;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** Acts like a hashmap that remembers the order things were added
 * and can add elements to the list in a certain order.  This implementation
 * is crude, and will be inefficient for large hashes.
 */
public class GrHashList
  extends HashMap
{
  /**
   * Keys in order. This list must always hold exactly the key set of the map.
   */
  private LinkedList m_list = new LinkedList();

  /** Get the iterator that points to elements in this list. */
  public ListIterator listIterator()
  {
    return m_list.listIterator();
  }

  /** Add objects to the map at the correct index in the list.
   * @param index The position to add the object to in the list.
   * @param key The key for this object.
   * @param o The object to add to the map.
   */
  public void add(int index, Object key, Object o)
  {
    // Re-adding a key moves it. The index counts positions after the old entry is removed.
    int old = super.containsKey(key) ? m_list.indexOf(key) : -1;
    if (old >= 0)
      m_list.remove(old);
    try {
      m_list.add(index, key);
    } catch (IndexOutOfBoundsException e) {
      if (old >= 0)
        m_list.add(old, key);
      throw e;
    }
    super.put(key, o);
  }

  /** Get the key at a certain index for this mapped list. */
  public Object getKey(int index)
  {
    return m_list.get(index);
  }

  /** Get the value at a certain index for this mapped list. */
  public Object getValue(int index)
  {
    return get(m_list.get(index));
  }

  public void clear()
  {
    m_list.clear();
    super.clear();
  }

  public Object put(Object key, Object value)
  {
    // Replacing the value of an existing key keeps its position.
    if (!super.containsKey(key))
      m_list.add(key);
    return super.put(key, value);
  } 
  
  public Object remove(Object key)
  {
    // Removal scans the list, so its cost grows with its size.
    m_list.remove(key);
    return super.remove(key);
  }

  // HashMap's own putAll, putIfAbsent, computeIfAbsent and key set bypass put and remove, so
  // these go through them to keep the list in step.
  public void putAll(Map m)
  {
    for (Iterator i = m.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry)i.next();
      put(e.getKey(), e.getValue());
    }
  }

  public Object putIfAbsent(Object key, Object value)
  {
    Object old = get(key);
    if (old == null)
      put(key, value);
    return old;
  }

  public Object computeIfAbsent(Object key, Function f)
  {
    Object value = get(key);
    if (value == null && (value = f.apply(key)) != null)
      put(key, value);
    return value;
  }

  /** The keys in list order; removing one through the set or its iterator removes the entry. */
  public Set keySet()
  {
    return new AbstractSet() {
      public int size() { return m_list.size(); }
      public Iterator iterator()
      {
        final Iterator it = new ArrayList(m_list).iterator();
        return new Iterator() {
          Object m_last;
          public boolean hasNext() { return it.hasNext(); }
          public Object next() { return m_last = it.next(); }
          public void remove() { GrHashList.this.remove(m_last); }
        };
      }
    };
  }
}
