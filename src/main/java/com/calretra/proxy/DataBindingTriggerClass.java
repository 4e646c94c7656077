/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.calretra.proxy;

public class DataBindingTriggerClass {

}
