// Stand-in for the app's server (used for tests and local runs): its in-memory state, loaded from seed.txt.
package apistub;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** All state of the stand-in. Callers synchronize on the instance. */
final class Store {
    static final String SEED = "seed.txt";

    static final class Member {
        int id;
        String mobile, password, pin, name, role = "Member", email = "", gender = "", dob = "", father = "", address = "", city = "", pincode = "";
        int stateId;
        Member sponsor;
        boolean active, askOtp, cardRegistered;
        BigDecimal main = BigDecimal.ZERO, utility = BigDecimal.ZERO, earning = BigDecimal.ZERO,
                rpoint = BigDecimal.ZERO, spoint = BigDecimal.ZERO;
        LocalDate joined;
        String[] bank;                 // AccountName, AccountNo, IFSCode, Branch, Bank
        String panNo, transferOtp;
        byte[] panImage;
        int panVersion;
        Map<String, String> cardDetails;
    }

    record Operator(String type, String code, String name) {}
    record Recharge(int id, Member member, Operator operator, String number, BigDecimal amount, String status, LocalDateTime at) {}
    record Income(int id, Member member, LocalDate date, int level, BigDecimal cost, BigDecimal closing) {}
    record Bonus(int id, Member member, LocalDate date, String type, BigDecimal amount) {}
    record Club(Member member, String club, String distribution, String activation, String achiever, String income, String rank) {}
    record Complaint(int id, Member member, LocalDate date, String rechargeId, String status, String type,
                     String message, String reply, LocalDate solved) {}
    record Card(int id, Member member, String name, String number, String validity, String cvv) {}

    static final class Scratch {
        int id;
        Member member;
        BigDecimal reward;
        String type, category;
        boolean scratched;
        LocalDateTime expiry;
    }

    final Map<String, String> settings = new HashMap<>();
    final Map<Integer, String> states = new LinkedHashMap<>();
    final List<Member> members = new ArrayList<>();
    final List<Operator> operators = new ArrayList<>();
    final List<Recharge> recharges = new ArrayList<>();
    final List<Income> incomes = new ArrayList<>();
    final List<Bonus> bonuses = new ArrayList<>();
    final List<Club> clubs = new ArrayList<>();
    final List<Complaint> complaints = new ArrayList<>();
    final List<Scratch> scratches = new ArrayList<>();
    final List<Card> cards = new ArrayList<>();
    final List<String> banners = new ArrayList<>();
    final Map<String, String> pendingRegistrations = new HashMap<>();  // mobile -> OTP
    final Map<String, String> outbox = new HashMap<>();                // mobile -> last message "sent"

    Member member(String mobile) {
        for (Member m : members) if (m.mobile.equals(mobile)) return m;
        return null;
    }

    Member member(int id) {
        for (Member m : members) if (m.id == id) return m;
        return null;
    }

    Operator operator(String code) {
        for (Operator o : operators) if (o.code().equalsIgnoreCase(code)) return o;
        return null;
    }

    List<Member> directs(Member sponsor) {
        List<Member> out = new ArrayList<>();
        for (Member m : members) if (m.sponsor == sponsor) out.add(m);
        return out;
    }

    /** Members under {@code root}, by depth: index 0 = those it sponsored. */
    List<List<Member>> levels(Member root) {
        List<List<Member>> levels = new ArrayList<>();
        for (List<Member> cur = directs(root); !cur.isEmpty(); ) {
            levels.add(cur);
            List<Member> next = new ArrayList<>();
            for (Member m : cur) next.addAll(directs(m));
            cur = next;
        }
        return levels;
    }

    Member addMember(String mobile, String password, String pin, String name, Member sponsor) {
        Member m = new Member();
        m.id = members.isEmpty() ? 1 : members.get(members.size() - 1).id + 1;
        m.mobile = mobile;
        m.password = password;
        m.pin = pin;
        m.name = name;
        m.sponsor = sponsor;
        m.joined = LocalDate.now();
        members.add(m);
        return m;
    }

    Card addCard(Member m, String name, String number, String validity, String cvv) {
        Card c = new Card(cards.size() + 1, m, name, number, validity, cvv);
        cards.add(c);
        m.cardRegistered = true;
        return c;
    }

