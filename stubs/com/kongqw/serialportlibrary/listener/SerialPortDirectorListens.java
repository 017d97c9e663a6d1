/* Replacement for the serial port library com.kongqw.serialportlibrary, which no registry serves. */
package com.kongqw.serialportlibrary.listener;

import com.kongqw.serialportlibrary.enumerate.SerialPortEnum;
import com.kongqw.serialportlibrary.enumerate.SerialStatus;

import java.io.File;

public interface SerialPortDirectorListens {
    void onDataReceived(byte[] bytes, SerialPortEnum serialPortEnum);

    void onDataSent(byte[] bytes, SerialPortEnum serialPortEnum);

    void openState(SerialPortEnum serialPortEnum, File file, SerialStatus serialStatus);
}
