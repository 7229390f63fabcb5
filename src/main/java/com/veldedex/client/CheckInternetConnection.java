/*
 * An empty class: it declares no fields or methods.
 */
package com.veldedex.client;

public class CheckInternetConnection {
}
