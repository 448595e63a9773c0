/*
 * Starts, stops or reloads the host agent server according to command line options. Before
 * choosing a branch, main routes stdout and stderr to log/HostAgentErr.log unless both -noout and
 * -noerr are given, sets the RMI host name from the ip file, loads the service profile and makes
 * sure PerProp.txt holds a UniqueID. The stop and reload branches log on to the local server as
 * clients and call its admin interface. The run branch starts the server framework, moves output
 * to tracers, and starts an AliveFileHack thread that rewrites the alive file until the server
 * terminates; each branch ends with System.exit.
 */
package com.hp.sanmgr.hostagent.hostserver;

import com.hp.jcore.framework.AdminIF;
import com.hp.jcore.framework.ClientFramework;
import com.hp.jcore.framework.ServerFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.logger.LocalLoggerService;
import com.hp.jcore.logger.TraceStream;
import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.CLIOptionParser;
import com.hp.jcore.util.ProfileDictionary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.rmi.dgc.VMID;

public class JCoreServer
{
        /**
         * Read once when the class loads; AliveFileHack compares it with "OpenVMS" to choose how
         * it rewrites the file.
         */
        private static String OS =System.getProperty("os.name");
        private static boolean NT_OS = OS.startsWith("Windows");
        private static String OS_VER =System.getProperty("os.version");
        private static final String OpenVMS = "OpenVMS";

	/**
	 * Default rewrite period of the alive file, 30000 ms; AliveFileHack also falls back to it when
	 * given a period that is zero or negative.
	 */
	public static final int ALIVE_FILE_WRITE_TIME = 30*1000;

