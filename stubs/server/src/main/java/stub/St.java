// In-memory store and ledger of the stub server: keys and addresses derived from passphrases,
// BTC wallets, balances per address and asset, raw transactions (make, check, apply), price
// history, orders and trades, swaps, lockups, mails and config. Guarded by St.L.
package stub;

import static stub.U.*;

import java.math.BigDecimal;
import java.math.MathContext;
import java.security.SecureRandom;
import java.util.*;

final class St {
    static final Object L = new Object();
    static Map<String, Map<String, BigDecimal>> bal;
    static Map<String, Map<String, Object>> txs, wallets, users, orders, trades, swaps, lockups;
    static Map<String, String> keys, players, cfg;
    static Map<String, Integer> nonce;
    static Map<String, List<double[]>> hist;
    static List<Map<String, Object>> mails, failed, events;

    static { reset(); }

    static void reset() {
        bal = new TreeMap<>(); txs = new LinkedHashMap<>(); wallets = new TreeMap<>(); users = new TreeMap<>();
        orders = new LinkedHashMap<>(); trades = new LinkedHashMap<>(); swaps = new TreeMap<>(); lockups = new TreeMap<>();
        keys = new HashMap<>(); players = new TreeMap<>(); nonce = new HashMap<>(); hist = new TreeMap<>();
        mails = new ArrayList<>(); failed = new ArrayList<>(); events = new ArrayList<>();
        cfg = new TreeMap<>(Map.of("version", "1.0", "serviceCharge", "1", "blockSeconds", "10", "interest", "0.05",
                "scAddress", "0x4444444444444444444444444444444444444444",
                "contract.WWB", "0x1111111111111111111111111111111111111111",
                "contract.WWX", "0x2222222222222222222222222222222222222222",
                "contract.LFX", "0x3333333333333333333333333333333333333333"));
        // USD prices; WWB per BTC etc. are ratios of these.
        setPrice("BTC", 30000); setPrice("ETH", 1800); setPrice("WWB", 0.03); setPrice("LFX", 0.01); setPrice("WWX", 0.02);
    }

    static long now() { return System.currentTimeMillis(); }

    // ---- words, keys, addresses ----
    private static final String C = "bdfgklmnprstvz", V = "aeiou";
    static final List<String> WORDS = new ArrayList<>();
    static {
        for (int i = 0; i < 2048; i++)
            WORDS.add("" + C.charAt(i % 14) + V.charAt(i / 14 % 5) + C.charAt(i / 70 % 14) + V.charAt(i / 980) + C.charAt(i * 7 % 14));
    }

    /** The 12th word is the checksum word: sha256 of the first 11 (space-joined) mod 2048. */
    static String check(List<String> w) {
        // Real BIP-39 phrases use a fixed published word list and take their checksum bits from
        // SHA-256 of the entropy. Here the words are built from syllables and the last word hashes
        // the joined text, so a phrase from a real wallet fails validWords.
        byte[] h = sha(String.join(" ", w.subList(0, 11)));
        return WORDS.get(((h[0] & 0xff) << 8 | (h[1] & 0xff)) % 2048);
    }

    static String newWords() {
        SecureRandom r = new SecureRandom();
        List<String> w = new ArrayList<>();
        for (int i = 0; i < 11; i++) w.add(WORDS.get(r.nextInt(2048)));
        w.add(check(w));
        return String.join(" ", w);
    }

    static boolean validWords(String s) {
        List<String> w = Arrays.asList(s.trim().toLowerCase().split("\\s+"));
        return w.size() == 12 && WORDS.containsAll(w) && check(w).equals(w.get(11));
    }

    static final String B58C = "[1-9A-HJ-NP-Za-km-z]";

