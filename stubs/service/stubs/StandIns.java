// Stand-ins for the company's servers: the web service (Service1.svc, HTTP) and the FTP server for bill photos.
package stubs;

import java.io.File;

public class StandIns {
    public final ServiceStandIn service;
    public final FtpStandIn ftp;

    private StandIns(ServiceStandIn service, FtpStandIn ftp) {
        this.service = service;
        this.ftp = ftp;
    }

    // HTTP on 127.0.0.1:80 and FTP on 127.0.0.1:21, seeded from stubs/service-data.json (relative to the working directory).
    public static StandIns start(File ftpHome) {
        ftpHome.mkdirs();
        ServiceStandIn service = new ServiceStandIn(new File("stubs/service-data.json"), new File(ftpHome, "httpdocs/Images"));
        FtpStandIn ftp = new FtpStandIn(ftpHome, service.ftpPassword());
        service.start("127.0.0.1", 80);
        try {
            ftp.start("127.0.0.1", 21);
        } catch (RuntimeException e) {
            service.stop();
            throw e;
        }
        return new StandIns(service, ftp);
    }

    public void stop() {
        ftp.stop();
        service.stop();
    }

    public static void main(String[] args) {
        start(new File("target/ftp-home"));
        System.out.println("Stand-ins listening: HTTP 127.0.0.1:80 (/Service1.svc/, /Images/), FTP 127.0.0.1:21 (home target/ftp-home)");
    }
}
