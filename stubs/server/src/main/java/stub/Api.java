// REST endpoints of the stub server (paths after /dev/api/v1/, the etherscan-style /api and the
// admin API), answered from the store in St in the shapes the app's parsers read.
package stub;

import static stub.St.*;
import static stub.U.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.*;

final class Api {
    static final BigDecimal E18 = new BigDecimal("1e18");
    static final String NOT_LOADED = "Requested wallet does not exist or is not loaded";
    static final String NO_FUNDS = "You do not have enough in your wallet to send that much.";
    static final String DUP = "errorRpcError: -27 Transaction already in block chain";

    static Object route(String path, Map<String, String> q) {
        String n = path.replaceFirst("^/dev/api/v1/", "");
        synchronized (L) {
            if (path.equals("/api")) return etherscan(q);
            if (n.startsWith("/admin/")) return admin(n.substring(7), q);
            return switch (n) {
                // ---- BTC wallets (bitcoind-like: a wallet must exist and be loaded) ----
                case "createBTCWallet" -> {
                    String w = q.get("walletName");
                    if (wallets.containsKey(w)) yield e("Wallet " + w + " already exists.");
                    wallets.put(w, m("loaded", true, "addresses", new ArrayList<String>()));
                    users.computeIfAbsent(w, k -> m("uid", k)).put("btcWallet", w);
                    yield e(w + ",Wallet successfully created!");
                }
                case "loadBTCWallet", "unloadBTCWallet" -> {
                    Map<String, Object> w = wallets.get(q.get("walletName"));
                    boolean load = n.startsWith("load"), ok = w != null && (Boolean) w.get("loaded") != load;
                    if (ok) w.put("loaded", load);
                    String err = ok ? "null" : w == null ? "{\"code\":-18,\"message\":\"Wallet file not found\"}"
                            : load ? "{\"code\":-35,\"message\":\"Wallet is already loaded\"}" : "{\"code\":-18,\"message\":\"" + NOT_LOADED + "\"}";
                    String res = ok && load ? "{\"name\":\"" + q.get("walletName") + "\",\"warning\":\"\"}" : "null";
                    yield e("{\"result\":" + res + ",\"error\":" + err + ",\"id\":\"" + n.replace("BTCWallet", "wallet") + "\"}");
                }
                case "generateNewBTCAddress", "importBTC" -> {
                    List<String> w = loaded(q.get("walletName"));
                    if (w == null) yield e(NOT_LOADED);
                    // bitcoind's getnewaddress derives its address from a new key; here the
                    // address is built from a hash of the wallet name and the wallet's current
                    // address count.
                    String a = n.equals("importBTC") ? q.get("btcAddress") : "1" + b58(sha("wallet" + q.get("walletName") + w.size())).substring(0, 33);
                    if (!btcAddrOk(a)) yield e("Invalid Bitcoin address");
                    if (!w.contains(a)) w.add(a);
                    yield e(a);
                }
                case "btcBalance" -> {
                    List<String> w = loaded(q.get("walletName"));
                    String a = q.get("btcAddress");
                    if (w == null) yield e(NOT_LOADED);
                    if (btcAddrOk(a) && !w.contains(a)) w.add(a); // the wallet watches the address named with it
                    BigDecimal un = BigDecimal.ZERO;
                    for (Map<String, Object> t : txs.values())
                        if ("BTC".equals(t.get("asset")) && a.equals(t.get("to")) && conf(t) == 0) un = un.add(num(t.get("amount")));
                    un = un.min(get(a, "BTC")).max(BigDecimal.ZERO);
                    yield e(List.of(plain(get(a, "BTC").subtract(un)), plain(un)));
                }
                case "checkBTCaddress" -> m("success", String.valueOf(btcAddrOk(q.get("btcaddress"))));
                case "generateRawBTC222", "generateRawBTC222withfee" -> e(encr(rawBtc(q)));
                // This is simpler than bitcoind's decoderawtransaction: each vin names the
                // sender's address instead of the output it spends, each vout holds its address
                // directly instead of inside scriptPubKey, and size is always 226 whatever the
                // inputs and outputs.
                case "validationRawBTC" -> {
                    Map<String, Object> p = decode(q.getOrDefault("rawTX", ""), "BTC");
                    yield e(p == null ? "errorRpcError: -22 TX decode failed"
                            : m("txid", sha256hex(q.get("rawTX").trim()), "version", 2, "size", 226, "vsize", 226,
                                "vin", List.of(m("address", p.get("from"))), "vout", List.of(m("value", p.get("amount"), "address", p.get("to")))));
                }
                case "broadcastRawBTC" -> e(broadcast(q.getOrDefault("rawTX", ""), "BTC"));
                case "btcTransactionHistory" -> {
                    List<String> w = loaded(q.get("walletName"));
                    if (w == null) yield e("error");
                    List<Object> r = new ArrayList<>();
                    for (Map<String, Object> t : txs.values())
                        if ("BTC".equals(t.get("asset")) && w.contains(t.get("to")))
                            r.add(m("amount", t.get("amount"), "time", (Long) t.get("time") / 1000, "txid", t.get("txid"), "address", t.get("to"), "confirmations", conf(t)));
                    yield e(r);
                }
                case "btcTransactionHistoryLatest" -> {
                    Map<String, Object> t = txs.get(q.get("transactionID"));
                    yield e(String.valueOf(t == null ? 0 : conf(t)));
                }
                case "btcTransactionHistorysend" -> {
                    Map<String, Object> t = txs.get(q.get("txid"));
                    yield e(t == null ? "error" : "-" + t.get("fee"));
                }
                // ---- passphrase and keys ----
                case "createBIP2" -> {
                    String p = dencr(q.get("passphrase"));
                    if ("New".equals(p)) p = newWords();
                    yield e(encr(p != null && validWords(p) ? bip(p.trim().toLowerCase().replaceAll("\\s+", " ")) : "Invalid passphrase given"));
                }
                case "validPassphrase" -> e(String.valueOf(validWords(q.getOrDefault("passphrase", ""))));
                case "restoreNeoPriv" -> {
                    String k = dencr(q.get("priv"));
                    if (!neoKey(k)) yield e(encr("Invalid private key"));
                    keys.put(neoAddr(k), k);
                    yield e(encr(neoAddr(k) + "_Y_" + k));
                }
                // ---- ETH and ERC-20 ----
                case "ethBalanceLib" -> m("status", 200, "message", "ok", "result", bals(q.get("ethAddress"), "LFX"));
                case "wwbBalanceERC20" -> m("status", 200, "message", "ok", "result", bals(q.get("ethAddress"), "WWB"));
                case "erc20Balance" -> m("status", 200, "message", "ok", "result", bals(q.get("ethAddress"), ticker(q.get("token"))));
                case "checkAddressEth" -> {
                    String a = q.get("ethAddress");
                    yield m("status", 200, "message", "ok", "result", String.valueOf(ethAddrOk(a) || neoAddrOk(a)));
                }
                case "generateRawETHENC" -> e(encr(rawEth(q, "ETH")));
                case "generateRawLESENC" -> e(encr(rawEth(q, "LFX")));
                case "generateRawWWBeth" -> e(encr(rawEth(q, "WWB")));
                case "generateRawErc20Enc" -> e(encr(rawEth(q, ticker(dencr(q.get("token"))))));
                case "validationRawETH" -> {
                    String raw = q.getOrDefault("rawTX", "");
                    yield e(decode(raw, "ETH") == null ? "Invalid raw transaction hash!" : "0x" + sha256hex(raw.trim()));
                }
                case "broadcastRawETH" -> e(broadcast(q.getOrDefault("rawTX", ""), "ETH"));
                // ---- NEO: NEP-5 WWB (asset WWB2) and GAS ----
                case "wwbBalance" -> e(plain(get(q.get("neoAddress"), "WWB2")));
                case "gasBalance" -> e(plain(get(q.get("neoAddress"), "GAS")));
                case "gasUnclaimed" -> e(plain(get(q.get("neoAddress"), "UNCLAIMED")));
                case "sendtxGASENC" -> e(encr(json(m("txid", sendGas(q)))));
                case "sendtxWWBNep5Swap" -> swapNep5(q);
                // ---- swap, lockup, OneSignal id ----
                case "convertWWB" -> {
                    String a = addr(q.get("erc20"));
                    if (!ethAddrOk(a) || num(q.get("amount")) == null) yield m("success", "false");
                    Map<String, Object> s = swaps.computeIfAbsent(a, k -> m("credited", false));
                    for (String k : List.of("id", "erc20", "amount", "nep5", "status", "type", "date", "player_id", "lockup", "value", "period"))
                        s.put(k, q.getOrDefault(k, ""));
                    s.put("erc20", a);
                    if (s.get("status").equals("")) s.put("status", "Pending");
                    yield m("success", "true");
                }
                case "convertAsset" -> {
                    Map<String, Object> s = swaps.get(addr(q.get("address")));
                    yield s == null ? m("success", "false", "result", "no data", "amount", "", "lockup", "")
                            : m("success", "true", "result", s.get("status"), "amount", s.get("amount"), "lockup", s.get("lockup"));
                }
                case "lockup" -> m("lockup", lockup(q));
                case "lockupStatus" -> {
                    Map<String, Object> l = lockups.get(addr(q.get("address")));
                    yield l == null ? m("lockup", "no data", "endDate", "", "value", "", "period", "", "interest", "")
                            : m("lockup", String.valueOf(l.get("active")), "endDate", String.valueOf(l.get("endDate")),
                                "value", l.get("amount"), "period", l.get("months"), "interest", l.get("interest"));
                }
                case "endLockup" -> {
                    Map<String, Object> l = lockups.get(addr(q.get("address")));
                    if (l == null || !(Boolean) l.get("active") || (Long) l.get("endDate") * 1000 > now())
                        yield m("success", l == null ? "no data" : "Failed", "amount", "0");
                    BigDecimal a = num(l.get("amount")), t = a.add(a.multiply(num(l.get("interest"))));
                    add(addr(q.get("address")), "WWB", t);
                    l.put("active", false);
                    l.put("paid", plain(t));
                    yield m("success", "success", "amount", plain(t));
                }
                case "playerId" -> {
                    players.put(addr(q.get("address")), q.get("playerId"));
                    yield m("result", "ok");
                }
                case "hashereumAddress" -> e(ethAddr(sha256hex("escrow" + q.get("uid"))));
                case "failedTx" -> {
                    Map<String, Object> f = m("time", now());
                    for (String k : List.of("coin", "to", "amount", "wallet", "scTxid", "fee")) f.put(k, q.getOrDefault(k, ""));
                    failed.add(f);
                    yield e("true");
                }
                // ---- version, downtime, fees, FAQ ----
                case "appVersion" -> e(cfg.get("version").equals(q.get("version")) ? "Success" : "Failed");
                case "checkVersion" -> e(cfg.get("version").equals(q.get("version")) ? "useLatest" : "outdated");
                case "downtime" -> {
                    long s = lng(cfg.get("downtimeStart")), en = lng(cfg.get("downtimeEnd")), t = now() / 1000;
                    yield s <= t && t < en ? m("status", true, "start", String.valueOf(s), "end", String.valueOf(en)) : m("status", false);
                }
                case "serviceCharge" -> e(cfg.get("serviceCharge"));
                case "scAddress" -> m("eth", cfg.get("scAddress"));
                case "faqGeneral" -> e(m(
                        "What is Wowoo Portal?", "A wallet for WWB, BTC, ETH, LFX and WWX with a person-to-person exchange.",
                        "How do I buy coins?", "Open Trades, pick an order from the list and confirm; the seller is notified at once.",
                        "How do I sell coins?", "Open Trades, Sell, enter the amounts and your PIN; your order is listed for buyers."));
                case "faqWallet" -> e(m(
                        "How do I back up my wallet?", "Write down the 12 words shown at creation; they restore every address.",
                        "Why is my balance pending?", "A transfer counts as confirmed after the next block.",
                        "What fee should I choose?", "A higher fee is confirmed sooner; the table shows the expected minutes."));
                case "txFee" -> {
                    List<Object> r = new ArrayList<>();
                    String[] notes = {"USEHI", "USEMED", "USELOW"}, btcFee = {"0.0000002", "0.0000001", "0.00000005"},
                            gasFee = {"0.00000004", "0.00000002", "0.00000001"}, btcMin = {"30", "45", "60"}, gasMin = {"3", "5", "10"};
                    for (String c : List.of("BTC", "ETH", "LES", "WWB", "LFX", "WWX"))
                        for (int i = 0; i < 3; i++)
                            r.add(m("coin", c, "note", notes[i], "amou", (c.equals("BTC") ? btcFee : gasFee)[i], "min", (c.equals("BTC") ? btcMin : gasMin)[i]));
                    yield e(r);
                }
                // ---- prices and charts, from the price history ----
                case "coinPrice" -> {
                    String c = ticker(q.get("coin")), k = c.equals("BTC") ? "WWB" : "BTC";
                    BigDecimal qty = num(q.get("qty"));
                    if (qty == null || !hist.containsKey(c)) yield m("result", List.of());
                    double[] r = range(c, k, 24);
                    double x = qty.doubleValue();
                    yield m("result", List.of(m("exchange", fmt(x * price(c, now()) / price(k, now())), "max", fmt(x * r[1]), "min", fmt(x * r[0]))));
                }
                case "minMax" -> {
                    Map<String, Object> r = new LinkedHashMap<>();
                    for (String c : List.of("btc", "eth", "les", "wwb")) {
                        BigDecimal lo = null, hi = null;
                        for (Map<String, Object> o : orders.values()) {
                            BigDecimal v = num(o.get("sValue"));
                            if (v != null && ticker(String.valueOf(o.get("sCoin"))).equals(ticker(c))) {
                                lo = lo == null || v.compareTo(lo) < 0 ? v : lo;
                                hi = hi == null || v.compareTo(hi) > 0 ? v : hi;
                            }
                        }
                        r.put(c, lo == null ? "0-0" : plain(lo) + "-" + plain(hi));
                    }
                    yield m("result", r);
                }
                case "chart/btc", "chart/eth", "chart/lfx" -> {
                    String c = n.substring(6).toUpperCase();
                    List<Object> r = new ArrayList<>();
                    long span = 86400000L * Math.max(1, lng(q.get("days"))), t0 = now() - span;
                    // The answer follows the prices part of CoinGecko's market_chart shape, but it
                    // is always 49 evenly spaced points over the span, and it lacks the
                    // market_caps and total_volumes lists that CoinGecko adds.
                    for (int i = 0; i <= 48; i++) r.add(List.of(t0 + span * i / 48, price(c, t0 + span * i / 48)));
                    yield m("prices", r);
                }
                case "chart/wwb" -> {
                    List<Object> r = new ArrayList<>();
                    long span = 3600000L * Math.max(1, lng(q.get("hours"))), t0 = now() - span;
                    for (int i = 0; i <= 48; i++) {
                        long t = t0 + span * i / 48;
                        r.add("[" + t / 1000 + ",WWB_" + fmt(price("WWB", t) / price("BTC", t)) + "]");
                    }
                    yield m("rows", r);
                }
                case "price/wwbbtc" -> e(List.of(json(m("exchange", fmt(price("WWB", now()) / price("BTC", now()))))));
                case "price/ethbtc" -> m("ethereum", m("btc", Double.valueOf(fmt(price("ETH", now()) / price("BTC", now())))));
                case "change24/wwb" -> {
                    long t = now();
                    double o = price("WWB", t - 86400000L) / price("BTC", t - 86400000L), l = price("WWB", t) / price("BTC", t);
                    double[] r = range("WWB", "BTC", 24);
                    yield m("pair", "WWB_BTC", "time", t / 1000, "open", fmt(o), "high", fmt(r[1]), "last", fmt(l), "low", fmt(r[0]),
                            "percentChange", String.format(Locale.ROOT, "%.2f", (l - o) / o * 100));
                }
                case "insertCurrentPrice" -> {
                    // coin names what the buyer paid with: "Bitcoin" (BTC for WWB) or "Wowbit" (WWB for BTC).
                    BigDecimal pay = firstNum(q.get("coinToPay")), rec = firstNum(q.get("coinToReceive"));
                    boolean btc = ticker(q.get("coin")).equals("BTC");
                    if (pay == null || rec == null || pay.signum() <= 0 || rec.signum() <= 0) yield e("false");
                    double wwbInBtc = btc ? pay.doubleValue() / rec.doubleValue() : rec.doubleValue() / pay.doubleValue();
                    setPrice("WWB", wwbInBtc * price("BTC", now()));
                    yield e("true");
                }
                default -> null;
            };
        }
    }

