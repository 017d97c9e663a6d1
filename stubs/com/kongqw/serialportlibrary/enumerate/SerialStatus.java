/* Replacement for the serial port library com.kongqw.serialportlibrary, which no registry serves. */
package com.kongqw.serialportlibrary.enumerate;

public enum SerialStatus {
    OPENED
}
