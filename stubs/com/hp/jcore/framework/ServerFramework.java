/*
 * Stand-in for the jcore framework's ServerFramework, which no registry serves: it serves the
 * service's AdminIF over the JDK's RMI on this machine, and nothing more.
 */
package com.hp.jcore.framework;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;

/**
 * Makes an RMI registry on the profile's SERVER_PORT and binds itself there, as the service's
 * AdminIF, under SERVICE_NAME.
 */
public class ServerFramework implements AdminIF
{
        private ServiceDescriptor profile;
        private boolean terminated = false;

        /**
         * The stand-in keeps no service manager, so useServiceManager is not read. A port in use
         * throws RemoteException.
         */
        public ServerFramework(ServiceDescriptor profile, boolean useServiceManager) throws RemoteException
        {
                this.profile = profile;
                // Unless an address was set for it, the server gives its callers the profile's host.
                if (System.getProperty("java.rmi.server.hostname") == null)
                {
                        System.setProperty("java.rmi.server.hostname", profile.getStringValue("SERVER_HOST"));
                }
                int port = profile.getPort();
                LocateRegistry.createRegistry(port).rebind(profile.getStringValue("SERVICE_NAME"),
                                UnicastRemoteObject.exportObject(this, port));
                verbose("started on port " + port);
        }

        /** The server is its own component manager in this stand-in. */
        public ServerFramework getComponentMgr()
        {
                return this;
        }

        /**
         * Blocks until terminate has been called and has answered its caller.
         */
        public void waitForTerminate()
        {
                try
                {
                        synchronized (this)
                        {
                                while (!terminated)
                                {
                                        wait();
                                }
                        }
                        // Unexporting fails while the terminate call is still being answered.
                        while (!UnicastRemoteObject.unexportObject(this, false))
                        {
                                Thread.sleep(10);
                        }
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                }
        }

        public void terminate() throws RemoteException
        {
                verbose("terminating");
                synchronized (this)
                {
                        terminated = true;
                        notifyAll();
                }
        }

        public void reloadServerComponentDB() throws RemoteException
        {
                try
                {
                        profile.reload();
                }
                catch (Exception e)
                {
                        throw new RemoteException("Reload failed", e);
                }
                verbose("reloaded its configuration");
        }

        private void verbose(String text)
        {
                if ("true".equals(profile.getStringValue("VERBOSE")))
                {
                        System.out.println(new StringBuffer().append("Service <").append(
                                        profile.getStringValue("SERVICE_NAME")).append("> ").append(text).toString());
                }
        }
}
