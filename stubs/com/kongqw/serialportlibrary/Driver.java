/* Replacement for the serial port library com.kongqw.serialportlibrary, which no registry serves. */
package com.kongqw.serialportlibrary;

public class Driver {
    final String path;
    final String baud;

    public Driver(String path, String baud) {
        this.path = path;
        this.baud = baud;
    }
}