    /** GET /wwbbtc, /btcusd, /ethusd (port 2000): the pair's price history, one row per change; null for other paths. */
    static String page(String path) {
        String[] p = switch (path) {
            case "/wwbbtc" -> new String[]{"WWB", "BTC"};
            case "/btcusd" -> new String[]{"BTC", "USD"};
            case "/ethusd" -> new String[]{"ETH", "USD"};
            default -> null;
        };
        if (p == null) return null;
        StringBuilder s = new StringBuilder("<html><body><h1>" + p[0] + " in " + p[1] + "</h1><table><tr><th>time</th><th>price</th></tr>");
        synchronized (L) {
            TreeSet<Long> ts = new TreeSet<>();
            for (String a : p) for (double[] x : hist.getOrDefault(a, List.of())) ts.add((long) x[0]);
            for (long t : ts)
                s.append("<tr><td>").append(java.time.Instant.ofEpochMilli(t)).append("</td><td>")
                        .append(fmt(price(p[0], t) / (p[1].equals("USD") ? 1 : price(p[1], t)))).append("</td></tr>");
        }
        return s.append("</table></body></html>").toString();
    }

    static List<String> loaded(String name) {
        Map<String, Object> w = wallets.get(name);
        @SuppressWarnings("unchecked") List<String> a = w == null || !(Boolean) w.get("loaded") ? null : (List<String>) w.get("addresses");
        return a;
    }

