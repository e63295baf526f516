/*
 * Stand-in for ftp4j's FTPClient (ftp4j is served by no registry): only the members the app calls,
 * handing the work on to commons-net's FTP client. Data connections are passive.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {

    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

    public void connect(String host, int port) throws IOException {
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            String reply = ftp.getReplyString();
            ftp.disconnect();
            throw new IOException("FTP server refused the connection: " + reply);
        }
        ftp.enterLocalPassiveMode();
    }

    public void login(String username, String password) throws IOException {
        if (!ftp.login(username, password)) {
            throw new IOException("FTP login failed: " + ftp.getReplyString());
        }
    }

    public void setType(int type) throws IOException {
        ftp.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE);
    }

    public void setAutoNoopTimeout(long autoNoopTimeout) {
        ftp.setControlKeepAliveTimeout(Duration.ofMillis(autoNoopTimeout));
    }

    public void changeDirectory(String path) throws IOException {
        if (!ftp.changeWorkingDirectory(path)) {
            throw new IOException("FTP directory not changed: " + ftp.getReplyString());
        }
    }

    public void upload(File file, FTPDataTransferListener listener) throws IOException {
        listener.started();
        boolean stored;
        try (InputStream in = new FileInputStream(file)) {
            stored = ftp.storeFile(file.getName(), in);
        } catch (IOException e) {
            listener.failed();
            throw e;
        }
        if (!stored) {
            listener.failed();
            throw new IOException("FTP upload failed: " + ftp.getReplyString());
        }
        // transferred is called once with the whole file length after the store ends, whereas
        // ftp4j reports each chunk as it is sent.
        listener.transferred((int) file.length());
        listener.completed();
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand && ftp.isConnected()) {
                ftp.logout();
            }
        } finally {
            ftp.disconnect();
        }
    }
}