    /** Loads stubs/apistub/seed.txt (relative to the working directory). */
    static Store load(byte[] defaultImage) throws IOException {
        Path file = Path.of("stubs", "apistub", SEED);
        if (!Files.isRegularFile(file)) throw new IOException("seed not found: " + file.toAbsolutePath());
        String text = Files.readString(file, StandardCharsets.UTF_8);
        Store s = new Store();
        LocalDate today = LocalDate.now();
        int lineNo = 0;
        for (String line : text.split("\r?\n")) {
            lineNo++;
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            try {
                s.seedLine(f, today, defaultImage);
            } catch (RuntimeException e) {
                throw new IOException(SEED + " line " + lineNo + ": " + e, e);
            }
        }
        return s;
    }

    private void seedLine(String[] f, LocalDate today, byte[] defaultImage) {
        switch (f[0]) {
            case "setting" -> settings.put(f[1], f[2]);
            case "state" -> states.put(Integer.parseInt(f[1]), f[2]);
            case "member" -> {
                // member|mobile|password|pin|name|sponsor|role|active|askotp|main|utility|earning|rpoint|spoint|gender|stateId|joined|email
                Member m = addMember(f[1], f[2], f[3], f[4], f[5].isEmpty() ? null : need(f[5]));
                m.role = f[6];
                m.active = f[7].equals("yes");
                m.askOtp = f[8].equals("yes");
                m.main = new BigDecimal(f[9]);
                m.utility = new BigDecimal(f[10]);
                m.earning = new BigDecimal(f[11]);
                m.rpoint = new BigDecimal(f[12]);
                m.spoint = new BigDecimal(f[13]);
                m.gender = f[14];
                m.stateId = Integer.parseInt(f[15]);
                m.joined = today.plusDays(Integer.parseInt(f[16]));
                m.email = f[17];
            }
            case "profile" -> {
                Member m = need(f[1]);
                m.dob = f[2]; m.father = f[3]; m.address = f[4]; m.city = f[5]; m.pincode = f[6];
            }
            case "bank" -> need(f[1]).bank = new String[] {f[2], f[3], f[4], f[5], f[6]};
            case "pan" -> {
                Member m = need(f[1]);
                m.panNo = f[2];
                m.panImage = defaultImage;
            }
            case "operator" -> operators.add(new Operator(f[1], f[2], f[3]));
            case "recharge" -> recharges.add(new Recharge(recharges.size() + 1, need(f[1]), operator(f[3]), f[4],
                    new BigDecimal(f[5]), f[6], today.plusDays(Integer.parseInt(f[2])).atTime(10, 30)));
            case "income" -> incomes.add(new Income(incomes.size() + 1, need(f[1]), today.plusDays(Integer.parseInt(f[2])),
                    Integer.parseInt(f[3]), new BigDecimal(f[4]), new BigDecimal(f[5])));
            case "bonus" -> bonuses.add(new Bonus(bonuses.size() + 1, need(f[1]), today.plusDays(Integer.parseInt(f[2])),
                    f[3], new BigDecimal(f[4])));
            case "club" -> clubs.add(new Club(need(f[1]), f[2], f[3], f[4], f[5], f[6], f[7]));
            case "complaint" -> complaints.add(new Complaint(complaints.size() + 1, need(f[1]), today.plusDays(Integer.parseInt(f[2])),
                    f[3], f[4], f[5], f[6], f[7], f[8].isEmpty() ? null : today.plusDays(Integer.parseInt(f[8]))));
            case "scratch" -> {
                Scratch c = new Scratch();
                c.id = scratches.size() + 1;
                c.member = need(f[1]);
                c.reward = new BigDecimal(f[2]);
                c.type = f[3];
                c.category = f[4];
                c.scratched = f[5].equals("yes");
                c.expiry = today.plusDays(Integer.parseInt(f[6])).atTime(23, 59, 59);
                scratches.add(c);
            }
            case "banner" -> banners.add(f[1]);
            case "card" -> addCard(need(f[1]), f[2], f[3], f[4], f[5]);
            default -> throw new IllegalArgumentException("unknown record " + f[0]);
        }
    }

    private Member need(String mobile) {
        Member m = member(mobile);
        if (m == null) throw new IllegalArgumentException("unknown member " + mobile);
        return m;
    }
}
