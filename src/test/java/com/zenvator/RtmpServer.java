/*
 * Runs nginx with its RTMP module on a free localhost port, inside a temporary directory. The
 * constructor writes the config, starts the process and waits until the port accepts connections;
 * close stops the process. The live application records every stream to rec/<stream>.flv, which is
 * where recording points.
 */
package com.zenvator;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A local RTMP server, nginx with its RTMP module, recording each stream it takes. */
public class RtmpServer implements AutoCloseable {
    public final int port;
    private final File dir;
    private final Process process;

    public RtmpServer() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed again so nginx can
        // bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        dir = Files.createTempDirectory("rtmp").toFile();
        new File(dir, "logs").mkdirs();
        new File(dir, "rec").mkdirs();
        File conf = new File(dir, "nginx.conf");
        // daemon off and master_process off keep nginx in this single process, so destroy stops
        // it. record_unique off gives each stream a fixed file name without a timestamp.
        Files.write(conf.toPath(), ("load_module /usr/lib/nginx/modules/ngx_rtmp_module.so;\n"
                + "daemon off;\nmaster_process off;\npid " + dir + "/nginx.pid;\nerror_log " + dir + "/error.log info;\n"
                + "events { worker_connections 64; }\n"
                + "rtmp { server { listen 127.0.0.1:" + port + "; application live { live on; record all; record_path "
                + dir + "/rec; record_unique off; } } }\n").getBytes(StandardCharsets.UTF_8));
        // nginx's output and errors go to the file "out", which is shown if startup fails.
        process = new ProcessBuilder("nginx", "-p", dir.getPath(), "-c", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out")).start();
        // Polls every 50 ms for up to 10 s; the first accepted connection means nginx is
        // listening.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("nginx did not start: " + new String(Files.readAllBytes(new File(dir, "out").toPath())));
                }
            }
        }
    }

    public String url() {
        // Streams are published under the live application, as url plus "/" plus the stream name.
        return "rtmp://127.0.0.1:" + port + "/live";
    }

    /** The recording of a stream, as FLV. */
    public File recording(String stream) {
        return new File(dir, "rec/" + stream + ".flv");
    }

    @Override
    public void close() {
        process.destroy();
    }
}