    static long lng(String s) {
        BigDecimal d = num(s);
        return d == null ? 0 : d.longValue();
    }

    static List<String> bals(String a, String token) { return List.of(plain(get(a, "ETH")), plain(get(a, token))); }

    /** [min, max] of the price of c in k over the last hours, sampled. */
    static double[] range(String c, String k, int hours) {
        double lo = Double.MAX_VALUE, hi = 0;
        long t0 = now() - hours * 3600000L;
        for (int i = 0; i <= 48; i++) {
            long t = t0 + hours * 3600000L * i / 48;
            double v = price(c, t) / price(k, t);
            lo = Math.min(lo, v); hi = Math.max(hi, v);
        }
        return new double[]{lo, hi};
    }

    // ---- raw transactions ----
    static String rawBtc(Map<String, String> q) {
        String key = dencr(q.get("pri")), from = dencr(q.get("addresssender")), to = dencr(q.get("receiver"));
        BigDecimal amt = num(dencr(q.get("amount"))), f = num(dencr(q.get("fee")));
        if (!btcKey(key) || !btcAddr(key).equals(from)) return "Invalid private Key";
        if (!btcAddrOk(to)) return "Invalid receiver address";
        if (amt == null || amt.signum() <= 0 || f == null || f.signum() < 0) return "Invalid amount";
        if (amt.compareTo(new BigDecimal("0.00000546")) < 0) return "Amount too small";
        // fee arrives as BTC per byte x 1e6; a transfer is 226 bytes
        BigDecimal fee = f.movePointLeft(6).multiply(BigDecimal.valueOf(226)).setScale(8, RoundingMode.UP);
        if (!covers("BTC", from, "BTC", amt, fee)) return NO_FUNDS;
        return makeRaw("BTC", key, from, to, "BTC", amt, fee, "0");
    }

