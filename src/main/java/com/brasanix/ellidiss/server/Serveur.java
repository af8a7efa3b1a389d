/*
 * Thread that binds a server socket on a port before starting, and closes it in finalize.
 */
package com.brasanix.ellidiss.server;

import java.io.IOException;
import java.net.ServerSocket;

public class Serveur extends Thread {

    /**
     * Static, so creating a Serveur with a port changes the port for every later start.
     */
    static int ciPort = 8080;
    protected ServerSocket coServerSocket = null;

    public Serveur(){
        super();
    }

    public Serveur(int piPort)
    {
        super();
        ciPort = piPort;
    }

    @Override
    public void start(){        
        try {
            // If binding fails, the error is printed and the thread is never started.
            coServerSocket = new ServerSocket(ciPort);
            super.start();
        }
        catch(IOException e) {
            System.out.println("SOCKET ERROR : " + e.getMessage());
        }
    }

    @Override
    public void run(){
    }

    @Override
    public void finalize(){
        try {
            if(coServerSocket != null) coServerSocket.close();
        }
        catch(IOException e) {
        }
    }
}
