// Stand-in for the app's backend, started as one process: HTTPS on 127.0.0.1:443 (or -Dstub.ip; every REST host,
// routed by path; Mailgun-style mail API; admin API), Socket.IO on 3000, SMTPS on 465, and plain HTTP on 2000 (the
// price pages /wwbbtc, /btcusd, /ethusd).
// The TLS key is target/stub-keystore.p12 next to the jar (made by the build with keytool).
package stub;

import static stub.U.*;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

/**
 * Runs every listener of the backend in one process: a TLS key from the PKCS12 file beside the jar
 * serves HTTPS, where Mailgun message posts go to mailgun and all else to Api.route, and
 * implicit-TLS SMTP, while plain HTTP serves Api.page and Sock starts Socket.IO. Mail from both
 * the HTTP and the SMTP paths lands in St.mails under St.L.
 */
public final class Main {
    static final String IP = System.getProperty("stub.ip", "127.0.0.1");

    public static void main(String[] args) {
        try { start(); } catch (Exception e) { e.printStackTrace(); System.exit(1); }
    }

    static void start() throws Exception {
        System.setProperty("sun.net.httpserver.nodelay", "true"); // no 40 ms Nagle/delayed-ACK stall per reply
        Path dir = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir.resolve("stub-keystore.p12").toFile())) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer hs = HttpsServer.create(new InetSocketAddress(IP, 443), 64);
        hs.setHttpsConfigurator(new HttpsConfigurator(tls));
        hs.createContext("/", Main::http);
        hs.setExecutor(Executors.newCachedThreadPool());
        hs.start();
        HttpServer web = HttpServer.create(new InetSocketAddress(IP, 2000), 16);
        web.createContext("/", Main::page);
        web.start();
        Sock.start();
        SSLServerSocket smtp = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(465, 16, InetAddress.getByName(IP));
        Thread t = new Thread(() -> {
            while (true) try {
                Socket s = smtp.accept();
                new Thread(() -> smtp(s)).start();
            } catch (IOException e) { e.printStackTrace(); }
        });
        t.start();
        System.out.println("stub server ready");
    }

    static void http(HttpExchange x) throws IOException {
        Object r;
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            String path = x.getRequestURI().getPath(), ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            if (ct.startsWith("application/x-www-form-urlencoded")) q.putAll(form(new String(body, UTF8)));
            r = path.matches("/v3/[^/]+/messages") ? mailgun(path, ct, body, q) : Api.route(path, q);
        } catch (Exception e) {
            e.printStackTrace();
            r = e;
        }
        byte[] out = r instanceof byte[] b ? b : json(r == null ? m("error", "not found") : r instanceof Exception ? m("error", r.toString()) : r).getBytes(UTF8);
        reply(x, r == null ? 404 : r instanceof Exception ? 500 : 200, r instanceof byte[] ? "application/octet-stream" : "application/json", out);
    }

    static void reply(HttpExchange x, int status, String type, byte[] out) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    /** A price page of port 2000 as HTML, 404 for any other path. */
    static void page(HttpExchange x) throws IOException {
        String r = Api.page(x.getRequestURI().getPath());
        reply(x, r == null ? 404 : 200, r == null ? "text/plain" : "text/html; charset=utf-8", (r == null ? "not found" : r).getBytes(UTF8));
    }

    /** POST /v3/{domain}/messages: from, to, subject, text and attachment parts. */
    static Object mailgun(String path, String ct, byte[] body, Map<String, String> q) {
        // Mailgun itself rejects a request without API-key basic auth and answers 400 when from,
        // to or the body is missing; this code reads no Authorization header and fills each
        // missing field with an empty string.
        Map<String, Object> mail = m("via", "mailgun", "domain", path.split("/")[2], "from", "", "to", "", "subject", "", "text", "");
        List<Map<String, Object>> atts = new ArrayList<>();
        mail.putAll(q);
        String b = attr(ct, "boundary");
        if (b != null)
            for (String[] p : parts(new String(body, RAW), b)) {
                String cd = header(p[0], "Content-Disposition"), name = attr(cd, "name"), file = attr(cd, "filename");
                if (file != null) atts.add(m("name", file, "size", p[1].length(), "data", p[1].getBytes(RAW)));
                else if (name != null) mail.merge(name, new String(p[1].getBytes(RAW), UTF8), (o, n) -> o.toString().isEmpty() ? n : o + ", " + n);
            }
        mail.put("attachments", atts);
        String id = "<" + System.nanoTime() + "@" + mail.get("domain") + ">";
        mail.put("id", id);
        synchronized (St.L) { St.mails.add(mail); }
        return m("id", id, "message", "Queued. Thank you.");
    }

    /** One SMTP session over implicit TLS: any AUTH is accepted, the message is kept. */
    static void smtp(Socket s) {
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), RAW));
             Writer out = new OutputStreamWriter(s.getOutputStream(), RAW)) {
            String from = "", line;
            // from and the recipient list persist for the whole session, and only MAIL FROM clears
            // the recipients. Unlike RFC 5321, neither RSET nor the end of DATA resets them, and
            // DATA is accepted with no MAIL or RCPT before it, where a conforming server answers
            // 503.
            List<String> to = new ArrayList<>();
            say(out, "220 stub ESMTP");
            while ((line = in.readLine()) != null) {
                String u = line.toUpperCase();
                if (u.startsWith("EHLO")) say(out, "250-stub\r\n250-AUTH LOGIN PLAIN\r\n250 OK");
                else if (u.startsWith("HELO")) say(out, "250 stub");
                else if (u.startsWith("AUTH LOGIN")) {
                    if (line.trim().split(" ").length < 3) { say(out, "334 VXNlcm5hbWU6"); in.readLine(); }
                    say(out, "334 UGFzc3dvcmQ6"); in.readLine(); say(out, "235 2.7.0 Authentication successful");
                } else if (u.startsWith("AUTH PLAIN")) {
                    if (line.trim().split(" ").length < 3) { say(out, "334 "); in.readLine(); }
                    say(out, "235 2.7.0 Authentication successful");
                } else if (u.startsWith("MAIL FROM:")) { from = line.substring(10).trim().replaceAll("[<>]", ""); to.clear(); say(out, "250 OK"); }
                else if (u.startsWith("RCPT TO:")) { to.add(line.substring(8).trim().replaceAll("[<>]", "")); say(out, "250 OK"); }
                else if (u.startsWith("DATA")) {
                    say(out, "354 End data with <CR><LF>.<CR><LF>");
                    StringBuilder d = new StringBuilder();
                    while ((line = in.readLine()) != null && !line.equals(".")) d.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                    String msg = d.toString();
                    int h = msg.indexOf("\r\n\r\n");
                    String head = h < 0 ? msg : msg.substring(0, h), content = h < 0 ? "" : msg.substring(h + 4);
                    StringBuilder text = new StringBuilder();
                    List<Map<String, Object>> atts = new ArrayList<>();
                    mime(head, content, text, atts);
                    synchronized (St.L) {
                        St.mails.add(m("via", "smtp", "from", from, "to", String.join(", ", to), "subject", header(head, "Subject"),
                                "text", text.toString(), "attachments", atts, "size", msg.length()));
                    }
                    say(out, "250 OK queued");
                } else if (u.startsWith("QUIT")) { say(out, "221 Bye"); return; }
                else say(out, u.startsWith("RSET") || u.startsWith("NOOP") ? "250 OK" : "502 Command not implemented");
            }
        } catch (IOException e) { e.printStackTrace(); }
    }

    static void say(Writer w, String s) throws IOException { w.write(s + "\r\n"); w.flush(); }
}