    static String rawEth(Map<String, String> q, String asset) {
        String key = dencr(q.get("pri")), from = addr(dencr(q.get("addresssender"))), to = dencr(q.get("receiveAddress"));
        BigDecimal amt = num(dencr(q.get("amount"))), gp = num(dencr(q.get("fee")));
        if (!ethKey(key) || !ethAddr(key).equals(from)) return "Invalid private Key";
        if (!ethAddrOk(to)) return "Invalid receiver address";
        if (amt == null || amt.signum() <= 0 || gp == null || gp.signum() < 0 || !Set.of("ETH", "WWB", "LFX", "WWX").contains(asset))
            return "Invalid amount";
        if (gp.compareTo(BigDecimal.ONE) < 0) gp = gp.multiply(E18); // ETH per gas given instead of wei
        BigDecimal fee = gp.multiply(BigDecimal.valueOf(gasLimit(asset))).divide(E18);
        if (!covers("ETH", from, asset, amt, fee)) return NO_FUNDS;
        return makeRaw("ETH", key, from, to, asset, amt, fee, gp.toBigInteger().toString());
    }

    /**
     * Applies a raw tx once. A repeat answers -27, except on BTC while the tx is still unconfirmed
     * (in the mempool, younger than one block): then the repeat answers the txid again without
     * applying it, as a node does for a tx it already holds. The BTC sell path
     * (ResultResponseHandler) broadcasts the same tx twice at once and needs that second answer.
     */
    static String broadcast(String raw, String chain) {
        boolean btc = chain.equals("BTC");
        Map<String, Object> p = decode(raw, chain);
        if (p == null) return btc ? "errorRpcError: -22 TX decode failed" : "Invalid raw transaction hash!";
        String txid = (btc ? "" : "0x") + sha256hex(raw.trim());
        Map<String, Object> old = txs.get(txid);
        if (old != null) return btc && conf(old) == 0 ? txid : DUP;
        if (!apply(txid, p))
            return btc ? "errorRpcError: -25 bad-txns-inputs-missingorspent" : "Returned error: insufficient funds for gas * price + value";
        return txid;
    }

