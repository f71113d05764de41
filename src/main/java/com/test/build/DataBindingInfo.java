/*
 * An empty public class with no fields and no methods.
 */
package com.test.build;

public class DataBindingInfo {
}
