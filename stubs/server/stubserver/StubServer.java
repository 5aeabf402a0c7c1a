// Stand-in for the exchange's server and its sign-in page, neither of which can be had here. It answers the
// requests that the app's service/HttpRequests sends (coins, rates, market info, address checks, orders and their
// status, time left, mail, token details) from its own tables of coins, orders and accounts; POST /deposit stands
// in for the blockchain, delivering a deposit to an order's address.
// Plain JDK only: it runs inside the tests and by itself (java stubserver.StubServer [port]).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public final class StubServer {

    private static final String B58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    private static final String HEX = "0123456789abcdef";
    private static final String UNAVAILABLE = "That pair is temporarily unavailable for trades.";
    private static final long QUOTE_MILLIS = 10 * 60 * 1000;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");

    /** A coin: price in a common unit; limit and minimum per deposit; miner fee taken from a withdrawal. */
    private static final class Coin {
        final String symbol, name, status, prefix, alphabet;
        final BigDecimal price, limit, minimum, minerFee;
        final int length, rgb;
        final Pattern pattern;

        Coin(String symbol, String name, String status, String price, String limit, String minimum, String minerFee,
             int rgb, String regex, String prefix, String alphabet, int length) {
            this.symbol = symbol; this.name = name; this.status = status; this.price = new BigDecimal(price);
            this.limit = new BigDecimal(limit); this.minimum = new BigDecimal(minimum); this.minerFee = new BigDecimal(minerFee);
            this.rgb = rgb; this.pattern = Pattern.compile(regex); this.prefix = prefix; this.alphabet = alphabet; this.length = length;
        }
    }

    private static final Map<String, Coin> COINS = new LinkedHashMap<String, Coin>();
    private static final Map<String, String> ACCOUNTS = new HashMap<String, String>();

    static {
        String b58 = "[1-9A-HJ-NP-Za-km-z]";
        add(new Coin("BTC", "Bitcoin", "available", "4000", "1", "0.0005", "0.0001", 0xF7931A, "^[13]" + b58 + "{25,34}$", "1", B58, 33));
        add(new Coin("ETH", "Ether", "available", "200", "20", "0.01", "0.002", 0x627EEA, "^0x[0-9a-fA-F]{40}$", "0x", HEX, 40));
        add(new Coin("LTC", "Litecoin", "available", "50", "80", "0.05", "0.002", 0xA6A9AA, "^[LM3]" + b58 + "{26,33}$", "L", B58, 33));
        add(new Coin("DOGE", "Dogecoin", "available", "0.002", "2000000", "1000", "2", 0xC2A633, "^D" + b58 + "{33}$", "D", B58, 33));
        add(new Coin("XRP", "Ripple", "available", "0.3", "13000", "10", "0.1", 0x23292F, "^r" + b58 + "{24,34}$", "r", B58, 33));
        add(new Coin("DASH", "Dash", "unavailable", "100", "40", "0.02", "0.002", 0x008CE7, "^X" + b58 + "{33}$", "X", B58, 33));
        ACCOUNTS.put("alice", "PASSED");
        ACCOUNTS.put("bob", "NONE");
    }

    private static void add(Coin c) {
        COINS.put(c.symbol, c);
    }

    /** An order, keyed by its deposit address; expiration is 0 for a plain (not fixed-amount) order. */
    private static final class Order {
        String orderId, deposit, withdrawal, status = "no_deposits", error, txid;
        Coin dep, rec;
        Integer xrpDestTag;
        BigDecimal depositAmount, withdrawalAmount, incoming, outgoing;
        long expiration;
        boolean receivedShown;
    }

    /** A refused request, answered as {error: message}. */
    private static final class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final Set<String> txids = new HashSet<String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final HttpServer server;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                StubServer.this.handle(ex);
            }
        });
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("Stub server listening on http://127.0.0.1:" + s.port());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String[] seg = ex.getRequestURI().getRawPath().substring(1).split("/", -1);
            for (int i = 0; i < seg.length; i++) seg[i] = URLDecoder.decode(seg[i].replace("+", "%2B"), "UTF-8");
            String route = ex.getRequestMethod() + " " + seg[0];
            Object reply;
            try {
                if (route.equals("GET img")) {
                    image(ex, seg);
                    return;
                } else if (route.equals("GET oauth") && arg(seg, 1).equals("authorize")) {
                    authorize(ex);
                    return;
                } else if (route.equals("GET oauth") && arg(seg, 1).equals("details")) {
                    reply = details(ex.getRequestHeaders().getFirst("Authorization"));
                } else if (route.equals("GET getcoins")) {
                    reply = coins(ex.getRequestHeaders().getFirst("Host"));
                } else if (route.equals("GET rate")) {
                    reply = rate(arg(seg, 1));
                } else if (route.equals("GET marketinfo")) {
                    reply = marketInfo(arg(seg, 1));
                } else if (route.equals("GET validateAddress")) {
                    reply = validate(arg(seg, 1), arg(seg, 2));
                } else if (route.equals("GET txStat")) {
                    reply = txStat(arg(seg, 1));
                } else if (route.equals("GET timeremaining")) {
                    reply = timeRemaining(arg(seg, 1));
                } else if (route.equals("POST shift")) {
                    reply = shift(body(ex));
                } else if (route.equals("POST sendamount")) {
                    reply = sendAmount(body(ex));
                } else if (route.equals("POST deposit")) {
                    reply = deposit(body(ex));
                } else if (route.equals("POST mail")) {
                    reply = mail(body(ex));
                } else {
                    send(ex, 404, "application/json; charset=utf-8", Json.write(Json.obj("error", "Not found")));
                    return;
                }
            } catch (Refusal e) {
                reply = Json.obj("error", e.getMessage());
            } catch (IllegalArgumentException e) {
                reply = Json.obj("error", "Bad request: " + e.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(reply));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", Json.write(Json.obj("error", String.valueOf(e))));
        } finally {
            ex.close();
        }
    }

    // --- coins, rates and addresses ---

    private Object coins(String host) {
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (Coin c : COINS.values()) {
            m.put(c.symbol, Json.obj("name", c.name, "symbol", c.symbol, "image", base + "/img/" + c.symbol + ".png", "status", c.status));
        }
        return m;
    }

    private void image(HttpExchange ex, String[] seg) throws IOException {
        Coin c = COINS.get(arg(seg, 1).replaceFirst("\\.png$", "").toUpperCase());
        if (c == null) {
            send(ex, 404, "text/plain; charset=utf-8", "No such image");
            return;
        }
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) img.setRGB(x, y, c.rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** The pair's two coins, or null for an unknown pair (or a coin paired with itself). */
    private static Coin[] pair(String pair) {
        String[] s = pair.toUpperCase().split("_");
        if (s.length != 2 || !COINS.containsKey(s[0]) || !COINS.containsKey(s[1]) || s[0].equals(s[1])) return null;
        return new Coin[]{COINS.get(s[0]), COINS.get(s[1])};
    }

    /** The pair's coins if both can be traded, else a Refusal. */
    private static Coin[] tradable(String pair) {
        Coin[] p = pair(pair == null ? "" : pair);
        if (p == null) throw new Refusal("Unknown pair: " + pair);
        if (!open(p)) throw new Refusal(UNAVAILABLE);
        return p;
    }

    private static boolean open(Coin[] p) {
        return p[0].status.equals("available") && p[1].status.equals("available");
    }

    private static BigDecimal rate(Coin[] p) {
        return p[0].price.divide(p[1].price, 8, RoundingMode.HALF_UP);
    }

    private static String name(Coin[] p) {
        return p[0].symbol + "_" + p[1].symbol;
    }

    private Object rate(String pair) {
        Coin[] p = pair(pair);
        if (p == null) throw new Refusal("Unknown pair: " + pair);
        return Json.obj("pair", name(p), "rate", open(p) ? plain(rate(p)) : UNAVAILABLE);
    }

    private Object marketInfo(String pair) {
        Coin[] p = tradable(pair);
        return Json.obj("pair", name(p), "rate", plain(rate(p)), "limit", plain(p[0].limit), "minimum", plain(p[0].minimum),
                "minerFee", plain(p[1].minerFee));
    }

    private Object validate(String address, String symbol) {
        Coin c = COINS.get(symbol.toUpperCase());
        if (c == null) return Json.obj("isvalid", false, "error", "Unknown coin: " + symbol);
        if (c.pattern.matcher(address).matches()) return Json.obj("isvalid", true);
        return Json.obj("isvalid", false, "error", "This is not a valid " + c.name + " address.");
    }

    // --- orders and quotes ---

    private Object shift(Map<String, String> b) {
        Coin[] p = tradable(b.get("pair"));
        Order o = newOrder(p, b);
        Map<String, Object> r = Json.obj("orderId", o.orderId, "deposit", o.deposit, "depositType", p[0].symbol,
                "withdrawal", o.withdrawal, "withdrawalType", p[1].symbol);
        if (o.xrpDestTag != null) r.put("xrpDestTag", o.xrpDestTag);
        return r;
    }

    /** With a withdrawal address a fixed-amount order, without one a quote; amount (to receive) or depositAmount. */
    private Object sendAmount(Map<String, String> b) {
        Coin[] p = tradable(b.get("pair"));
        BigDecimal w, d;
        if (b.get("amount") != null) {
            w = amount(b.get("amount"));
            d = w.add(p[1].minerFee).multiply(p[1].price).divide(p[0].price, 8, RoundingMode.CEILING);
        } else {
            d = amount(b.get("depositAmount"));
            w = d.multiply(p[0].price).divide(p[1].price, 8, RoundingMode.DOWN).subtract(p[1].minerFee);
        }
        checkLimits(p[0], d);
        if (w.signum() <= 0) throw new Refusal("The amount does not cover the miner fee of " + plain(p[1].minerFee) + " " + p[1].symbol + ".");
        long expiration = System.currentTimeMillis() + QUOTE_MILLIS;
        if (b.get("withdrawal") == null) {
            return Json.obj("success", Json.obj("pair", name(p), "withdrawalAmount", plain(w), "depositAmount", plain(d),
                    "expiration", expiration, "quotedRate", plain(rate(p))));
        }
        Order o = newOrder(p, b);
        o.depositAmount = d;
        o.withdrawalAmount = w;
        o.expiration = expiration;
        Map<String, Object> s = Json.obj("orderId", o.orderId, "pair", name(p), "withdrawal", o.withdrawal,
                "withdrawalAmount", plain(w), "deposit", o.deposit, "depositAmount", plain(d), "expiration", expiration,
                "quotedRate", plain(rate(p)));
        if (o.xrpDestTag != null) s.put("xrpDestTag", o.xrpDestTag);
        return Json.obj("success", s);
    }

    private static void checkLimits(Coin c, BigDecimal d) {
        if (d.compareTo(c.limit) > 0) {
            throw new Refusal("The deposit of " + plain(d) + " " + c.symbol + " is over the limit of " + plain(c.limit) + " " + c.symbol + ".");
        }
        if (d.compareTo(c.minimum) < 0) {
            throw new Refusal("The deposit of " + plain(d) + " " + c.symbol + " is under the minimum of " + plain(c.minimum) + " " + c.symbol + ".");
        }
    }

    private Order newOrder(Coin[] p, Map<String, String> b) {
        String withdrawal = b.get("withdrawal"), ret = b.get("returnAddress");
        if (withdrawal == null || !p[1].pattern.matcher(withdrawal).matches()) {
            throw new Refusal("Invalid " + p[1].name + " withdrawal address.");
        }
        if (ret != null && !ret.isEmpty() && !p[0].pattern.matcher(ret).matches()) {
            throw new Refusal("Invalid " + p[0].name + " return address.");
        }
        Order o = new Order();
        o.orderId = UUID.randomUUID().toString();
        o.dep = p[0];
        o.rec = p[1];
        o.withdrawal = withdrawal;
        do {
            o.deposit = p[0].prefix + fresh(p[0].alphabet, p[0].length);
        } while (orders.containsKey(o.deposit));
        if (p[0].symbol.equals("XRP")) o.xrpDestTag = 1 + random.nextInt(999999999);
        orders.put(o.deposit, o);
        return o;
    }

    // --- deposits and their status ---

    private Object deposit(Map<String, String> b) {
        Order o = orders.get(b.get("address"));
        if (o == null) throw new Refusal("Unknown address: " + b.get("address"));
        if (!o.status.equals("no_deposits")) throw new Refusal("A deposit to this address has already arrived.");
        BigDecimal a = amount(b.get("amount"));
        o.incoming = a;
        try {
            checkLimits(o.dep, a);
        } catch (Refusal e) {
            o.status = "failed";
            o.error = e.getMessage();
            return Json.obj("status", "ok");
        }
        boolean quoted = o.expiration > System.currentTimeMillis() && a.compareTo(o.depositAmount) == 0;
        o.outgoing = quoted ? o.withdrawalAmount
                : a.multiply(o.dep.price).divide(o.rec.price, 8, RoundingMode.DOWN).subtract(o.rec.minerFee);
        o.status = "received";
        return Json.obj("status", "ok");
    }

    /** received is reported once, then the next poll completes the exchange. */
    private Object txStat(String address) {
        Order o = orders.get(address);
        if (o == null) return Json.obj("status", "failed", "address", address, "error", "Unknown address: " + address);
        if (o.status.equals("received") && o.receivedShown) {
            o.txid = fresh(HEX, 64);
            txids.add(o.txid);
            o.status = "complete";
        }
        Map<String, Object> r = Json.obj("status", o.status, "address", o.deposit);
        if (o.status.equals("received")) {
            o.receivedShown = true;
            r.put("incomingCoin", plain(o.incoming));
            r.put("incomingType", o.dep.symbol);
        } else if (o.status.equals("complete")) {
            r.put("withdraw", o.withdrawal);
            r.put("incomingCoin", plain(o.incoming));
            r.put("incomingType", o.dep.symbol);
            r.put("outgoingCoin", plain(o.outgoing));
            r.put("outgoingType", o.rec.symbol);
            r.put("transaction", o.txid);
        } else if (o.status.equals("failed")) {
            r.put("error", o.error);
        }
        return r;
    }

    private Object timeRemaining(String address) {
        Order o = orders.get(address);
        if (o == null) throw new Refusal("Unknown address: " + address);
        if (o.expiration == 0) throw new Refusal("This is not a fixed-amount order.");
        long left = (o.expiration - System.currentTimeMillis() + 999) / 1000;
        return left > 0 ? Json.obj("status", "pending", "seconds_remaining", left) : Json.obj("status", "expired", "seconds_remaining", 0);
    }

    private Object mail(Map<String, String> b) {
        String email = b.get("email"), txid = b.get("txid");
        String status = "failure", message;
        if (email == null || !EMAIL.matcher(email).matches()) {
            message = "Invalid e-mail address.";
        } else if (txid == null || !txids.contains(txid)) {
            message = "Unknown transaction.";
        } else {
            status = "success";
            message = "The receipt for " + txid + " was sent to " + email + ".";
        }
        return Json.obj("email", Json.obj("status", status, "message", message));
    }

    // --- sign-in ---

    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String user = q.get("user"), uri = q.get("redirect_uri");
        if (uri == null || uri.isEmpty()) {
            send(ex, 400, "text/html; charset=utf-8", "<html><body><p>Missing redirect_uri.</p></body></html>");
        } else if (user == null) {
            send(ex, 200, "text/html; charset=utf-8", "<html><body><form method=\"get\" action=\"/oauth/authorize\">"
                    + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + html(uri) + "\">"
                    + "<label>User name <input name=\"user\"></label> <button type=\"submit\">Sign in</button>"
                    + "</form></body></html>");
        } else if (!ACCOUNTS.containsKey(user)) {
            send(ex, 403, "text/html; charset=utf-8", "<html><body><p>Unknown account: " + html(user) + "</p></body></html>");
        } else {
            String token = fresh(HEX, 32);
            tokens.put(token, user);
            ex.getResponseHeaders().set("Location", uri + (uri.contains("?") ? "&" : "?") + "access_token=" + token);
            ex.sendResponseHeaders(302, -1);
        }
    }

    private Object details(String authorization) {
        String user = authorization != null && authorization.startsWith("Bearer ") ? tokens.get(authorization.substring(7).trim()) : null;
        if (user == null) return Json.obj("error", "invalid_token");
        return Json.obj("user", Json.obj("username", user, "kycStatus", ACCOUNTS.get(user)));
    }

    // --- helpers ---

    private static String arg(String[] seg, int i) {
        return i < seg.length ? seg[i] : "";
    }

    private static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(s.trim()).setScale(8, RoundingMode.HALF_UP);
            if (a.signum() > 0) return a;
        } catch (RuntimeException e) {
            // falls through to the refusal
        }
        throw new Refusal("Invalid amount: " + s);
    }

    private static String plain(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    private String fresh(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A JSON object body, or else a form-encoded one. */
    private static Map<String, String> body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        String s = new String(out.toByteArray(), "UTF-8").trim();
        return s.startsWith("{") ? Json.parseFlat(s) : form(s);
    }

    private static Map<String, String> form(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
