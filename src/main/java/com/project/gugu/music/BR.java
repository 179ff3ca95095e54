/*
 * Integer ids for bindable variables; each value matches a name in the mapper's reverse lookup
 * table.
 */
package com.project.gugu.music;

public class BR {
  public static final int _all = 0;

  public static final int groupItem = 1;

  public static final int item = 2;

  public static final int nativeAd = 3;

  public static final int viewModel = 4;

  public static final int viewmodel = 5;
}
