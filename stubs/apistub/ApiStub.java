// Stand-in for the app's server (used for tests and local runs): answers the app's .aspx calls from in-memory state.
package apistub;

import apistub.Store.Card;
import apistub.Store.Member;
import apistub.Store.Operator;
import apistub.Store.Recharge;
import apistub.Store.Scratch;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import javax.imageio.ImageIO;

/**
 * The API stand-in: {@code start(0)} binds a free port on 127.0.0.1; {@link #baseUrl()} is what the app's
 * base URL setting should point at. Every answer is computed from the {@link Store} loaded from seed.txt.
 */
public final class ApiStub {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter DAY_IN = DateTimeFormatter.ofPattern("d-M-yyyy");
    private static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH);
    private static final BigDecimal UPGRADE_FEE = new BigDecimal("599");

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final Random random = new Random();
    /** The address (path and query) of every request received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private ApiStub(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "apistub");
            t.setDaemon(true);
            return t;
        });
    }

    /** Loads the seed and listens on 127.0.0.1:{@code port} (0 = any free port). */
    public static ApiStub start(int port) throws IOException {
        Store store = Store.load(square("pan"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ApiStub stub = new ApiStub(server, store);
        server.createContext("/", stub::handle);
        server.setExecutor(stub.pool);
        server.start();
        return stub;
    }

    /** E.g. {@code http://127.0.0.1:PORT/}; endpoint names are appended to it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last text "sent" to a mobile (OTPs, new passwords), or null; the same text goes to System.out. */
    public String lastSent(String mobile) {
        synchronized (store) {
            return store.outbox.get(mobile);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in listening at " + stub.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestURI().toString());
        try {
            String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", square(path.substring(5)));
                return;
            }
            if (path.startsWith("/pan/")) {
                byte[] image;
                synchronized (store) {
                    Member m = store.member(parseInt(path.substring(5).replaceAll("\\..*", "")));
                    image = m == null ? null : m.panImage;
                }
                if (image == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, image.length > 0 && image[0] == (byte) 0x89 ? "image/png" : "image/jpeg", image);
                return;
            }
            Map<String, String> p = params(ex);
            Reply reply;
            synchronized (store) {
                reply = dispatch(path.substring(path.lastIndexOf('/') + 1), p);
            }
            if (reply == null) send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "text/xml; charset=utf-8", reply.xml().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** What every /img/ name serves: a small opaque PNG square whose colour comes from the name. */
    private static byte[] square(String name) throws IOException {
        int side = 48;
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[side * side];
        Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f));
        image.setRGB(0, 0, side, side, pixels, 0, side);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** GET query and url-encoded POST body; names case-insensitive; raw (un-encoded) values tolerated. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        parseForm(ex.getRequestURI().getRawQuery(), p);
        if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---- replies ----

    /** {@code <root><data>status, message, extras</data> rows...</root>}. */
    static final class Reply {
        private final StringBuilder data = new StringBuilder();
        private final StringBuilder rows = new StringBuilder();

        Reply(String status, String message) {
            put("status", status).put("message", message);
        }

        Reply put(String tag, Object value) {
            element(data, tag, value);
            return this;
        }

        /** A list row: {@code <tag><k1>v1</k1>...</tag>}. */
        Reply row(String tag, Object... pairs) {
            rows.append('<').append(tag).append('>');
            for (int i = 0; i < pairs.length; i += 2) element(rows, (String) pairs[i], pairs[i + 1]);
            rows.append("</").append(tag).append('>');
            return this;
        }

        String xml() {
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><data>" + data + "</data>" + rows + "</root>";
        }

        private static void element(StringBuilder sb, String tag, Object value) {
            String text = value == null ? "" : value instanceof BigDecimal b ? money(b) : String.valueOf(value);
            sb.append('<').append(tag).append('>').append(escape(text)).append("</").append(tag).append('>');
        }
    }

    static Reply ok(String message) {
        return new Reply("Success", message);
    }

    static Reply fail(String message) {
        return new Reply("Failure", message);
    }

    /** Thrown by checks; answered as a Failure with its message. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) {
            super(message, null, false, false);
        }
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&apos;");
                default -> {
                    if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r') sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // ---- dispatch ----

    private Reply dispatch(String name, Map<String, String> p) {
        try {
            Reply open = switch (name) {
                case "getstate.aspx" -> states();
                case "getcustname.aspx" -> sponsorName(p);
                case "mlmregister.aspx" -> register(p);
                case "checkmobile.aspx" -> checkMobile(p);
                case "getoperator.aspx" -> operators(p);
                case "forgotpassword.aspx" -> forgotPassword(p);
                default -> null;
            };
            if (open != null) return open;
            BiFunction<Member, Map<String, String>, Reply> handler = switch (name) {
                case "login.aspx" -> this::login;
                case "getprofile.aspx" -> (m, q) -> ok("Profile").put("Mobile", m.mobile);
                case "getmemberprofile.aspx" -> this::memberProfile;
                case "getmemberbankdetails.aspx" -> this::bankDetails;
                case "memberbankdetails.aspx" -> this::saveBankDetails;
                case "addpancard.aspx" -> this::addPan;
                case "getpancard.aspx" -> this::getPan;
                case "transferwallet.aspx" -> this::transferWallet;
                case "addotp.aspx" -> this::addOtp;
                case "transaferwalletutility.aspx" -> this::transferUtility;
                case "pointtransfer.aspx" -> this::pointTransfer;
                case "credittransfer.aspx" -> this::creditTransfer;
                case "upgrademlm.aspx" -> this::upgrade;
                case "billinfodirect.aspx" -> this::billInfo;
                case "mobrecharge.aspx" -> this::recharge;
                case "getlevel.aspx" -> this::level;
                case "getlevelusers.aspx" -> this::levelUsers;
                case "getdirect.aspx" -> this::directs;
                case "getlevelincome.aspx" -> this::levelIncome;
                case "levelincome.aspx" -> this::incomeLedger;
                case "superbonus.aspx" -> this::superBonus;
                case "getclubincome.aspx" -> this::clubIncome;
                case "getcomplain.aspx" -> this::complaints;
                case "scratchcardbanner.aspx" -> this::banners;
                case "getscratchcard.aspx" -> this::scratchCards;
                case "scratchcard.aspx" -> this::scratch;
                case "cardregister.aspx" -> this::cardRegister;
                case "getcard.aspx" -> this::getCards;
                case "addcard.aspx" -> this::addCard;
                case "changepassword.aspx" -> this::changePassword;
                case "changepin.aspx" -> this::changePin;
                default -> null;
            };
            if (handler == null) return null;
            Member m = store.member(p.getOrDefault("UserName", ""));
            if (m == null || !m.password.equals(p.getOrDefault("Password", ""))) {
                return fail(m != null && name.equals("changepassword.aspx") ? "Current password is wrong" : "Invalid user name or password");
            }
            return handler.apply(m, p);
        } catch (Refusal r) {
            return fail(r.getMessage());
        }
    }

    // ---- session and registration ----

    private Reply login(Member m, Map<String, String> p) {
        String otp = m.askOtp ? newOtp() : "";
        if (m.askOtp) sendTo(m.mobile, "Your login OTP is " + otp);
        BigDecimal totalEarn = BigDecimal.ZERO;
        for (Store.Income i : store.incomes) if (i.member() == m) totalEarn = totalEarn.add(i.cost());
        for (Store.Bonus b : store.bonuses) if (b.member() == m) totalEarn = totalEarn.add(b.amount());
        String startup = store.settings.getOrDefault("startupimage", "");
        return ok(m.askOtp ? "OTP sent to your registered mobile number" : "Login successful")
                .put("askotp", m.askOtp ? "yes" : "no").put("otp", otp)
                .put("balance", m.main).put("balance2", m.utility).put("mobile", m.mobile)
                .put("usertype", m.role).put("memberstatus", yesNo(m.active))
                .put("email", m.email).put("name", m.name).put("earning", m.earning).put("totalearn", totalEarn)
                .put("f", rechargeCount(m, "Failure")).put("s", rechargeCount(m, "Success"))
                .put("p", rechargeCount(m, "Pending")).put("r", rechargeCount(m, "Refund"))
                .put("color", store.settings.get("color")).put("news", store.settings.get("news"))
                .put("rpoint", m.rpoint).put("spoint", m.spoint)
                .put("AePSService", store.settings.get("AePSService")).put("RegisterCard", m.cardRegistered ? "Yes" : "No")
                .put("dmtstatus", store.settings.get("dmtstatus")).put("dmtplan", store.settings.get("dmtplan"))
                .put("DMT", store.settings.get("DMT")).put("KycStatus", m.panNo == null ? "No" : "Yes")
                .put("startupimagestatus", store.settings.getOrDefault("startupimagestatus", "no"))
                .put("startupimage", startup.isEmpty() ? "" : image(startup));
    }

    private long rechargeCount(Member m, String status) {
        return store.recharges.stream().filter(r -> r.member() == m && r.status().equalsIgnoreCase(status)).count();
    }

    private Reply forgotPassword(Map<String, String> p) {
        Member m = store.member(p.getOrDefault("UserName", ""));
        if (m == null) return fail("Invalid user name");
        m.password = String.valueOf(100000 + random.nextInt(900000));
        sendTo(m.mobile, "Your new password is " + m.password);
        return ok("A new password has been sent by SMS to your registered mobile number ******" + m.mobile.substring(6));
    }

    private Reply changePassword(Member m, Map<String, String> p) {
        String next = p.getOrDefault("NewPassword", "");
        if (next.isEmpty()) return fail("Enter the new password");
        m.password = next;
        return ok("Password changed successfully");
    }

    private Reply changePin(Member m, Map<String, String> p) {
        if (!m.pin.equals(p.getOrDefault("OldPin", ""))) return fail("Invalid old PIN");
        String next = p.getOrDefault("NewPin", "");
        if (next.isEmpty()) return fail("Enter the new PIN");
        m.pin = next;
        return ok("PIN changed successfully");
    }

    private Reply states() {
        Reply r = ok("States");
        store.states.forEach((id, name) -> r.row("Recharge", "name", name, "id", id));
        return r;
    }

    private Reply sponsorName(Map<String, String> p) {
        Member m = store.member(p.getOrDefault("UserName", ""));
        return m == null ? fail("Invalid Sponsor Mobile Number").put("name", "") : ok("Sponsor found").put("name", m.name);
    }

    private Reply register(Map<String, String> p) {
        String mobile = p.getOrDefault("Mobile", "");
        Member sponsor = store.member(p.getOrDefault("Sponsor", ""));
        if (sponsor == null) return fail("Invalid Sponsor Mobile Number");
        if (!mobile.matches("\\d{10}")) return fail("Enter a valid 10 digit mobile number");
        if (store.member(mobile) != null) return fail("Mobile number already registered");
        if (!store.states.containsKey(parseInt(p.getOrDefault("StateId", "")))) return fail("Select a valid state");
        String otp = p.getOrDefault("OTP", "");
        if (otp.isEmpty()) {
            String fresh = newOtp();
            store.pendingRegistrations.put(mobile, fresh);
            sendTo(mobile, "Your registration OTP is " + fresh);
            return ok("OTP sent to " + mobile);
        }
        if (!otp.equals(store.pendingRegistrations.get(mobile))) return fail("Invalid OTP");
        store.pendingRegistrations.remove(mobile);
        String password = String.valueOf(100000 + random.nextInt(900000));
        String pin = String.valueOf(1000 + random.nextInt(9000));
        Member m = store.addMember(mobile, password, pin, p.getOrDefault("Name", "").trim(), sponsor);
        m.email = p.getOrDefault("Email", "").trim();
        m.gender = p.getOrDefault("Gender", "");
        m.stateId = parseInt(p.get("StateId"));
        sendTo(mobile, "Welcome " + m.name + ". User name " + mobile + ", password " + password + ", PIN " + pin);
        return ok("Registration successful. Your login details have been sent to " + mobile);
    }

    private Reply checkMobile(Map<String, String> p) {
        Member m = store.member(p.getOrDefault("MobileNo", ""));
        return m == null ? fail("No member with this mobile number").put("id", "").put("name", "")
                : ok("Member found").put("id", m.id).put("name", m.name);
    }

    // ---- profile, bank, PAN ----

    private Reply memberProfile(Member m, Map<String, String> p) {
        boolean update = p.getOrDefault("update", "").equalsIgnoreCase("true");
        if (update) {
            int state = p.containsKey("state") ? parseInt(p.get("state")) : m.stateId;
            if (state != 0 && !store.states.containsKey(state)) return fail("Select a valid state");
            m.name = p.getOrDefault("firstName", m.name);
            m.dob = p.getOrDefault("dob", m.dob);
            m.email = p.getOrDefault("email", m.email);
            m.father = p.getOrDefault("fatherName", m.father);
            m.address = p.getOrDefault("address", m.address);
            m.pincode = p.getOrDefault("pincode", m.pincode);
            m.city = p.getOrDefault("city", m.city);
            m.gender = p.getOrDefault("gender", m.gender);
            m.stateId = state;
        }
        return ok(update ? "Profile updated successfully" : "Profile")
                .put("City", m.city).put("StateId", m.stateId == 0 ? "" : m.stateId)
                .put("StateName", store.states.getOrDefault(m.stateId, "")).put("PostalCode", m.pincode)
                .put("Address", m.address).put("DOB", m.dob).put("CustName", m.name).put("Fathername", m.father)
                .put("Gender", m.gender).put("Email", m.email).put("Mobile", m.mobile);
    }

    private Reply bankDetails(Member m, Map<String, String> p) {
        String[] b = m.bank == null ? new String[] {"", "", "", "", ""} : m.bank;
        return (m.bank == null ? fail("Bank details not added") : ok("Bank details"))
                .put("AccountName", b[0]).put("AccountNo", b[1]).put("IFSCode", b[2]).put("Branch", b[3]).put("Bank", b[4]);
    }

    private Reply saveBankDetails(Member m, Map<String, String> p) {
        String[] b = new String[5];
        String[] names = {"AccountName", "AccountNo", "IFSCode", "Branch", "BankName"};
        for (int i = 0; i < 5; i++) {
            b[i] = p.getOrDefault(names[i], "").trim();
            if (b[i].isEmpty()) return fail("Enter " + names[i]);
        }
        m.bank = b;
        return ok("Bank details saved successfully");
    }

    private Reply addPan(Member m, Map<String, String> p) {
        String pan = p.getOrDefault("PanNo", "").trim();
        if (pan.isEmpty()) return fail("Enter PAN number");
        byte[] image;
        try {
            // '+' may arrive un-encoded and so decoded to a space; line breaks are allowed
            image = Base64.getMimeDecoder().decode(p.getOrDefault("Image", "").replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            return fail("Invalid image");
        }
        if (image.length == 0) return fail("Select the PAN card image");
        m.panNo = pan;
        m.panImage = image;
        m.panVersion++;
        return ok("PAN card submitted successfully");
    }

    private Reply getPan(Member m, Map<String, String> p) {
        if (m.panNo == null) return fail("PAN card not submitted").put("PanCard", "").put("PanCardimage", "");
        return ok("PAN card").put("PanCard", m.panNo).put("PanCardimage", baseUrl() + "pan/" + m.id + ".jpg?v=" + m.panVersion);
    }

    // ---- wallets and points ----

    private Reply transferWallet(Member m, Map<String, String> p) {
        String type = p.getOrDefault("Type", "");
        String pin = p.getOrDefault("PIN", "");
        BigDecimal amount = amount(p.get("Amount"));
        Reply r;
        if (type.equalsIgnoreCase("Main")) {
            if (!pin.isEmpty() && !pin.equals(m.pin)) throw new Refusal("Invalid PIN");
            requireFunds(m.earning, amount, "earning");
            m.earning = m.earning.subtract(amount);
            m.main = m.main.add(amount);
            r = ok("₹" + money(amount) + " moved from earning to main wallet");
        } else if (type.equalsIgnoreCase("bank")) {
            if (m.bank == null) throw new Refusal("Add your bank details first");
            if (m.transferOtp == null || !m.transferOtp.equals(pin)) throw new Refusal("Invalid OTP");
            requireFunds(m.earning, amount, "earning");
            m.transferOtp = null;
            m.earning = m.earning.subtract(amount);
            String account = m.bank[1];
            r = ok("₹" + money(amount) + " transferred to " + m.bank[4] + " account ending "
                    + account.substring(Math.max(0, account.length() - 4)));
        } else {
            throw new Refusal("Invalid transfer type");
        }
        return r.put("balance", m.main).put("earning", m.earning);
    }

    private Reply addOtp(Member m, Map<String, String> p) {
        m.transferOtp = newOtp();
        sendTo(m.mobile, "Your bank transfer OTP is " + m.transferOtp);
        return ok("OTP sent to your registered mobile number");
    }

    private Reply transferUtility(Member m, Map<String, String> p) {
        String type = p.getOrDefault("Type", "");
        BigDecimal amount = amount(p.get("Amount"));
        if (type.equalsIgnoreCase("MtoU")) {
            requireFunds(m.main, amount, "main");
            m.main = m.main.subtract(amount);
            m.utility = m.utility.add(amount);
        } else if (type.equalsIgnoreCase("UtoM")) {
            requireFunds(m.utility, amount, "utility");
            m.utility = m.utility.subtract(amount);
            m.main = m.main.add(amount);
        } else {
            return fail("Select a service");
        }
        return ok("₹" + money(amount) + " transferred").put("balance", m.main).put("balance2", m.utility);
    }

    private Reply pointTransfer(Member m, Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        if (!type.equalsIgnoreCase("RPT") && !type.equalsIgnoreCase("UPT")) return fail("Invalid point type");
        Member to = recipient(m, p.getOrDefault("CreditUser", ""));
        BigDecimal points = amount(p.get("Point"));
        boolean recharge = type.equalsIgnoreCase("RPT");
        requireFunds(recharge ? m.rpoint : m.spoint, points, recharge ? "recharge point" : "utility point");
        if (recharge) {
            m.rpoint = m.rpoint.subtract(points);
            to.rpoint = to.rpoint.add(points);
        } else {
            m.spoint = m.spoint.subtract(points);
            to.spoint = to.spoint.add(points);
        }
        return ok(points.stripTrailingZeros().toPlainString() + " points transferred to " + to.name)
                .put("rpoint", m.rpoint).put("spoint", m.spoint);
    }

    private Reply creditTransfer(Member m, Map<String, String> p) {
        Member to = recipient(m, p.getOrDefault("CreditUser", ""));
        BigDecimal amount = amount(p.get("Amount"));
        requireFunds(m.main, amount, "main");
        m.main = m.main.subtract(amount);
        to.main = to.main.add(amount);
        return ok("₹" + money(amount) + " paid to " + to.name).put("balance", m.main);
    }

    private Reply upgrade(Member m, Map<String, String> p) {
        if (m.active) return fail("You are already an active member").put("memberstatus", "yes");
        if (m.main.compareTo(UPGRADE_FEE) < 0) {
            return fail("Insufficient balance: activation costs ₹" + money(UPGRADE_FEE)).put("memberstatus", "no");
        }
        m.main = m.main.subtract(UPGRADE_FEE);
        m.active = true;
        return ok("Your membership is now active").put("memberstatus", "yes");
    }

    private Member recipient(Member m, String mobile) {
        Member to = store.member(mobile.trim());
        if (to == null) throw new Refusal("No member with mobile " + mobile);
        if (to == m) throw new Refusal("You cannot transfer to yourself");
        return to;
    }

    private static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(s == null ? "" : s.trim());
            if (a.signum() > 0) return a;
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal("Enter a valid amount");
    }

    private static void requireFunds(BigDecimal available, BigDecimal amount, String wallet) {
        if (amount.compareTo(available) > 0) throw new Refusal("Insufficient " + wallet + " balance");
    }

    // ---- recharge ----

    private Reply operators(Map<String, String> p) {
        String type = p.getOrDefault("rechargetype", "").trim();
        Reply r = ok("Operators");
        for (Operator o : store.operators) {
            if (type.isEmpty() || o.type().equalsIgnoreCase(type)) {
                r.row("Recharge", "Logo", image(o.code().toLowerCase(Locale.ROOT)), "Name", o.name(), "OperatorCode", o.code());
            }
        }
        return r;
    }

    private Reply billInfo(Member m, Map<String, String> p) {
        Operator o = store.operator(p.getOrDefault("operatorcode", ""));
        String number = p.getOrDefault("number", "").trim();
        if (o == null) return fail("Invalid operator");
        if (number.isEmpty()) return fail("Enter the number");
        Recharge last = null;
        for (Recharge r : store.recharges) if (r.operator() == o && r.number().equalsIgnoreCase(number)) last = r;
        String lastText = last == null ? "None" : "₹" + money(last.amount()) + " on " + DAY.format(last.at()) + " (" + last.status() + ")";
        String json = "{\"data\":[" + jsonRow("Operator", o.name()) + "," + jsonRow("Number", number) + ","
                + jsonRow("Last recharge", lastText) + "]}";
        return ok(json);
    }

    private static String jsonRow(String label, String value) {
        return "{\"label\":\"" + jsonEscape(label) + "\",\"value\":\"" + jsonEscape(value) + "\"}";
    }

    private static String jsonEscape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    private Reply recharge(Member m, Map<String, String> p) {
        Operator o = store.operator(p.getOrDefault("operatorcode", ""));
        String number = p.getOrDefault("number", "").trim();
        if (o == null) return fail("Invalid operator").put("rechargestatus", "Failure");
        if (number.isEmpty()) return fail("Enter the number").put("rechargestatus", "Failure");
        BigDecimal amount = amount(p.get("amount"));
        boolean funded = amount.compareTo(m.main) <= 0;
        String status = funded ? "Success" : "Failure";
        if (funded) m.main = m.main.subtract(amount);
        Recharge r = new Recharge(store.recharges.size() + 1, m, o, number, amount, status, LocalDateTime.now());
        store.recharges.add(r);
        Reply reply = funded ? ok(o.name() + " recharge of ₹" + money(amount) + " for " + number + " successful. Txn id " + r.id())
                : fail("Insufficient main balance. Txn id " + r.id());
        return reply.put("rechargestatus", status).put("balance", m.main);
    }

    // ---- MLM reports ----

    private Reply level(Member m, Map<String, String> p) {
        Reply r = ok("Level report");
        int total = 0, active = 0, depth = 0;
        for (List<Member> level : store.levels(m)) {
            int on = (int) level.stream().filter(x -> x.active).count();
            StringBuilder ids = new StringBuilder();
            for (Member x : level) ids.append(ids.length() == 0 ? "" : ",").append(x.id);
            r.row("Recharge", "Level", ++depth, "Levelcount", level.size(), "Users", ids, "Active", on, "Deactive", level.size() - on);
            total += level.size();
            active += on;
        }
        return r.put("TotalTeam", total).put("GreenTotal", active).put("RedTotal", total - active)
                .put("statename", store.states.getOrDefault(m.stateId, "").toLowerCase(Locale.ROOT))
                .put("ParentId", m.sponsor == null ? "" : m.sponsor.id).put("ParentName", m.sponsor == null ? "" : m.sponsor.name)
                .put("MemberStatus", yesNo(m.active));
    }

    private Reply levelUsers(Member m, Map<String, String> p) {
        Set<Member> downline = new HashSet<>();
        store.levels(m).forEach(downline::addAll);
        Reply r = ok("Level users");
        for (String id : p.getOrDefault("userid", "").split("[,\\s]+")) {
            Member x = store.member(parseInt(id));
            if (x != null && downline.remove(x)) memberRow(r, x);
        }
        return r;
    }

    private Reply directs(Member m, Map<String, String> p) {
        Reply r = ok("Direct members");
        store.directs(m).forEach(x -> memberRow(r, x));
        return r;
    }

    private static void memberRow(Reply r, Member x) {
        r.row("Recharge", "Id", x.id, "Name", x.name, "Username", x.mobile, "Adddate", DAY.format(x.joined),
                "Status", yesNo(x.active), "Mobile", x.mobile, "Gender", x.gender);
    }

    /** Per level of the team: size, the caller's direct count, and that level's ledger income today / in total. */
    private Reply levelIncome(Member m, Map<String, String> p) {
        List<List<Member>> levels = store.levels(m);
        int maxLevel = levels.size();
        for (Store.Income i : store.incomes) if (i.member() == m) maxLevel = Math.max(maxLevel, i.level());
        int direct = levels.isEmpty() ? 0 : levels.get(0).size();
        Reply r = ok("Level income");
        for (int level = 1; level <= maxLevel; level++) {
            BigDecimal daily = BigDecimal.ZERO, total = BigDecimal.ZERO;
            for (Store.Income i : store.incomes) {
                if (i.member() != m || i.level() != level) continue;
                total = total.add(i.cost());
                if (i.date().equals(LocalDate.now())) daily = daily.add(i.cost());
            }
            r.row("Recharge", "level", level, "direct", direct, "daily", daily,
                    "teamSize", level <= levels.size() ? levels.get(level - 1).size() : 0, "totalDailyIncome", total);
        }
        return r;
    }

    private Reply incomeLedger(Member m, Map<String, String> p) {
        LocalDate from = date(p.get("from")), to = date(p.get("to"));
        Reply r = ok("Income report");
        for (Store.Income i : store.incomes) {
            if (i.member() == m && inRange(i.date(), from, to)) {
                r.row("Recharge", "Id", i.id(), "Cost", i.cost(), "ClosingBal", i.closing(), "Date", DAY.format(i.date()));
            }
        }
        return r;
    }

    private Reply superBonus(Member m, Map<String, String> p) {
        Reply r = ok("Super bonus");
        for (Store.Bonus b : store.bonuses) {
            if (b.member() == m) r.row("Recharge", "Id", b.id(), "Type", b.type(), "Amount", b.amount(), "AddDate", DAY.format(b.date()));
        }
        return r;
    }

    private Reply clubIncome(Member m, Map<String, String> p) {
        Reply r = ok("Club income");
        for (Store.Club c : store.clubs) {
            if (c.member() == m) r.row("Recharge", "Club", c.club(), "Distribution", c.distribution(), "Activation", c.activation(),
                    "Achiever", c.achiever(), "Income", c.income(), "Rank", c.rank());
        }
        return r;
    }

    private Reply complaints(Member m, Map<String, String> p) {
        LocalDate from = date(p.get("from")), to = date(p.get("to"));
        String type = p.getOrDefault("ComplainType", "All").trim();
        Reply r = ok("Complaints");
        for (Store.Complaint c : store.complaints) {
            if (c.member() != m || !inRange(c.date(), from, to)) continue;
            if (!type.isEmpty() && !type.equalsIgnoreCase("All") && !type.equalsIgnoreCase(c.type())) continue;
            r.row("Recharge", "Id", c.id(), "RechargeId", c.rechargeId(), "ComplainStatus", c.status(), "ComplainMsg", c.message(),
                    "ComplainReply", c.reply(), "ComplainDate", DAY.format(c.date()),
                    "SolveDate", c.solved() == null ? "" : DAY.format(c.solved()), "ComplainType", c.type());
        }
        return r;
    }

    /** dd-MM-yyyy (single digits tolerated); empty = no bound. */
    private static LocalDate date(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            return LocalDate.parse(s.trim(), DAY_IN);
        } catch (DateTimeParseException e) {
            throw new Refusal("Invalid date " + s + " (use dd-MM-yyyy)");
        }
    }

    private static boolean inRange(LocalDate d, LocalDate from, LocalDate to) {
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    // ---- rewards and cards ----

    private Reply banners(Member m, Map<String, String> p) {
        Reply r = ok("Banners");
        for (String b : store.banners) r.row("slider", "sliderimage", image(b));
        return r;
    }

    private Reply scratchCards(Member m, Map<String, String> p) {
        String kind = rewardKind(p.getOrDefault("Type", ""));
        Reply r = rewardTotals(m, ok("Scratch cards"));
        for (Scratch c : store.scratches) {
            if (c.member == m && (kind.isEmpty() || kind.equals(rewardKind(c.type)))) {
                r.row("Recharge", "Id", c.id, "Reward", c.reward.stripTrailingZeros().toPlainString(),
                        "Scratched", c.scratched ? "True" : "False", "Type", c.type, "Category", c.category,
                        "Expiry", EXPIRY.format(c.expiry));
            }
        }
        return r;
    }

    private Reply scratch(Member m, Map<String, String> p) {
        Scratch card = null;
        for (Scratch c : store.scratches) if (c.id == parseInt(p.getOrDefault("Id", "")) && c.member == m) card = c;
        if (card == null) return rewardTotals(m, fail("Invalid scratch card"));
        if (card.scratched) return rewardTotals(m, fail("This card is already scratched"));
        if (card.expiry.isBefore(LocalDateTime.now())) return rewardTotals(m, fail("This card has expired"));
        card.scratched = true;
        switch (rewardKind(card.type)) {
            case "rpoint" -> m.rpoint = m.rpoint.add(card.reward);
            case "spoint" -> m.spoint = m.spoint.add(card.reward);
            default -> m.earning = m.earning.add(card.reward);
        }
        return rewardTotals(m, ok("You won " + card.reward.stripTrailingZeros().toPlainString() + " " + card.type));
    }

    /** TotalReward and per-kind sums over the member's scratched cards. */
    private Reply rewardTotals(Member m, Reply r) {
        BigDecimal total = BigDecimal.ZERO;
        Map<String, BigDecimal> byKind = new LinkedHashMap<>(Map.of("cashback", BigDecimal.ZERO, "rpoint", BigDecimal.ZERO,
                "spoint", BigDecimal.ZERO));
        for (Scratch c : store.scratches) {
            if (c.member != m || !c.scratched) continue;
            total = total.add(c.reward);
            byKind.merge(rewardKind(c.type), c.reward, BigDecimal::add);
        }
        return r.put("TotalReward", total).put("Cashback", byKind.get("cashback"))
                .put("Rpoint", byKind.get("rpoint")).put("Upoint", byKind.get("spoint"));
    }

    /** cashback / rpoint / spoint from a reward type or radio label ("Cashback", "Recharge Point", "Utility Point"). */
    private static String rewardKind(String type) {
        String t = type.toLowerCase(Locale.ROOT);
        if (t.contains("cash")) return "cashback";
        if (t.contains("recharge")) return "rpoint";
        if (t.contains("utility")) return "spoint";
        return t.trim();
    }

    private Reply cardRegister(Member m, Map<String, String> p) {
        if (m.cardRegistered) return fail("Your prepaid card is already registered");
        if (p.getOrDefault("mobile", "").length() != 10) return fail("Enter a valid 10 digit mobile number");
        if (!p.getOrDefault("pincode", "").matches("\\d{6}")) return fail("Enter a valid 6 digit pincode");
        if (p.getOrDefault("pancardnumber", "").length() != 10) return fail("Enter a valid PAN number");
        if (parseInt(p.getOrDefault("amount", "")) < 100) return fail("Minimum amount is ₹100");
        m.cardDetails = new LinkedHashMap<>(p);
        m.cardDetails.remove("Password");
        String name = p.getOrDefault("cardName", "").trim();
        if (name.isEmpty()) name = (p.getOrDefault("firstName", "") + " " + p.getOrDefault("lastName", "")).trim();
        issueCard(m, name);
        return ok("Prepaid card registered successfully");
    }

    private Reply getCards(Member m, Map<String, String> p) {
        Reply r = ok("Cards");
        for (Card c : store.cards) {
            if (c.member() == m) r.row("Recharge", "Id", c.id(), "Name", c.name(), "Number", c.number(),
                    "Validity", c.validity(), "CVV", c.cvv());
        }
        return r;
    }

    private Reply addCard(Member m, Map<String, String> p) {
        if (p.getOrDefault("mobile", "").length() != 10) return fail("Enter a valid 10 digit mobile number");
        String name = m.cardDetails == null ? m.name : m.cardDetails.getOrDefault("cardName", m.name);
        Card c = issueCard(m, name);
        return ok("Card ending " + c.number().substring(12) + " added");
    }

    private Card issueCard(Member m, String name) {
        StringBuilder number = new StringBuilder("4");
        while (number.length() < 16) number.append(random.nextInt(10));
        String validity = LocalDate.now().plusYears(5).format(DateTimeFormatter.ofPattern("MM/yy"));
        return store.addCard(m, name.toUpperCase(Locale.ROOT), number.toString(), validity, String.valueOf(100 + random.nextInt(900)));
    }

    // ---- helpers ----

    private String image(String name) {
        return baseUrl() + "img/" + name + ".png";
    }

    private String newOtp() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private void sendTo(String mobile, String text) {
        store.outbox.put(mobile, text);
        System.out.println("[api stand-in] SMS to " + mobile + ": " + text);
    }

    private static String yesNo(boolean b) {
        return b ? "yes" : "no";
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
