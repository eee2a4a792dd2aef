package com.sap.vmc.profiling.util;

import java.util.Comparator;

/**
 * A generic class for implementation of a set of criteria we will sort the data with.  For example, per-class entries may be sorted by
 * transaction count or by time spent or by name.
 * <p>
 * An instance of SortCriteria can then be applied to any collection objects (arrays, sets, etc.) and sort those collections coherently.
 * <p>
 * Criteria are applied in the order that you specify them, and each criterium can be reversed.
 * Each criterium has an integer descriptor (1-based).
 * <p>
 * Methods to use from the outside are: {@link #by(int)}, {@link #by(int, boolean)}, {@link #compare(Object, Object)}.
 *
 * @param <T> object to compare (instantiate to your own specific type in a subclass)
 */
public abstract class SortCriteria<T> implements Comparator<T>
{
  /**
   * An array with sort criteria in effect, in the exact order in which they are applied.  Each criterium is one
   * constant value; a negative value means the criterium is applied in reversed order.
   */
  protected final int[] criteria;

  
  /**
   * Creates a sort criteria instance.
   * @param critCount how many criteria are there (the set is 1-based)
   */
  public SortCriteria(int critCount)
  {
    // Criteria start as 1..critCount, all ascending; a negative value marks descending.
    criteria = new int[critCount];
    
    // initialize the array
    for (int i = 0; i < critCount; i++) {
      criteria[i] = i + 1;
    }
  }
  
  
  /**
   * Sets <b>one</b> sort criterium.
   * <p>
   * If the criterium is already the first one, its order is inverted; otherwise it is moved to the front.
   * This method is best suited for use with a mouse click when the user clicks the column title.
   * @param criterium  sort criterium to use (asserted to be in range)
   */
  public void by(int criterium)
  {
    assert criterium > 0 && criterium <= criteria.length;
    
    // check if we're the first (then we'll reverse)
    if (criteria[0] == criterium) {
      // A repeated click on the leading column toggles its direction.
      criteria[0] = -criterium;
      return;
    }

    // check if it's inverted (then normalize it)
    if (criteria[0] == -criterium) {
      criteria[0] = criterium;
      return;
    }

    // check if it's at all available (no such criterium -> just return)
    int prevIdx = -1;
    for (int i = 0; i < criteria.length; i++) {
      if (criteria[i] == criterium || criteria[i] == -criterium) {
        prevIdx = i;
        break;
      }
    }
    
    if (prevIdx < 0) {
      return;
    }
    
    // we have such criterium; move it to front
    System.arraycopy(criteria, 0, criteria, 1, prevIdx);
    // A criterium moved to the front is always ascending, whatever its earlier sign.
    criteria[0] = criterium;
  }

  
  /**
   * Moves the given sort criterium to the front with the given order.
   * 
   * @param criterium sort criterium
   * @param ascending how to order with the given sort criterium: descending (false) or ascending (true)
   */
  public void by(int criterium, boolean ascending)
  {
    assert criterium > 0 && criterium <= criteria.length;
    for (int i = 0; i < criteria.length; i++) {
      if (criteria[i] == criterium || criteria[i] == -criterium) {
        // Unlike by(int), this sets the direction explicitly, even when the criterium is already
        // first.
        System.arraycopy(criteria, 0, criteria, 1, i);
        criteria[0] = ascending? criterium : -criterium;
        break;
      }
    }
  }

  
  /**
   * Compares two objects with respect to a single sort criterion.  Extend it if
   * you've subclassed this class with additional sort criteria.
   * 
   * @param stat1 first, left record
   * @param stat2 second, right record
   * @param criterium the sort criterion
   * 
   * @return <0 if stat1 goes before stat2 in the list
   *         =0 if they are of equal value (or equal with respect to this criterion)
   *         >0 if stat1 goes after stat2 in the list
   */
  protected abstract int compare(T stat1, T stat2, int criterium);

  
  /**
   * Convenience method.
   * <p>
   * Interpret long diff result as 0, negative, or positive, so that it fits the result of a compare method.
   * 
   * @param diff the long to interpret
   */
  protected static int longToRet(long diff)
  {
    // Narrowing a long difference to int could overflow and flip its sign, so only the sign is
    // kept.
    return diff < 0? -1 : diff > 0? +1 : 0;
  }

  
  /**
   * Compares two objects by applying the criteria in order until one of them makes a difference.
   */
  public int compare(T stat1, T stat2)
  {
    for (int i = 0; i < criteria.length; i++) {
      int sortCrit = criteria[i];
      int compRet;
      if (sortCrit < 0) {

        // criterion is specified in reversed order
        compRet = -compare(stat1, stat2, -sortCrit);
      } else {

        // criterion is specified in normal order
        compRet = compare(stat1, stat2, sortCrit);
      }

      // if we're done here, use the result, else go check further criteria
      if (compRet != 0) {
        return compRet;
      }
    }

    // no criterion found a difference, so they are considered equal
    return 0;
  }
}
