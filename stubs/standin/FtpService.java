/*
 * Stand-in for the USGS FTP server rockyftp.cr.usgs.gov (it cannot be reached here): Apache
 * FtpServer on port 21 of the given address, anonymous read-only login, passive mode on that same
 * address, serving stubs/data as its root, so the DEM tiles lie at
 * /vdelivery/Datasets/Staged/NED/{1,13,2}/GridFloat/<tile>.zip. FtpServer answers MLST itself.
 * It lists NED/1/GridFloat/refused.zip but refuses to send it (550), as a server refusing a transfer,
 * and refuses every login (530) while the system property standin.ftp.refuseLogin is true.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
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
            factory.setFtplets(Collections.singletonMap("refuse", new DefaultFtplet() {
                @Override
                public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                    if ("RETR".equals(request.getCommand()) && String.valueOf(request.getArgument()).endsWith("/refused.zip")) {
                        session.write(new DefaultFtpReply(550, "Transfer refused"));
                        return FtpletResult.SKIP;
                    }
                    if ("PASS".equals(request.getCommand()) && Boolean.getBoolean("standin.ftp.refuseLogin")) {
                        session.write(new DefaultFtpReply(530, "Login refused"));
                        return FtpletResult.SKIP;
                    }
                    return FtpletResult.DEFAULT;
                }
            }));
            FtpServer server = factory.createServer();
            server.start();
            return server;
        } catch (FtpException ex) {
            throw new IOException("FTP stand-in: " + ex.getMessage(), ex);
        }
    }
}
