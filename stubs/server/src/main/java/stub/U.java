// Helpers of the stub server: JSON, the app's encr/dencr scheme, hashing, base58, numbers,
// form and multipart (also MIME mail) parsing.
package stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class U {
    static final ObjectMapper M = new ObjectMapper();
    static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8, RAW = StandardCharsets.ISO_8859_1;
    private static final SecretKeySpec KEY = new SecretKeySpec(Arrays.copyOf(sha("wowoo-portal"), 16), "AES");

    static String json(Object o) {
        try { return M.writeValueAsString(o); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static Object parse(String s) {
        try { return M.readValue(s, Object.class); } catch (Exception e) { return null; }
    }

    /** An ordered map from key, value, key, value … */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /** The envelope whose third key the app reads by position. */
    static Map<String, Object> e(Object result) { return m("status", 200, "message", "ok", "result", result); }

    static String encr(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(c.doFinal(plain.getBytes(UTF8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** null when the text is not a value made by encr. */
    static String dencr(String coded) {
        if (coded == null) return null;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, KEY);
            return new String(c.doFinal(Base64.getUrlDecoder().decode(coded.trim())), UTF8);
        } catch (Exception e) { return null; }
    }

    static byte[] sha(String s) {
        try { return MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF8)); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String hex(byte[] b) { return HexFormat.of().formatHex(b); }

    static String sha256hex(String s) { return hex(sha(s)); }

    private static final String B58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    static String b58(byte[] b) {
        StringBuilder s = new StringBuilder();
        BigInteger n = new BigInteger(1, b), k = BigInteger.valueOf(58);
        while (n.signum() > 0) { BigInteger[] qr = n.divideAndRemainder(k); s.append(B58.charAt(qr[1].intValue())); n = qr[0]; }
        return s.reverse().toString();
    }

    static BigDecimal num(Object o) {
        try { return new BigDecimal(String.valueOf(o).trim()); } catch (Exception e) { return null; }
    }

    /** First number in a text such as "0.5 BTC". */
    static BigDecimal firstNum(String s) {
        Matcher x = Pattern.compile("\\d+(\\.\\d+)?").matcher(s == null ? "" : s);
        return x.find() ? new BigDecimal(x.group()) : null;
    }

    static String plain(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    static Map<String, String> form(String raw) {
        Map<String, String> r = new LinkedHashMap<>();
        if (raw == null) return r;
        for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            r.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), UTF8), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), UTF8));
        }
        return r;
    }

    static String attr(String headers, String name) {
        Matcher x = Pattern.compile("(?i)[;\\s]" + name + "=\"?([^\";\\r\\n]*)").matcher(" " + headers);
        return x.find() ? x.group(1) : null;
    }

    static String header(String headers, String name) {
        Matcher x = Pattern.compile("(?im)^" + name + ":\\s*(.*(?:\\r?\\n[ \\t].*)*)").matcher(headers);
        return x.find() ? x.group(1).replaceAll("\\r?\\n[ \\t]+", " ").trim() : "";
    }

    /** Parts of a multipart body (bytes as ISO-8859-1 text): {headers, content}. */
    static List<String[]> parts(String body, String boundary) {
        List<String[]> out = new ArrayList<>();
        String d = "--" + boundary;
        int i = body.indexOf(d);
        while (i >= 0) {
            int st = i + d.length();
            if (body.startsWith("--", st)) break;
            int j = body.indexOf(d, st);
            if (j < 0) break;
            String p = body.substring(st, j).replaceFirst("^\\r?\\n", "").replaceFirst("\\r?\\n$", "");
            int h = p.indexOf("\r\n\r\n"), hl = 4;
            if (h < 0) { h = p.indexOf("\n\n"); hl = 2; }
            out.add(h < 0 ? new String[]{"", p} : new String[]{p.substring(0, h), p.substring(h + hl)});
            i = j;
        }
        return out;
    }

    /** Walks a MIME entity: collects plain text into text and attachments as {name, size, data}. */
    static void mime(String headers, String content, StringBuilder text, List<Map<String, Object>> atts) {
        String ct = header(headers, "Content-Type"), b = attr(ct, "boundary");
        if (ct.toLowerCase().startsWith("multipart") && b != null) {
            for (String[] p : parts(content, b)) mime(p[0], p[1], text, atts);
            return;
        }
        // A real MIME reader also decodes quoted-printable and honours the charset parameter. Here
        // only base64 is decoded, any other encoding is kept as raw bytes, and text parts are
        // always read as UTF-8.
        byte[] data = header(headers, "Content-Transfer-Encoding").equalsIgnoreCase("base64")
                ? Base64.getMimeDecoder().decode(content.trim()) : content.getBytes(RAW);
        String name = attr(header(headers, "Content-Disposition"), "filename");
        if (name == null) name = attr(ct, "name");
        if (name != null) atts.add(m("name", name, "size", data.length, "data", data));
        else text.append(new String(data, UTF8));
    }
}
