// Socket.IO side of the stub server (netty-socketio, engine paths /main and /insert on one port):
// the authenticate/send-nickname handshake, the order book, the buyer-seller trade relay,
// claimed GAS and balance look-ups, all over the store in St.
package stub;

import static stub.St.*;
import static stub.U.*;

import com.corundumstudio.socketio.*;
import io.netty.buffer.Unpooled;
import io.netty.channel.*;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.util.CharsetUtil;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Runs the Socket.IO server and folds the /insert engine path into /main. It keeps one entry in cl
 * per session. Once a session passes the hashed-secret authenticate event, its app events are
 * handled under St.L against the order book, trade relay and balance store in St. Replies reach
 * clients by uid or by session id.
 */
final class Sock {
    static final String SECRET = "wowoo-socket-secret"; // the app's R.string.st
    static SocketIOServer io;
    /** Per connection: engine (main|insert), auth, uid, name. */
    static final Map<UUID, Map<String, Object>> cl = new LinkedHashMap<>();

    static void start() {
        Configuration c = new Configuration();
        c.setHostname(Main.IP);
        c.setPort(3000);
        c.setContext("/main");
        c.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(c);
        // One server for both engine paths: /insert/… is served as /main/…&engine=insert.
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline p) {
                super.addSocketioHandlers(p);
                p.addAfter(HTTP_AGGREGATOR, "engine", new ChannelInboundHandlerAdapter() {
                    @Override
                    public void channelRead(ChannelHandlerContext ctx, Object msg) {
                        if (msg instanceof FullHttpRequest r && r.uri().startsWith("/insert")) {
                            String u = "/main" + r.uri().substring(7);
                            r.setUri(u + (u.contains("?") ? "&" : "?") + "engine=insert");
                        }
                        if (msg instanceof FullHttpRequest r && noopWhileUpgrading(ctx, r)) return;
                        ctx.fireChannelRead(msg);
                    }
                });
            }
        });
        io.addConnectListener(x -> {
            synchronized (L) {
                cl.put(x.getSessionId(), m("engine", "insert".equals(x.getHandshakeData().getSingleUrlParam("engine")) ? "insert" : "main", "auth", false, "uid", "", "name", ""));
            }
        });
        io.addDisconnectListener(x -> { synchronized (L) { cl.remove(x.getSessionId()); upgrading.remove(x.getSessionId().toString()); } });
        for (String ev : List.of("authenticate", "send-nickname", "insertWowoo", "deleteWowoo", "buyingCoin", "CheckBuyerOnline",
                "SellConfirmation", "manualPay", "BuyStatus", "EndTransaction", "createBuyNotif", "process", "bridge", "getAmount", "claimedGas"))
            io.addMultiTypeEventListener(ev, (x, d, ack) -> {
                List<String> a = new ArrayList<>();
                for (Object o : d) a.add(o == null ? "" : String.valueOf(o));
                synchronized (L) { on(ev, x, a); }
            }, Object.class, Object.class, Object.class, Object.class);
        io.startAsync().syncUninterruptibly();
    }

    /** Sessions whose websocket probe has come. */
    static final Set<String> upgrading = ConcurrentHashMap.newKeySet();

    /**
     * netty-socketio answers the poll that is open when the websocket probe comes with one noop; a poll the
     * client sends after that stays open until the upgrade times out (10 s), while the client waits for it to
     * end before it upgrades, and its packets wait meanwhile. As engine.io servers do, each poll of a session
     * that is upgrading is answered with a noop (after 100 ms), written as bytes since this handler comes before
     * netty-socketio's HTTP encoder: true when the request was answered here.
     */
    static boolean noopWhileUpgrading(ChannelHandlerContext ctx, FullHttpRequest r) {
        Map<String, List<String>> q = new QueryStringDecoder(r.uri()).parameters();
        String sid = q.getOrDefault("sid", List.of("")).get(0), transport = q.getOrDefault("transport", List.of("")).get(0);
        if (transport.equals("websocket")) upgrading.add(sid);
        if (!transport.equals("polling") || r.method() != HttpMethod.GET || !upgrading.contains(sid)) return false;
        r.release();
        // The body is one engine.io protocol 3 polling payload: length 1, then packet type 6,
        // which is noop.
        String noop = "HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: 3\r\n\r\n1:6";
        ctx.executor().schedule(() -> ctx.writeAndFlush(Unpooled.copiedBuffer(noop, CharsetUtil.US_ASCII)), 100, TimeUnit.MILLISECONDS);
        return true;
    }

    static List<Object> list() {
        List<Object> r = new ArrayList<>();
        cl.forEach((k, v) -> { Map<String, Object> y = new LinkedHashMap<>(v); y.put("id", k.toString()); r.add(y); });
        return r;
    }

    static String arg(List<String> a, int i) { return i < a.size() ? a.get(i) : ""; }

    /** Connected, authenticated clients of a uid, on the main engine. */
    static List<SocketIOClient> of(String uid) {
        List<SocketIOClient> r = new ArrayList<>();
        for (SocketIOClient x : io.getAllClients()) {
            Map<String, Object> c = cl.get(x.getSessionId());
            if (c != null && (Boolean) c.get("auth") && c.get("engine").equals("main") && uid.equals(c.get("uid"))) r.add(x);
        }
        return r;
    }

    static SocketIOClient byId(Object id) { return id == null ? null : io.getClient(UUID.fromString((String) id)); }

    static void book(SocketIOClient to) {
        String b = json(new ArrayList<>(orders.values()));
        if (to != null) { to.sendEvent("insertingWowoo", b); return; }
        for (SocketIOClient x : io.getAllClients()) {
            Map<String, Object> c = cl.get(x.getSessionId());
            if (c != null && (Boolean) c.get("auth") && c.get("engine").equals("insert")) x.sendEvent("insertingWowoo", b);
        }
    }

    @SuppressWarnings("unchecked")
    static void on(String ev, SocketIOClient x, List<String> a) {
        Map<String, Object> c = cl.get(x.getSessionId());
        if (c == null) return;
        if (events.size() >= 500) events.remove(0);
        events.add(m("event", ev, "args", ev.equals("claimedGas") ? List.of(arg(a, 0), "…") : a, "client", x.getSessionId().toString(), "uid", c.get("uid"), "time", now()));
        if (ev.equals("authenticate")) {
            boolean ok = sha256hex(sha256hex(arg(a, 1)) + sha256hex(SECRET)).equals(arg(a, 0));
            c.put("auth", ok);
            if (!ok) x.disconnect();
            return;
        }
        if (!(Boolean) c.get("auth")) { System.out.println("socket event " + ev + " dropped: not authenticated"); return; }
        String a0 = arg(a, 0), a1 = arg(a, 1);
        switch (ev) {
            case "send-nickname" -> {
                int i = a0.lastIndexOf('(');
                String uid = i < 0 ? a0 : a0.substring(i + 1).replaceFirst("\\)$", ""), name = i < 0 ? "" : a0.substring(0, i);
                c.put("uid", uid); c.put("name", name);
                users.computeIfAbsent(uid, k -> m("uid", k)).put("name", name);
            }
            case "insertWowoo" -> {
                if (a0.equals("Empty")) { book(x); return; }
                Object p = parse(a0);
                for (Object o : p instanceof List ? (List<Object>) p : p instanceof Map ? List.of(p) : List.of())
                    if (o instanceof Map && ((Map<String, Object>) o).get("id") != null) orders.put(String.valueOf(((Map<String, Object>) o).get("id")), (Map<String, Object>) o);
                book(null);
            }
            case "deleteWowoo" -> { if (orders.remove(a0) != null) book(null); }
            case "buyingCoin" -> { // txfee, coinSell, buyerAddress, feeCarry: the room is the arg naming an order
                String room = null;
                for (String s : a) if (orders.containsKey(s)) room = s;
                if (room == null) return;
                Map<String, Object> o = orders.get(room);
                String fee = a0.contains("g") ? a0 : String.valueOf(o.getOrDefault("xfee", a0));
                String price = o.get("sValue") + " " + ticker(String.valueOf(o.get("sCoin")));
                trades.put(room, m("room", room, "seller", String.valueOf(o.get("f_uid")), "buyer", x.getSessionId().toString(), "buyerUid", c.get("uid"),
                        "buyerAddress", arg(a, 2), "price", price, "fee", fee, "status", "asked", "time", now()));
                for (SocketIOClient s : of(String.valueOf(o.get("f_uid"))))
                    s.sendEvent("sellerNoti", price, room, arg(a, 2), fee);
            }
            case "CheckBuyerOnline" -> {
                Map<String, Object> t = trades.get(a0);
                SocketIOClient b = t == null ? null : byId(t.get("buyer"));
                x.sendEvent("BuyerConnectionStatus", b != null && b.isChannelOpen() ? "online" : "offline");
            }
            case "SellConfirmation" -> { // answer, room, txid|error, sellerAddress
                Map<String, Object> t = trades.get(a1);
                if (t == null) return;
                t.putAll(m("answer", a0, "sellerResult", arg(a, 2), "sellerAddress", a.size() > 3 ? a.get(3) : "Unknown", "status", a0.equals("yes") ? "sellerSent" : "declined"));
                SocketIOClient b = byId(t.get("buyer"));
                if (b != null) b.sendEvent("buyConfirmation", a0, a1, arg(a, 2), t.get("sellerAddress"));
            }
            case "manualPay" -> { // note, room, escrow address, note
                Map<String, Object> t = trades.get(a1);
                if (t == null) return;
                t.put("escrow", arg(a, 2));
                SocketIOClient b = byId(t.get("buyer"));
                if (b != null) b.sendEvent("manualPay", a.toArray());
            }
            case "BuyStatus" -> { // room, txid|error, coinToPay, buyerAddress: a paid tx reaches the seller as DepoStatus
                Map<String, Object> t = trades.get(a0);
                if (t == null) return;
                String r = a1;
                boolean paid = r.length() >= 50 && !r.contains(" ");
                t.putAll(m("buyerResult", r, "coinToPay", arg(a, 2), "status", paid ? "paid" : "buyerFailed"));
                if (paid) for (SocketIOClient s : of((String) t.get("seller"))) s.sendEvent("DepoStatus", r, arg(a, 2), arg(a, 3));
            }
            case "EndTransaction" -> {
                Map<String, Object> t = trades.get(a0);
                if (t == null) return;
                if (x.getSessionId().toString().equals(t.get("buyer")) && t.get("answer") == null)
                    for (SocketIOClient s : of((String) t.get("seller"))) s.sendEvent("showCancel", a0);
                t.put("ended", true);
            }
            case "getAmount" -> { // coin, address
                String t = ticker(a0);
                x.sendEvent("theAmount", get(a1, t.equals("NEO") ? "WWB2" : t).setScale(8, RoundingMode.DOWN).toPlainString());
            }
            case "claimedGas" -> { // uid, NEO private key
                if (!neoKey(a1)) { x.sendEvent("ResultClaimedGas", "false", "Invalid private key"); return; }
                String addr = neoAddr(a1);
                BigDecimal u = get(addr, "UNCLAIMED");
                if (u.signum() <= 0) { x.sendEvent("ResultClaimedGas", "false", "No Unclaimed Gas"); return; }
                add(addr, "UNCLAIMED", u.negate());
                x.sendEvent("ResultClaimedGas", "true", mint(addr, "GAS", u));
            }
            default -> { } // createBuyNotif, process, bridge: kept in events only
        }
    }
}
