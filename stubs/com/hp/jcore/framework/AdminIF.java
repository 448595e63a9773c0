/*
 * Stand-in for the jcore framework's AdminIF, which no registry serves: the remote admin interface
 * that a running server binds under its service name.
 */
package com.hp.jcore.framework;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AdminIF extends Remote
{
        /** Ends the server's waitForTerminate once this call has answered. */
        public void terminate() throws RemoteException;

        /** Reads the service's config file again into the server's profile. */
        public void reloadServerComponentDB() throws RemoteException;
}
