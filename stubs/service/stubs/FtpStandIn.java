// Stand-in for the company's FTP server: the app uploads bill photos into /httpdocs/Images/ of the user's home.
package stubs;

import java.io.File;
import java.util.List;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpStandIn {
    private static final String[] USERS = {"FTP_USER_PLACEHOLDER", "YOUR_FTP_USER"}; // both named in the app's code

    private final File home;
    private final String password;
    private FtpServer server;

    public FtpStandIn(File home, String password) {
        this.home = home;
        this.password = password;
        new File(home, "httpdocs/Images").mkdirs();
    }

    public void start(String host, int port) {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassivePorts("40000-40100");
        data.setPassiveExternalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        PropertiesUserManagerFactory userFactory = new PropertiesUserManagerFactory(); // no file: users live in memory
        userFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager users = userFactory.createUserManager();
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        try {
            for (String name : USERS) {
                BaseUser user = new BaseUser();
                user.setName(name);
                user.setPassword(password);
                user.setHomeDirectory(home.getAbsolutePath());
                user.setAuthorities(List.of(new WritePermission()));
                users.save(user);
            }
            server = factory.createServer();
            server.start();
        } catch (FtpException e) {
            throw new IllegalStateException("FTP stand-in failed to start on " + host + ":" + port, e);
        }
    }

    // Clients connected now
    public int connections() {
        return ((DefaultFtpServer) server).getServerContext().getFtpStatistics().getCurrentConnectionNumber();
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }
}
