/*
 * Stand-in for ftp4j's FTPDataTransferListener (ftp4j is served by no registry): the callbacks that
 * FTPClient.upload makes.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

    void started();

    void transferred(int length);

    void completed();

    void failed();
}
