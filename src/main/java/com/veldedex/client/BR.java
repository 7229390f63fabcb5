/*
 * Data-binding id table with one entry, _all, fixed at zero.
 */
package com.veldedex.client;

public class BR {
  public static final int _all = 0;
}
