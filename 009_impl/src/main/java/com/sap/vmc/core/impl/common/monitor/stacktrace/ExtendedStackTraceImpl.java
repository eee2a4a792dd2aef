package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTrace;
import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceElement;
import com.sap.vmc.core.monitor.stacktrace.ObjectReference;

/**
 * This value represents a stack trace.
 */

public final class ExtendedStackTraceImpl implements ExtendedStackTrace
{
  /* The throwable for this stack trace */
  private ObjectReference throwable;
  
  /* The stack trace elements.*/                 
  private final ExtendedStackTraceElement elements[];

  /*---------------------------------------------------------------------------

     Constructor
     
  ---------------------------------------------------------------------------*/
  /**
   * Constructs an instance of this class.
   * @param throwable the throwable
   * @param elements the elements.
   */
  public ExtendedStackTraceImpl(ObjectReference throwable,
                                ExtendedStackTraceElement elements[])
  {
    if(null == throwable) {
      throw new NullPointerException("throwable is null");
    }

    if(null == elements) {
      throw new NullPointerException("elements is null");
    }

    this.throwable = throwable;
    // Copied so the caller cannot change the element sequence afterwards.
    this.elements = (ExtendedStackTraceElement[])elements.clone();
  }

  /*---------------------------------------------------------------------------

     ExtendedStackTrace methods

  ---------------------------------------------------------------------------*/

  /**
   * @see ExtendedStackTrace#getThrowable
   */
  public ObjectReference getThrowable()
  {
    return throwable;
  }

  /**
   * @see ExtendedStackTrace#getNrOfStackTraceElements
   */
  public int getNrOfStackTraceElements()
  {
    return elements.length;
  }

  /**
   * @see ExtendedStackTrace#getElement
   */
  public ExtendedStackTraceElement getElement(int depth)
  {
    return elements[depth];
  }
}
