/*
 * Wraps one TCP socket to the server. connect opens it with a connection timeout. The stream
 * getters and send throw IOException unless a socket exists and has connected. disconnect closes
 * the socket and drops the reference, so isConnected then returns false.
 */
package com.mellelin.emaslib.netapi.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class AANTransport {
    
    /**
     * This field is mutable, and each later connect call reads its current value in milliseconds.
     */
    public static int CONNECTION_TIMEOUT = 5000; // ms

    Socket mSocket;
    
    public void connect(String ip, int port) throws UnknownHostException, IOException {
        mSocket = new Socket();
        InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
        // A failed or timed-out connect throws, leaving mSocket as an unconnected socket, so
        // isConnected stays false.
        mSocket.connect(socketAddress, CONNECTION_TIMEOUT);
    }

    public void disconnect() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSocket = null;
        }
    }
    
    public boolean isConnected() {
        // Socket.isConnected stays true after close, which is why disconnect also nulls the field.
        return (mSocket != null && mSocket.isConnected());
    }
    
    public OutputStream getOutputStream() throws IOException {
        if (isConnected()) {
            return mSocket.getOutputStream();
        }
        else {
            throw new IOException("Socket is not connected");
        }
    }
    
    public InputStream getInputStream() throws IOException {
        if (isConnected()) {
            return mSocket.getInputStream();
        }
        else {
            throw new IOException("Socket is not connected");
        }
    }
    
    public void send(String command) throws IOException {
        if (isConnected()) {
            OutputStream os = mSocket.getOutputStream();
            os.write(command.getBytes());
        }
        else {
            throw new IOException("Socket is not connected");
        }
    }
    
    public byte[] getLocalAddress() {
        // Returns the raw local address bytes: 4 for IPv4 and 16 for IPv6. A socket must have been
        // created by connect first.
        return mSocket.getLocalAddress().getAddress();
    }
}
