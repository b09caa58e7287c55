/*
 * Stand-in for the USGS FTP server rockyftp.cr.usgs.gov (it cannot be reached here): Apache
 * FtpServer on port 21 of the given address, anonymous read-only login, passive mode on that same
 * address, serving stubs/data as its root, so the DEM tiles lie at
 * /vdelivery/Datasets/Staged/NED/{1,13,2}/GridFloat/<tile>.zip. FtpServer answers MLST itself.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

final class FtpService {

    private FtpService() {
    }

    static FtpServer start(InetAddress address) throws IOException {
        String host = address.getHostAddress();
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress(host);
        data.setPassiveExternalAddress(host);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(21);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        try {
            UserManager users = new PropertiesUserManagerFactory().createUserManager();
            BaseUser anonymous = new BaseUser();
            anonymous.setName("anonymous");
            anonymous.setHomeDirectory(Services.DATA.getAbsolutePath());
            users.save(anonymous);
            factory.setUserManager(users);
            FtpServer server = factory.createServer();
            server.start();
            return server;
        } catch (FtpException ex) {
            throw new IOException("FTP stand-in: " + ex.getMessage(), ex);
        }
    }
}