    /** sendtxGASENC: makes, signs and applies a GAS transfer in one call; answers the txid or the error. */
    static String sendGas(Map<String, String> q) {
        String key = dencr(q.get("pri")), to = dencr(q.get("receiveraddr"));
        BigDecimal amt = num(dencr(q.get("amount"))), fee = num(dencr(q.get("fee")));
        if (!neoKey(key)) return "Validation failed";
        if (!neoAddrOk(to)) return "Invalid address";
        if (amt == null || amt.signum() <= 0 || fee == null || fee.signum() < 0) return "Validation failed";
        String from = neoAddr(key), raw = makeRaw("NEO", key, from, to, "GAS", amt, fee, "0");
        return apply(sha256hex(raw), decode(raw, "NEO")) ? sha256hex(raw) : "Insufficient GAS balance";
    }

    /** NEP-5 WWB sent to the swap; ERC-20 WWB is credited when the swap is set Completed. */
    static Map<String, Object> swapNep5(Map<String, String> q) {
        String key = dencr(q.get("pri")), erc20 = addr(dencr(q.get("erc20")));
        BigDecimal amt = num(dencr(q.get("amount"))), fee = num(dencr(q.get("fee")));
        if (!neoKey(key)) return m("success", false, "message", "failed", "result", encr("Invalid Private Key"));
        if (!ethAddrOk(erc20) || amt == null || amt.signum() <= 0 || fee == null)
            return m("success", false, "message", "failed", "result", encr("Invalid swap request"));
        String from = neoAddr(key), raw = makeRaw("NEO", key, from, "swap", "WWB2", amt, fee, "0"), txid = sha256hex(raw);
        if (!apply(txid, decode(raw, "NEO")))
            return m("success", false, "message", "failed", "result", encr("Insufficient balance for swap"));
        Map<String, Object> s = swaps.computeIfAbsent(erc20, k -> m("credited", false, "status", "Pending", "lockup", ""));
        s.putAll(m("erc20", erc20, "nep5", from, "amount", plain(amt), "nep5Txid", txid));
        return m("success", true, "message", "ok", "result", encr(json(m("txid", txid))));
    }

