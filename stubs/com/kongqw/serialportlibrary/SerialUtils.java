/*
 * Replacement for the serial port library com.kongqw.serialportlibrary, which no registry serves.
 * Each driver opens the device at its path (the first as SERIAL_ONE): here the lower machine's stand-in.
 */
package com.kongqw.serialportlibrary;

import android.app.Application;

import com.kongqw.serialportlibrary.enumerate.SerialPortEnum;
import com.kongqw.serialportlibrary.enumerate.SerialStatus;
import com.kongqw.serialportlibrary.listener.SerialPortDirectorListens;

import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lowermachine.LowerMachine;

public class SerialUtils {
    private static final SerialUtils instance = new SerialUtils();
    private final Map<SerialPortEnum, LowerMachine> ports = new EnumMap<>(SerialPortEnum.class);
    private SerialPortDirectorListens listener;

    public static SerialUtils getInstance() {
        return instance;
    }

    public void setmSerialPortDirectorListens(SerialPortDirectorListens listener) {
        this.listener = listener;
    }

    public void init(Application application, boolean debug, String tag, int interval) {
    }

    public synchronized void manyOpenSerialPort(List<Driver> drivers) {
        for (int i = 0; i < drivers.size(); i++) {
            SerialPortEnum port = SerialPortEnum.values()[i];
            Driver driver = drivers.get(i);
            // This stub opens no device file at driver.path, unlike the library, which opens the
            // serial port there; it registers an in-memory LowerMachine under that path instead.
            ports.put(port, LowerMachine.open(driver.path, Integer.parseInt(driver.baud),
                    bytes -> listener.onDataReceived(bytes, port)));
            listener.openState(port, new File(driver.path), SerialStatus.OPENED);
        }
    }

    public synchronized void sendData(SerialPortEnum port, byte[] bytes) {
        LowerMachine device = ports.get(port);
        if (device == null) return;
        device.write(bytes);
        listener.onDataSent(bytes, port);
    }

    public synchronized void serialPortClose() {
        ports.values().forEach(LowerMachine::close);
        ports.clear();
    }
}
