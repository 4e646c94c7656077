/*
 * Declares one binding field index constant, _all, set to zero.
 */
package com.calretra.proxy;

public class BR {

  public static final int _all = 0;
}
