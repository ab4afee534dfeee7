/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenmevel.http;

public class HttpToolkit {
}
