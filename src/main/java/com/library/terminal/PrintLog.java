/*
 * Callback that takes a log message with a tag.
 */
package com.library.terminal;

public interface PrintLog {
    void log_lib(String tag, String message);
}