		/**
		* Starts, stops or reloads the host agent server according to the
		* command line options.
		*
		* @param args The command line arguments
		*/
        public static void main(String[] args)
       	 {
                boolean noOut;
                boolean noErr;
                boolean verbose;
                String usage = "JCoreServer [-config <filename> ]"+
                                    "[-ipfile <filename> ]"+
                                    "[-stop] [-noout] [-noerr]"+
		                            "[-alivefile <alive filename> ]"+
		                            "[-alivefiletime <milliseconds> ]" +
                                    "[-verbose] "+
                                    "[-reload]"+
                                    "[-help|-?] ";

                // -? and -help print the usage text and exit.
                String[] optionSpecs = {
                            "-config:config/HostAgent.cfg",
                            "-ipfile:config/commIpAddr.txt",
                            "-stop",
                            "-noout",
                            "-noerr",
                            "-alivefile:data/hostagent.alive",
                            "-alivefiletime:",
                            "-v*erbose",
                            "-r*eload",
                            "-help",
                            "-?"
                             };
                CLIOptionParser parser = new CLIOptionParser(args,optionSpecs, usage, false);
                if((parser.isOptionPresent("-help"))||parser.isOptionPresent("-?")){
                    System.err.println(usage);
                    System.exit(0);
                }

                noOut = parser.isOptionPresent("-noout");
                noErr = parser.isOptionPresent("-noerr");
                String config = parser.getOptionValue("-config");
                String ipFile = parser.getOptionValue("-ipfile");
                verbose = parser.isOptionPresent("-verbose");
				String alivefilename = parser.getOptionValue("-alivefile");
				String alivefiletimestring = parser.getOptionValue("-alivefiletime");
				int alivefiletime = ALIVE_FILE_WRITE_TIME;
                PrintStream ps =null;

                // If stdout or stderr are to be logged then create PrintStream
                if((noOut==false)||(noErr==false)){
                    try {
						    ps = new PrintStream(new FileOutputStream("log/HostAgentErr.log",true));
                            System.setErr(ps);
						    System.setOut(ps);
					    } catch (Exception e) {
                            e.printStackTrace();
						    System.exit(1);
					    }
				}

				// A value such as "60000" replaces the 30000 default; a non-numeric value throws
				// NumberFormatException, which propagates out of main before the server is
				// created.
				if ((alivefilename != null) && !(alivefiletimestring.equals("")))
				{
					alivefiletime = Integer.parseInt(alivefiletimestring);
				}

                // Only the first non-blank line of the ip file, trimmed, is used, as
                // java.rmi.server.hostname; a missing file leaves the property untouched, and a
                // read error is printed while startup continues.
                try {
					File myIP= new File(ipFile);
					if (myIP.exists())
				{
					BufferedReader br = new BufferedReader(new FileReader(ipFile));
					String buf = null;
					boolean notDone = true;
					while(notDone) {
						buf = br.readLine();
						if(buf == null)
							notDone = false;
						else
						{
							buf = buf.trim();
							if(buf.length()>0) {
								System.getProperties().put("java.rmi.server.hostname",buf);
								notDone = false;
							}
						}
					}
					br.close();
					br = null;
					buf = null;

				}
                                myIP = null;
                                ipFile = null;
				System.gc();
                }catch (IOException ip){
                    ip.printStackTrace();

                }
	        try{
                 ServiceDescriptor profile = new ServiceDescriptor(config);
                 // Runs before the branch choice, so -stop and -reload also create a UniqueID when
                 // PerProp.txt has none.
                 setOrCreateVMID();
       		     if(parser.isOptionPresent("-stop")) {
                                // The shutdown client gets its own ServiceManager configuration
                                // unless one was already given as a system property.
                                if(System.getProperty("com.hp.jcore.framework.ServiceManager.configFile")==null) {
                                    System.setProperty("com.hp.jcore.framework.ServiceManager.configFile","./config/ServiceManager.shutdown.cfg");
                                }
	            shutdown(profile,verbose);
                    } else if(parser.isOptionPresent("-reload")) {
                            reload(profile,verbose);
                    } else {
                        if(verbose) {
                            profile.setBooleanValue("VERBOSE",verbose);
			}
		        ServerFramework server = new ServerFramework(profile,false);

                        // create the alive file
			if (alivefilename != null)
			{
				try
				{
					// Append mode creates the alive file when it is absent without discarding
					// existing content, and the stream is closed at once; failure exits with
					// status 1.
					PrintStream ps2 = new PrintStream(new FileOutputStream(alivefilename, true));
					ps2.close();
				}
				catch (Exception e)
				{
                    System.err.println(new StringBuffer().append("Failed to create ").append(alivefilename).toString());
                    e.printStackTrace();
                          System.exit(1);
				}
			}

                        // The LocalLoggerService is obtained after the ServerFramework
                        // has been initialized.
                        LocalLoggerService lls=null;

                        // ps is not null here, because noErr being false means the block above
                        // either opened it or exited. The logger service is looked up only once,
                        // even when both streams are moved to tracers.
                        if(noErr==false) {
                            ps.close();
				    lls = LocalLoggerService.getLocalLoggerService(server.getComponentMgr());
                            Tracer tError = lls.getTracer("err", "HostAgent", "HostAgent");
                            TraceStream tsError = new TraceStream(tError, 1, System.err);
                            System.setErr(tsError);
                        }
                        if(noOut==false) {
                            if(lls==null) {
                                lls = LocalLoggerService.getLocalLoggerService(server.getComponentMgr());
                            }
                            Tracer tOut = lls.getTracer("out", "HostAgent", "HostAgent");
                            TraceStream tsOut = new TraceStream(tOut, 5, System.out);
                		    System.setOut(tsOut);
                        }

				// initialize and start the file creating hack
				if ((alivefilename != null) && !(alivefilename.equals("")))
				{
					// The thread starts after the tracers are installed, so its printed errors go
					// to the replaced System.err.
					AliveFileHack afh = new AliveFileHack(alivefilename, alivefiletime);
                            ThreadGroup tg = new ThreadGroup("JCoreServer");
					Thread t = new Thread(tg, afh, "AliveFileHack");
					t.start();
				}

                        // Blocks until the server stops; exiting then also ends the alive file
                        // thread, whose loop never returns.
                        server.waitForTerminate();
                        System.exit(0);
                    	}
        	}catch(FileNotFoundException e){
                    // FileNotFoundException has to be caught before its superclass IOException; it
                    // reports the -config path and exits with status 1.
                    System.err.println(new StringBuffer().append("Configuration file <") .append(parser.getOptionValue("-config")) .append("> not found!").toString());
                    e.printStackTrace();
                    System.exit(1);
        	}catch(IOException e){
			System.err.println("Error reading components file.");
	        e.printStackTrace();
           	 System.exit(1);
         	}
    }

    /**
     * Loads PerProp.txt from the working directory, or starts an empty dictionary when the file
     * does not exist, and stores a new VMID string under UniqueID only when none is present, so an
     * existing id is never changed. A failed store is printed and startup continues.
     */
    private static void setOrCreateVMID() {
        String filename = "PerProp.txt";
        ProfileDictionary pd = null;

        try {
		if(new File(filename).exists()) {
            		pd = new ProfileDictionary(filename);
		} else {
			pd = new ProfileDictionary();
                }
        } catch(FileNotFoundException fe) {
            	System.err.println(new StringBuffer().append("Cannot find ").append(filename).toString());
            	fe.printStackTrace();
            	System.exit(1);
        }
        String id = pd.getStringValue("UniqueID");
        if(id==null) {
           	 VMID vid = new VMID();               // Create an ID that is universally different.
           	 id = vid.toString();
       	 	pd.setStringValue("UniqueID",id);
                try {
			pd.store(filename);
                } catch(java.io.IOException e) {
		   	e.printStackTrace();
                }
        } // else we already have the id
    }

