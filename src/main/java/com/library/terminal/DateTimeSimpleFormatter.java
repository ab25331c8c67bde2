/*
 * Keeps one date-time format string, supplied at construction, in a private field.
 */
package com.library.terminal;

public class DateTimeSimpleFormatter {
       private String format;

    public DateTimeSimpleFormatter(String format) {
        this.format = format;
    }

    private void decodeFormatter(){
    }
}
