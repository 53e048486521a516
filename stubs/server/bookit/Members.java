/*
 * Part of the stand-in for the BookIt booking REST server (see BookItServer): member accounts and
 * their sessions (register, sign in, profile look-up and update under the x-session-id header).
 */
package bookit;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import static bookit.BookItServer.fail;

final class Members {

    /** A session is dropped after this long without a request that uses it. */
    static final long SESSION_IDLE_MILLIS = 30L * 60 * 1000;

    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$");

    static final class Member {
        String memberId, firstName = "", middleName = "", lastName = "", email, password, address1 = "",
                address2 = "", city = "", state = "", postal = "", country = "", gender = "", dob = "",
                phoneHome = "", airport = "", currency = "USD";
    }

    private static final class Session {
        final String id;
        final String memberId;
        long lastUsed;

        Session(String id, String memberId) {
            this.id = id;
            this.memberId = memberId;
            this.lastUsed = System.currentTimeMillis();
        }
    }

    private final Inventory inventory;
    private final Map<String, Member> byEmail = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextMemberId = 1001;

    Members(Inventory inventory) {
        this.inventory = inventory;
        for (Inventory.MemberSeed s : inventory.members) {
            Member m = new Member();
            m.memberId = s.memberId;
            m.firstName = s.firstName;
            m.middleName = s.middleName;
            m.lastName = s.lastName;
            m.email = s.email;
            m.password = s.password;
            m.address1 = s.address1;
            m.address2 = s.address2;
            m.city = s.city;
            m.state = s.state;
            m.postal = s.postal;
            m.country = s.country;
            m.gender = s.gender;
            m.dob = s.dob;
            m.phoneHome = s.phoneHome;
            m.airport = s.airport;
            m.currency = s.currency;
            byEmail.put(key(m.email), m);
            nextMemberId = Math.max(nextMemberId, Integer.parseInt(m.memberId) + 1);
        }
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.US);
    }

    Member byEmail(String email) {
        return email == null ? null : byEmail.get(key(email));
    }

    Member byId(String memberId) {
        for (Member m : byEmail.values()) {
            if (m.memberId.equals(memberId)) {
                return m;
            }
        }
        return null;
    }

    /** A new account; the app then asks the member to sign in. */
    Map<String, Object> register(Map<String, String> form) {
        Member m = new Member();
        m.firstName = value(form, "firstName");
        m.lastName = value(form, "lastName");
        m.email = value(form, "email");
        m.airport = value(form, "airport").toUpperCase(Locale.US);
        m.password = form.getOrDefault("password", "");
        List<String> errors = new ArrayList<>();
        checkNameAndEmail(m, errors);
        checkAirport(m, errors);
        checkPassword(m.password, errors);
        if (!errors.isEmpty()) {
            throw fail(400, "MemberValidationError", String.join("\n", errors));
        }
        if (byEmail(m.email) != null) {
            throw fail(409, "DuplicateMember", "An account already exists for " + m.email + ".");
        }
        m.memberId = String.valueOf(nextMemberId++);
        byEmail.put(key(m.email), m);
        return BookItServer.obj("memberId", m.memberId);
    }

    /** Checks the password and opens a session. Returns {sessionId, memberId}. */
    Map<String, Object> login(Map<String, String> form) {
        Member m = byEmail(form.getOrDefault("username", ""));
        if (m == null || !m.password.equals(form.getOrDefault("password", ""))) {
            throw fail(401, "InvalidUser", "The email address or password is incorrect.");
        }
        Session s = open(m.memberId);
        return BookItServer.obj("sessionId", s.id, "memberId", m.memberId);
    }

    private Session open(String memberId) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        Session s = new Session(id.toString(), memberId);
        sessions.put(s.id, s);
        return s;
    }

    /** The member of a live session, or null; a live session's idle time restarts. */
    Member memberOrNull(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        Session s = sessions.get(sessionId.trim());
        if (s == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (now - s.lastUsed > SESSION_IDLE_MILLIS) {
            sessions.remove(s.id);
            return null;
        }
        s.lastUsed = now;
        return byId(s.memberId);
    }

    /** The member of a live session; 401 otherwise. */
    Member member(String sessionId) {
        if (sessionId == null || sessionId.trim().isEmpty()) {
            throw fail(401, "SessionNotFound", "Please sign in to continue.");
        }
        Session s = sessions.get(sessionId.trim());
        if (s == null) {
            throw fail(401, "SessionNotFound", "Your session was not found. Please sign in again.");
        }
        Member m = memberOrNull(sessionId);
        if (m == null) {
            throw fail(401, "ExpiredSession", "Your session has expired. Please sign in again.");
        }
        return m;
    }

    /**
     * Replaces the profile with the form. A new password also replaces the session: the new
     * session id is returned, null when the session stays.
     */
    String update(Member m, Map<String, String> form) {
        Member u = new Member();
        u.firstName = value(form, "firstName");
        u.lastName = value(form, "lastName");
        u.middleName = value(form, "middlename");
        u.email = value(form, "email");
        u.airport = value(form, "airport").toUpperCase(Locale.US);
        u.address1 = value(form, "address1");
        u.address2 = value(form, "address2");
        u.city = value(form, "city");
        u.state = value(form, "state");
        u.postal = value(form, "postal");
        u.country = value(form, "country").toUpperCase(Locale.US);
        u.gender = value(form, "gender");
        u.dob = value(form, "dob");
        u.phoneHome = value(form, "phoneHome");
        u.currency = value(form, "currency").isEmpty() ? "USD" : value(form, "currency");
        String password = form.getOrDefault("password", "");

        List<String> errors = new ArrayList<>();
        checkNameAndEmail(u, errors);
        checkAirport(u, errors);
        if (!password.isEmpty()) {
            checkPassword(password, errors);
        }
        if (!u.country.isEmpty() && !u.country.matches("[A-Z]{2}")) {
            errors.add("Country must be a two-letter code.");
        }
        if (!u.gender.isEmpty() && !u.gender.equalsIgnoreCase("Male") && !u.gender.equalsIgnoreCase("Female")) {
            errors.add("Gender must be Male or Female.");
        }
        if (!u.dob.isEmpty()) {
            try {
                // The app always sends its date picker's day (today for a member who never gave
                // one) and itself refuses only days after today.
                if (LocalDate.parse(u.dob).isAfter(LocalDate.now())) {
                    errors.add("Date of birth cannot be in the future.");
                }
            } catch (DateTimeParseException e) {
                errors.add("Date of birth must be written yyyy-MM-dd.");
            }
        }
        if (!"USD".equals(u.currency)) {
            errors.add("Only USD is supported.");
        }
        if (!errors.isEmpty()) {
            throw fail(400, "MemberValidationError", String.join("\n", errors));
        }
        Member other = byEmail(u.email);
        if (other != null && other != m) {
            throw fail(409, "DuplicateMember", "Another account already uses " + u.email + ".");
        }

        byEmail.remove(key(m.email));
        m.firstName = u.firstName;
        m.lastName = u.lastName;
        m.middleName = u.middleName;
        m.email = u.email;
        m.airport = u.airport;
        m.address1 = u.address1;
        m.address2 = u.address2;
        m.city = u.city;
        m.state = u.state;
        m.postal = u.postal;
        m.country = u.country;
        m.gender = u.gender;
        m.dob = u.dob;
        m.phoneHome = u.phoneHome;
        m.currency = u.currency;
        byEmail.put(key(m.email), m);

        String newSession = null;
        if (!password.isEmpty() && !password.equals(m.password)) {
            m.password = password;
            sessions.values().removeIf(s -> s.memberId.equals(m.memberId));
            newSession = open(m.memberId).id;
        }
        return newSession;
    }

    static Map<String, Object> json(Member m) {
        return BookItServer.obj("firstName", m.firstName, "middleName", m.middleName, "lastName", m.lastName,
                "email", m.email, "address1", m.address1, "address2", m.address2, "city", m.city, "state", m.state,
                "postal", m.postal, "country", m.country, "gender", m.gender, "dob", m.dob, "phoneHome", m.phoneHome,
                "airport", m.airport, "currency", m.currency);
    }

    private void checkNameAndEmail(Member m, List<String> errors) {
        if (m.firstName.isEmpty()) {
            errors.add("Please enter a first name.");
        }
        if (m.lastName.isEmpty()) {
            errors.add("Please enter a last name.");
        }
        if (!EMAIL.matcher(m.email).matches()) {
            errors.add("Please enter a valid email address.");
        }
    }

    private void checkAirport(Member m, List<String> errors) {
        if (!m.airport.isEmpty() && inventory.airport(m.airport) == null) {
            errors.add("Unknown airport " + m.airport + ".");
        }
    }

    private static void checkPassword(String password, List<String> errors) {
        if (password.length() < 8 || password.length() > 20
                || !password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            errors.add("The password must be 8 to 20 characters long and contain a letter and a digit.");
        }
    }

    private static String value(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v.trim();
    }
}