        /**
        * Shut down the JCoreServer
        *
        * @param target ServiceDescriptor the server to be shut down
        * @param verbose Verbose output
        */
        private static void shutdown(ServiceDescriptor target,boolean verbose)
       	 {
                // Logs on to the server on the local host with NO_UPDATE set, shuts the client
                // framework down, then asks the admin interface to terminate the server. The alive
                // file deleted afterwards is always data/hostagent.alive, not the -alivefile
                // value, and the exit status is 0 even when no admin interface was obtained.
                target.setStringValue("SERVER_HOST","localhost");
				String aliveFile = "data/hostagent.alive";

                // Specify we want verbose output.
                ProfileDictionary profile = new ProfileDictionary();
                profile.setBooleanValue("VERBOSE",verbose);

                profile.setBooleanValue("NO_UPDATE",true);
                ClientFramework cf = new ClientFramework(profile,target);
                cf.waitForLogon();
                AdminIF admin = cf.getAdminInterface();
                cf.shutdown();
                if(admin!=null) {
                        try{
                             admin.terminate();
                        }catch(RemoteException e){
			    e.printStackTrace();
                        }
                }else{
                    System.err.println(new StringBuffer().append("Failed to get admin interface for service <") .append(target.getStringValue("SERVICE_NAME")) .append(">").toString());
                 }
			// clean up the alive file
			try
			{
                    File f1 = new File(aliveFile);
                    if( f1.exists() ) f1.delete();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

                        System.exit(0);
        }

        /**
        * Reload the server component database of the JCoreServer
        *
        * @param target ServiceDescriptor The server to be reloaded
        * @param verbose Verbose output
        */
        private static void reload(ServiceDescriptor target,boolean verbose)
        {
                // Logs on the same way as shutdown but asks the server to reload its component
                // database; it exits with 1 when the admin interface is missing or the remote call
                // fails, and with 0 otherwise.
                target.setStringValue("SERVER_HOST","localhost");
                ProfileDictionary profile = new ProfileDictionary();
                profile.setBooleanValue("VERBOSE",verbose);
                profile.setBooleanValue("NO_UPDATE",true);
                ClientFramework cf = new ClientFramework(profile,target);
                cf.waitForLogon();
                AdminIF admin = cf.getAdminInterface();
                cf.shutdown();
                if(admin!=null) {
                        try{
                             admin.reloadServerComponentDB();
                        }catch(RemoteException e){
			    e.printStackTrace();
                            System.exit(1);
                        }
                }else{
                        System.err.println(new StringBuffer().append("Failed to get admin interface for service <") .append(target.getStringValue("SERVICE_NAME")) .append(">").toString());
                        System.exit(1);
                }
                System.exit(0);
        }

	/**
	* Inner class that periodically rewrites the Alive File while JCoreServer is running
	*
	*/
	static class AliveFileHack implements Runnable
	{
		String filename = null;
		/**
		 * The constructor keeps this default when given zero or a negative period, so the sleep
		 * time is always positive.
		 */
		int time = ALIVE_FILE_WRITE_TIME;

		public AliveFileHack(String s, int t)
		{
			filename = s;
			if (t > 0)
			{
				time = t;
			}
		}
		/**
		 * Loops forever: it sleeps for the period, then empties the file and writes a single
		 * newline, which refreshes its modification time. An interrupt is only reported and the
		 * rewrite still happens; a failed write is printed and the loop goes on.
		 */
		public void run()
		{
			while(true)
			{
				try
				{
					Thread.sleep(time);
				}
				catch (InterruptedException ie)
				{
					System.err.println("JCoreServer::AliveFileHack::run() InterruptedException");
				}
				try
				{
					File f = new File(filename);
				/*
				 *  On OpenVMS the alive file is deleted and created again
				 *  instead of being overwritten.
				 */
					if (OS.equals(OpenVMS) && (f.exists()))
					{
						f.delete();
                    }
						FileOutputStream fos = new FileOutputStream(f);
                    try
                    {
                        fos.write('\n');
                    }
                    finally
                    {
                        fos.close();
                    }
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
