package com.test.build;

/**
 * BR is an automatically generated class by Android Data Binding library
 * that contains a list of resource ids used in Data Binding.
 */
public class BR {
  /**
   * Index 0 is the id that marks every bound property as changed.
   */
  public static final int _all = 0;
}
