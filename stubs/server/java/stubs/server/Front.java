// Stand-in server: the listening socket in front of the JDK HTTP server. The app's
// NetworkUtil puts query values into its URLs as they are (Chinese names, spaces, quotes), and the
// JDK's HttpURLConnection sends them as raw bytes; the JDK HTTP server refuses such a request line
// (400) or cuts it at the space. Each connection's request line is mended here (those bytes are
// %-escaped, which Req decodes again), one request a connection ("Connection: close" both ways),
// and the bytes are passed on to the HTTP server on an inner loopback port.
// The same port also speaks TLS: the OBS client of app/OSSAndOBS puts objects over https to the
// endpoint that /sts/applyOSSWritePermission.action names (its default for an endpoint without
// "http://"), while the app reads them over http at the same address. A connection that opens with
// a TLS handshake (first byte 0x16) is answered with a self-signed key made once by the JDK's keytool
// (the OBS client checks no certificate unless told to), then handled like any other.
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class Front {

    /** Listens on port and passes each connection on to innerPort; returns at once. */
    static void start(int port, int innerPort) throws Exception {
        ServerSocket ss = new ServerSocket(port, 64, InetAddress.getLoopbackAddress());
        // the JDK's TLS made ready now: once Robolectric puts Conscrypt first among the providers, the JDK's
        // TLS classes fail to load (EC parameters) and Conscrypt's lack createSocket(Socket, InputStream, boolean)
        tlsFactory().createSocket().close();
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket c = ss.accept();
                    new Thread(() -> serve(c, innerPort), "front").start();
                } catch (Exception e) {
                    StandInServer.log("front: " + e);
                }
            }
        }, "front-accept");
        t.start();
    }

    static void serve(Socket c, int innerPort) {
        try (Socket plain = c; Socket client = tlsOrPlain(plain); Socket inner = new Socket(InetAddress.getLoopbackAddress(), innerPort)) {
            if (client == null) {
                return;
            }
            InputStream ci = client.getInputStream();
            OutputStream io = inner.getOutputStream();
            byte[] line = readLine(ci);
            if (line == null) {
                return;
            }
            io.write(mend(line));
            io.write("\r\nConnection: close\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Thread up = new Thread(() -> pipe(ci, io, inner), "front-up");
            up.start();
            InputStream ii = inner.getInputStream();
            OutputStream co = client.getOutputStream();
            // the answer's head: say that this connection ends with it
            byte[] head = readHead(ii);
            String h = new String(head, StandardCharsets.ISO_8859_1);
            if (h.endsWith("\r\n\r\n") && !h.toLowerCase().contains("\r\nconnection:")) {
                h = h.substring(0, h.length() - 2) + "Connection: close\r\n\r\n";
            }
            co.write(h.getBytes(StandardCharsets.ISO_8859_1));
            byte[] buf = new byte[65536];
            int n;
            while ((n = ii.read(buf)) > 0) {
                co.write(buf, 0, n);
            }
            co.flush();
        } catch (Exception ignored) {
            // the client or the server went away
        }
    }

    private static SSLSocketFactory tls;

    /** The socket itself, or a TLS server socket over it when the client opens with a handshake; null at the end of the stream. */
    static Socket tlsOrPlain(Socket s) throws Exception {
        java.io.PushbackInputStream in = new java.io.PushbackInputStream(s.getInputStream());
        int first = in.read();
        if (first < 0) {
            return null;
        }
        if (first != 0x16) {
            in.unread(first);
            return new Socket() {
                @Override
                public InputStream getInputStream() {
                    return in;
                }

                @Override
                public OutputStream getOutputStream() throws java.io.IOException {
                    return s.getOutputStream();
                }

                @Override
                public void close() throws java.io.IOException {
                    s.close();
                }
            };
        }
        return tlsFactory().createSocket(s, new ByteArrayInputStream(new byte[]{(byte) first}), true);
    }

    /** A key for 127.0.0.1, made with keytool into the state directory when the server starts. */
    static synchronized SSLSocketFactory tlsFactory() throws Exception {
        if (tls == null) {
            File ks = new File(StandInServer.store.stateDir, "tls.p12");
            if (!ks.isFile()) {
                ks.getParentFile().mkdirs();
                Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                        "-keystore", ks.getPath(), "-storepass", "stand-in", "-keypass", "stand-in")
                        .redirectErrorStream(true).start();
                p.getInputStream().readAllBytes();
                p.waitFor();
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) {
                store.load(in, "stand-in".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, "stand-in".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            tls = ctx.getSocketFactory();
            StandInServer.log("front: TLS key " + ks);
        }
        return tls;
    }

    static void pipe(InputStream in, OutputStream out, Socket inner) {
        byte[] buf = new byte[65536];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            inner.shutdownOutput();
        } catch (Exception ignored) {
        }
    }

    /** One line without its CRLF, or null at the end of the stream. */
    static byte[] readLine(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) >= 0) {
            if (ch == '\n') {
                byte[] l = b.toByteArray();
                return l.length > 0 && l[l.length - 1] == '\r' ? java.util.Arrays.copyOf(l, l.length - 1) : l;
            }
            b.write(ch);
        }
        return b.size() == 0 ? null : b.toByteArray();
    }

    /** The status line and headers up to and with the empty line. */
    static byte[] readHead(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch;
        int last4 = 0;
        while ((ch = in.read()) >= 0) {
            b.write(ch);
            last4 = (last4 << 8) | ch;
            if (last4 == 0x0d0a0d0a) {
                break;
            }
        }
        return b.toByteArray();
    }

    /** "GET /a?x=中 文 HTTP/1.1": the target between the first and the last space, with the bytes a URI can't hold escaped. */
    static byte[] mend(byte[] line) {
        int first = indexOf(line, 0);
        int last = lastSpace(line);
        if (first < 0 || last <= first) {
            return line;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(line, 0, first + 1);
        for (int i = first + 1; i < last; i++) {
            int b = line[i] & 0xff;
            boolean escape = b <= 0x20 || b >= 0x7f || "\"<>\\^`{|}[]".indexOf(b) >= 0
                    || (b == '%' && !(i + 2 < last && hex(line[i + 1]) && hex(line[i + 2])));
            if (escape) {
                out.write('%');
                out.write(Character.toUpperCase(Character.forDigit(b >> 4, 16)));
                out.write(Character.toUpperCase(Character.forDigit(b & 15, 16)));
            } else {
                out.write(b);
            }
        }
        out.write(line, last, line.length - last);
        return out.toByteArray();
    }

    static boolean hex(byte b) {
        return Character.digit((char) b, 16) >= 0;
    }

    static int indexOf(byte[] l, int from) {
        for (int i = from; i < l.length; i++) {
            if (l[i] == ' ') {
                return i;
            }
        }
        return -1;
    }

    static int lastSpace(byte[] l) {
        String s = new String(l, StandardCharsets.ISO_8859_1);
        int i = s.lastIndexOf(" HTTP/");
        return i >= 0 ? i : s.lastIndexOf(' ');
    }
}