    static boolean btcKey(String k) { return k != null && k.matches("[KL]" + B58C + "{40,51}"); }
    static boolean neoKey(String k) { return btcKey(k); } // WIF, as for BTC
    static boolean ethKey(String k) { return k != null && k.matches("(0x)?[0-9a-fA-F]{64}"); }
    /**
     * These checks match only the shape of an address. They do not verify the Base58Check checksum
     * that real BTC and NEO addresses carry and real validators check.
     */
    static boolean btcAddrOk(String a) { return a != null && a.matches("[13]" + B58C + "{25,34}"); }
    static boolean ethAddrOk(String a) { return a != null && a.matches("0x[0-9a-fA-F]{40}"); }
    static boolean neoAddrOk(String a) { return a != null && a.matches("A" + B58C + "{33}"); }

    /**
     * Real addresses come from the public key of an elliptic-curve key pair, hashed with SHA-256
     * and RIPEMD-160 for BTC or Keccak-256 for ETH. Here each is SHA-256 of a prefix and the key
     * text, cut to length with no checksum, so it never matches a real wallet's address for the
     * same key.
     */
    static String btcAddr(String key) { return "1" + b58(sha("btc-addr" + key)).substring(0, 33); }
    static String ethAddr(String key) { return "0x" + sha256hex("eth-addr" + key.toLowerCase().replaceFirst("^0x", "")).substring(0, 40); }
    static String neoAddr(String key) { return "A" + b58(sha("neo-addr" + key)).substring(0, 33); }

    /** words_X_btcAddr_Y_btcWIF_X_-_X_ethAddr_Y_ethKey_X_neoAddr_Y_neoWIF, keys derived from the words. */
    static String bip(String words) {
        String seed = sha256hex("seed:" + words);
        // Real keys would come from BIP-32 derivation, and a real WIF encodes a version byte and
        // checksum. These keys are plain hashes of the phrase, and the BTC and NEO keys are just a
        // letter plus base58.
        String bk = "K" + b58(sha("btc" + seed)), ek = sha256hex("eth" + seed), nk = "L" + b58(sha("neo" + seed));
        String ba = btcAddr(bk), ea = ethAddr(ek), na = neoAddr(nk);
        keys.put(ba, bk); keys.put(ea, ek); keys.put(na, nk);
        return words + "_X_" + ba + "_Y_" + bk + "_X_-_X_" + ea + "_Y_" + ek + "_X_" + na + "_Y_" + nk;
    }

    static String addr(String a) { return a != null && a.startsWith("0x") ? a.toLowerCase() : a; }

    // ---- balances and transactions ----
    static BigDecimal get(String a, String asset) {
        return bal.getOrDefault(addr(a), Map.of()).getOrDefault(asset, BigDecimal.ZERO);
    }

    static void add(String a, String asset, BigDecimal d) {
        bal.computeIfAbsent(addr(a), k -> new TreeMap<>()).merge(asset, d, BigDecimal::add);
    }

    static String feeAsset(String chain) { return chain.equals("BTC") ? "BTC" : chain.equals("ETH") ? "ETH" : "GAS"; }

    static String chainOf(String asset) {
        return asset.equals("BTC") ? "BTC" : Set.of("WWB2", "GAS", "UNCLAIMED", "NEO").contains(asset) ? "NEO" : "ETH";
    }

    static boolean covers(String chain, String from, String asset, BigDecimal amt, BigDecimal fee) {
        String fa = feeAsset(chain);
        return fa.equals(asset) ? get(from, asset).compareTo(amt.add(fee)) >= 0
                : get(from, asset).compareTo(amt) >= 0 && get(from, fa).compareTo(fee) >= 0;
    }

    /** A raw tx: hex of its JSON, signed with the sender's key (sha256 of key and body). */
    static String makeRaw(String chain, String key, String from, String to, String asset, BigDecimal amt, BigDecimal fee, String gasPrice) {
        // A real signed transaction is not hex of JSON with a SHA-256 of key and body as its
        // signature, so a transaction signed by a real wallet never decodes here.
        from = addr(from);
        keys.put(from, key);
        Map<String, Object> p = m("chain", chain, "from", from, "to", addr(to), "asset", asset, "amount", plain(amt),
                "fee", plain(fee), "gasPrice", gasPrice, "nonce", String.valueOf(nonce.merge(from, 1, Integer::sum)));
        p.put("sig", sha256hex(key + json(p)));
        return hex(json(p).getBytes(UTF8));
    }

