/*
 * Builds and sends the serial frames for the lower machine over one port, /dev/ttyS1 at 9600 baud,
 * which init opens and which must be open before any command is sent. Every command is six bytes:
 * AA 55, an operation code and three parameter bytes. Replies accepted by isDataCorrect are five
 * bytes with the same header.
 */
package hm.wine.seller.lib;

import android.app.Application;

import com.kongqw.serialportlibrary.Driver;
import com.kongqw.serialportlibrary.SerialUtils;
import com.kongqw.serialportlibrary.enumerate.SerialPortEnum;
import com.kongqw.serialportlibrary.listener.SerialPortDirectorListens;

import java.util.ArrayList;
import java.util.List;

public class UartUtils {
    private static final byte Start1 = (byte) 0xAA;
    private static final byte Start2 = 0x55;

    private static byte[] getCmd(int operation, int param1, int param2, int param3) {
        // Each int keeps only its low 8 bits through the cast, so a pos of 257 goes out as 1.
        return new byte[]{Start1, Start2, (byte) operation, (byte) param1, (byte) param2, (byte) param3};
    }

    public static boolean isDataCorrect(byte[] data) {
        return data.length == 5 && data[0] == Start1 && data[1] == Start2;
    }

    public static void init(Application application, SerialPortDirectorListens listener) {
        // The listener is set before the port is opened, so it is already in place when the first
        // frame arrives.
        SerialUtils.getInstance().setmSerialPortDirectorListens(listener);
        SerialUtils.getInstance().init(application, false, "串口", 40);
        List<Driver> list = new ArrayList<>();
        list.add(new Driver("/dev/ttyS1", "9600"));
        SerialUtils.getInstance().manyOpenSerialPort(list);
    }

    public static void close() {
        SerialUtils.getInstance().serialPortClose();
    }

    public static void ReadWeight(int pos) {
        SerialUtils.getInstance().sendData(SerialPortEnum.SERIAL_ONE, getCmd(0x01, pos, 0, 0));
    }

    public static void OpenDoor(boolean isFrontDoor) {
        SerialUtils.getInstance().sendData(SerialPortEnum.SERIAL_ONE, getCmd(0x02, isFrontDoor ? 1 : 0, 0, 0));
    }

    public static void OpenValve(int pos, int duration) {
        // Splits duration into big-endian bytes, sending only its low 16 bits; e.g. 1000 becomes
        // 0x03 0xE8.
        int msb = (0xFF00 & duration) >> 8;
        int lsb = duration & 0xFF;
        SerialUtils.getInstance().sendData(SerialPortEnum.SERIAL_ONE, getCmd(0x03, pos, msb, lsb));
    }

    public static void CloseValve(int pos) {
        SerialUtils.getInstance().sendData(SerialPortEnum.SERIAL_ONE, getCmd(0x04, pos, 0, 0));
    }

    public static void SwitchLight(int pos, boolean isOn) {
        SerialUtils.getInstance().sendData(SerialPortEnum.SERIAL_ONE, getCmd(0x05, pos, isOn ? 1 : 0, 0));
    }

    public static void SwitchGas(boolean isOn) {
        SerialUtils.getInstance().sendData(SerialPortEnum.SERIAL_ONE, getCmd(0x06, isOn ? 1 : 0, 0, 0));
    }
}
