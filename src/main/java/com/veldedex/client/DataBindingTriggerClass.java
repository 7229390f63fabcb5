/*
 * Declares an empty public class with no fields or methods.
 */
package com.veldedex.client;

public class DataBindingTriggerClass {}