    static boolean lockup(Map<String, String> q) {
        String a = addr(q.get("address")), key = ethKey(q.get("key")) ? q.get("key") : dencr(q.get("key"));
        BigDecimal amt = num(q.get("amount")), mo = num(q.get("months"));
        if (!ethKey(key) || !ethAddr(key).equals(a) || amt == null || amt.signum() <= 0 || mo == null || mo.signum() <= 0
                || get(a, "WWB").compareTo(amt) < 0) return false;
        Map<String, Object> l = lockups.get(a);
        if (l != null && (Boolean) l.get("active")) return false;
        add(a, "WWB", amt.negate());
        long s = now() / 1000;
        lockups.put(a, m("address", a, "amount", plain(amt), "months", plain(mo), "start", s,
                "endDate", s + mo.longValue() * 30 * 86400, "interest", cfg.get("interest"), "playerId", q.getOrDefault("playerId", ""), "active", true));
        return true;
    }

    // ---- etherscan-style /api ----
    static Object etherscan(Map<String, String> q) {
        String action = q.getOrDefault("action", ""), a = addr(q.getOrDefault("address", "")), h = q.get("txhash");
        // Etherscan's startblock, endblock, page, offset and sort parameters are ignored; rows
        // come in the store's iteration order.
        if (action.equals("txlist") || action.equals("tokentx")) {
            List<Object> r = new ArrayList<>();
            for (Map<String, Object> t : txs.values()) {
                String asset = (String) t.get("asset");
                if (!"ETH".equals(t.get("chain")) || asset.equals("ETH") != action.equals("txlist") || !(a.equals(t.get("from")) || a.equals(t.get("to"))))
                    continue;
                int dec = asset.equals("WWB") ? 6 : 18;
                // Rows carry fewer fields than etherscan's txlist and tokentx, which also give
                // blockNumber, blockHash, nonce and, for tokens, tokenName; isError is always 0
                // here.
                Map<String, Object> x = m("timeStamp", String.valueOf((Long) t.get("time") / 1000),
                        "hash", t.get("txid"), "from", t.get("from"), "to", t.get("to"),
                        "value", num(t.get("amount")).movePointRight(dec).toBigInteger().toString(),
                        "contractAddress", asset.equals("ETH") ? "" : cfg.get("contract." + asset),
                        "gas", String.valueOf(gasLimit(asset)), "gasPrice", t.get("gasPrice"), "gasUsed", String.valueOf(t.get("gasUsed")),
                        "isError", "0", "confirmations", String.valueOf(conf(t)));
                if (!asset.equals("ETH")) x.putAll(m("tokenSymbol", asset, "tokenDecimal", String.valueOf(dec)));
                r.add(x);
            }
            return r.isEmpty() ? m("status", "0", "message", "No transactions found", "result", r) : m("status", "1", "message", "OK", "result", r);
        }
        Map<String, Object> t = h == null ? null : txs.get(h);
        if (action.equals("gettxreceiptstatus")) {
            String s = t == null ? "0" : conf(t) > 0 ? "1" : "";
            return m("status", s, "message", "OK", "result", m("status", s));
        }
        // The receipt a node returns through etherscan's proxy also has blockHash, blockNumber,
        // logs and more; this one has only five fields.
        if (action.equals("eth_getTransactionReceipt"))
            return m("jsonrpc", "2.0", "id", 1, "result", t == null || conf(t) == 0 ? null
                    : m("transactionHash", h, "from", t.get("from"), "to", t.get("to"), "gasUsed", "0x" + Integer.toHexString((Integer) t.get("gasUsed")), "status", "0x1"));
        return m("status", "0", "message", "NOTOK", "result", "Error! Missing Or invalid Action name");
    }

