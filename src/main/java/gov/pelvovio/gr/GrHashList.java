package gov.pelvovio.gr;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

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
}
