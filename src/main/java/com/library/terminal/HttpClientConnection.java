/*
 * Declares a public class with no fields or methods of its own.
 */
package com.library.terminal;

public class HttpClientConnection {
}