    // ---- admin API for tests ----
    static Object admin(String op, Map<String, String> q) {
        switch (op) {
            case "reset" -> { reset(); return m("ok", true); }
            case "credit" -> {
                BigDecimal a = num(q.get("amount"));
                String asset = q.getOrDefault("asset", "").toUpperCase();
                if (a == null || q.get("address") == null || !Set.of("BTC", "ETH", "WWB", "LFX", "WWX", "WWB2", "GAS", "UNCLAIMED").contains(asset))
                    return m("ok", false);
                return m("ok", true, "txid", mint(q.get("address"), asset, a), "balance", plain(get(q.get("address"), asset)));
            }
            case "set" -> {
                String k = q.getOrDefault("key", ""), v = q.getOrDefault("value", "");
                if (k.startsWith("price.")) setPrice(k.substring(6), Double.parseDouble(v));
                else if (k.startsWith("convert.")) {
                    String a = addr(k.substring(8));
                    Map<String, Object> s = swaps.computeIfAbsent(a, x -> m("erc20", a, "amount", "0", "lockup", "", "credited", false));
                    s.put("status", v);
                    if (v.equals("Completed") && !(Boolean) s.get("credited")) { mint(a, "WWB", num(s.get("amount"))); s.put("credited", true); }
                } else if (k.startsWith("lockupEnd.") && lockups.containsKey(addr(k.substring(10))))
                    lockups.get(addr(k.substring(10))).put("endDate", Long.parseLong(v));
                else cfg.put(k, v);
                return m("ok", true);
            }
            case "state" -> {
                List<Object> ms = new ArrayList<>();
                for (Map<String, Object> x : mails) {
                    Map<String, Object> c = new LinkedHashMap<>(x);
                    List<Object> at = new ArrayList<>();
                    for (Object o : (List<?>) x.get("attachments")) { Map<String, Object> y = new LinkedHashMap<>((Map<String, Object>) o); y.remove("data"); at.add(y); }
                    c.put("attachments", at);
                    ms.add(c);
                }
                Map<String, Object> b = new TreeMap<>();
                bal.forEach((k, v) -> { if (!k.equals("coinbase")) { Map<String, String> z = new TreeMap<>(); v.forEach((x, y) -> z.put(x, plain(y))); b.put(k, z); } });
                return m("users", users, "wallets", wallets, "balances", b, "txs", txs.values(), "orders", orders.values(), "trades", trades,
                        "lockups", lockups, "swaps", swaps, "players", players, "failedTx", failed, "mails", ms, "sockets", Sock.list(), "events", events, "config", cfg);
            }
            case "mail" -> { // bytes of attachment a of mail i
                Map<?, ?> x = (Map<?, ?>) ((List<?>) mails.get(Integer.parseInt(q.get("i"))).get("attachments")).get(Integer.parseInt(q.get("a")));
                return x.get("data");
            }
            default -> { return null; }
        }
    }
}
