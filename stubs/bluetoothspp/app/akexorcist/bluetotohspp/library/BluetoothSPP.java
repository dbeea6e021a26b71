/*
 * Stand-in for the BluetoothSPP serial-over-Bluetooth library
 * (app.akexorcist.bluetotohspp.library.BluetoothSPP), which no registry here serves.
 * It has only the members Kane456Device calls. There is no Bluetooth link: what the app
 * sends is kept in order (getSentData), and the caller feeds the device's replies in with
 * receive(String), which reaches the data listener as the library would deliver a line.
 */
package app.akexorcist.bluetotohspp.library;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BluetoothSPP {

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    private final List<String> _sent = new ArrayList<>();
    private OnDataReceivedListener _listener;

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        _listener = listener;
    }

    /**
     * Sends a line; with CRLF the library ends it with "\r\n".
     */
    public void send(String data, boolean CRLF) {
        _sent.add(CRLF ? data + "\r\n" : data);
    }

    public List<String> getSentData() {
        return _sent;
    }

    public void receive(String message) {
        if (_listener != null) {
            _listener.onDataReceived(message.getBytes(StandardCharsets.UTF_8), message);
        }
    }
}