    /** The tx of a raw text, or null when it does not decode or its signature is wrong. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> decode(String raw, String chain) {
        try {
            Map<String, Object> p = (Map<String, Object>) parse(new String(HexFormat.of().parseHex(raw.trim()), UTF8));
            String sig = (String) p.remove("sig"), k = keys.get(p.get("from"));
            return chain.equals(p.get("chain")) && k != null && sha256hex(k + json(p)).equals(sig) ? p : null;
        } catch (Exception e) { return null; }
    }

    /** Applies a tx and records it; false when the sender's balance does not cover it. */
    static boolean apply(String txid, String chain, String from, String to, String asset, BigDecimal amt, BigDecimal fee, String gasPrice, int gasUsed) {
        if (!covers(chain, from, asset, amt, fee)) return false;
        add(from, asset, amt.negate());
        add(from, feeAsset(chain), fee.negate());
        add(to, asset, amt);
        txs.put(txid, m("txid", txid, "chain", chain, "from", addr(from), "to", addr(to), "asset", asset, "amount", plain(amt),
                "fee", plain(fee), "gasPrice", gasPrice, "gasUsed", gasUsed, "time", now()));
        return true;
    }

    static boolean apply(String txid, Map<String, Object> p) {
        String c = (String) p.get("chain");
        return apply(txid, c, (String) p.get("from"), (String) p.get("to"), (String) p.get("asset"), num(p.get("amount")),
                num(p.get("fee")), (String) p.get("gasPrice"), c.equals("ETH") ? gasLimit((String) p.get("asset")) : 0);
    }

    static int gasLimit(String asset) { return asset.equals("ETH") ? 21000 : 37800; }

    /** Money from outside (admin credit, claimed GAS): a tx from the zero address, already one block old. */
    static String mint(String to, String asset, BigDecimal amt) {
        String chain = chainOf(asset), txid = (chain.equals("ETH") ? "0x" : "") + sha256hex("mint" + to + asset + amt + System.nanoTime());
        add("coinbase", asset, amt);
        apply(txid, chain, "coinbase", to, asset, amt, BigDecimal.ZERO, "0", 21000);
        txs.get(txid).putAll(m("from", chain.equals("ETH") ? "0x0000000000000000000000000000000000000000" : "coinbase",
                "time", now() - Long.parseLong(cfg.get("blockSeconds")) * 1000));
        return txid;
    }

    /** Blocks come every cfg blockSeconds; 0 means at once. */
    static long conf(Map<String, Object> tx) {
        long bs = Long.parseLong(cfg.get("blockSeconds")) * 1000, age = now() - (Long) tx.get("time");
        return bs <= 0 ? 1 + age / 1000 : age / bs;
    }

    // ---- prices (USD), history per asset ----
    static void setPrice(String asset, double usd) {
        hist.computeIfAbsent(asset, k -> new ArrayList<>()).add(new double[]{now(), usd});
    }

    static double price(String asset, long t) {
        List<double[]> h = hist.get(asset);
        double p = h.get(0)[1];
        for (double[] x : h) if (x[0] <= t) p = x[1];
        return p;
    }

    static String ticker(String coin) {
        String c = coin == null ? "" : coin.trim().toLowerCase();
        return switch (c) {
            case "wowbit", "wwb" -> "WWB";
            case "bitcoin", "btc" -> "BTC";
            case "ethereum", "eth" -> "ETH";
            case "lifex", "liberty", "lfx", "les" -> "LFX";
            case "wowooex", "wwx" -> "WWX";
            default -> c.toUpperCase();
        };
    }

    static String fmt(double d) { return plain(new BigDecimal(d, new MathContext(10))); }
}
