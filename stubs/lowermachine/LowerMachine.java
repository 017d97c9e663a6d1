/*
 * Stand-in for the lower machine, the controller board at the other end of the serial line: a device, not rebuilt.
 * It answers nothing by itself: next() reads back what the app wrote (null after the time given), reply() answers.
 */
package lowermachine;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class LowerMachine {
    private static final Map<String, LowerMachine> devices = new ConcurrentHashMap<>();
    public final int baud;
    private final Consumer<byte[]> line;
    private final BlockingQueue<byte[]> written = new LinkedBlockingQueue<>();
    private volatile boolean open = true;

    private LowerMachine(int baud, Consumer<byte[]> line) {
        this.baud = baud;
        this.line = line;
    }

    public static LowerMachine open(String path, int baud, Consumer<byte[]> line) {
        LowerMachine device = new LowerMachine(baud, line);
        devices.put(path, device);
        return device;
    }

    public static LowerMachine at(String path) {
        return devices.get(path);
    }

    public boolean isOpen() {
        return open;
    }

    public void write(byte[] bytes) {
        written.add(bytes.clone());
    }

    public byte[] next(long millis) throws InterruptedException {
        return written.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void reply(byte[] bytes) {
        line.accept(bytes);
    }

    public void close() {
        open = false;
    }
}
