import com.hp.sanmgr.hostagent.hostserver.HostAgentConfig;

import java.util.Vector;

/**
 * Sets each of the host agent's settings through HostAgentConfig and prints what it reads back.
 * Run from the repository root after the agent's first start, which makes PerProp.txt.
 */
public class HostAgentConfigExample
{
        public static void main(String[] args) throws Exception
        {
                HostAgentConfig config = HostAgentConfig.getInstance();

                Vector<String> domains = new Vector<String>();
                domains.addElement("alpha");
                domains.addElement("beta");
                config.set(HostAgentConfig.DOMAIN_NAMES, domains);
                // The period is given in milliseconds and kept in whole minutes.
                config.set(HostAgentConfig.DISCOVERY_PERIOD, Long.valueOf(5 * HostAgentConfig.MILLISECONDS_PER_MINUTE));
                Vector<String> clients = new Vector<String>();
                clients.addElement("localhost");
                config.set(HostAgentConfig.AUTHORIZED_CLIENTS, clients);

                System.out.println("domains: " + config.get(HostAgentConfig.DOMAIN_NAMES));
                System.out.println("discovery period (ms): " + config.get(HostAgentConfig.DISCOVERY_PERIOD));
                System.out.println("authorized clients: " + config.get(HostAgentConfig.AUTHORIZED_CLIENTS));

                // Without force, an MSUID already there is kept.
                config.set(HostAgentConfig.MSUIDKEY, "first-server", false);
                config.set(HostAgentConfig.MSUIDKEY, "second-server", false);
                System.out.println("msuid: " + config.get(HostAgentConfig.MSUIDKEY));
                config.set(HostAgentConfig.MSUIDKEY, "second-server", true);
                System.out.println("msuid, forced: " + config.get(HostAgentConfig.MSUIDKEY));
        }
}
