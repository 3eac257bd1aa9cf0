/*
 * Replacement for the site's server: the state and the endpoints of its REST API (every call that
 * dev.mirazo.library.provider.MirazoApiProvider declares), held in memory. SiteServer does the HTTPS and
 * the Echo socket and hands each request to handle(). The JSON answered is what the app's call pojos
 * (dev.mirazo.library.pojo.call) read; the status codes are the ones its callers check:
 * 401 no valid token, 403 forbidden user, 404 unknown device / not found / chat with no messages yet,
 * 400 invalid fields (with "errors"), 402 balance short of an action's cost, 409 purchase already
 * recorded, 503 maintenance. Data: packs.json (point packs), site.json (action costs, labels, support
 * account), seed.json (sample users).
 */
package stub.server;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.SiteServer.Part;
import stub.server.SiteServer.Req;
import stub.server.SiteServer.Resp;

/**
 * Routes each request in handle() in a fixed order: image paths first, then the calls that need no
 * bearer token, then those a global token may make, then the per-user calls. is() matches the
 * method and the full path and leaves the URL-decoded captures in mGroups for the branch it
 * picked. All state lives in this instance's maps and counters and ends with it, and handle() and
 * the test helpers that read or change the maps are synchronized on the instance. Every message is
 * created through post(), which numbers it from one counter shared by all rooms, reorders getChats
 * and emits to echo when that is set.
 */
public final class SiteApi {
    /** Emits App\Events\EchoChatMessage (channel, data) on the Echo socket; set by SiteServer. */
    BiConsumer<String, Map<String, Object>> echo;
    /** Counts the Echo sockets that joined a channel; set by SiteServer. */
    ToIntFunction<String> listeners;

    private static final int USERS_PAGE = 30;
    private static final int CHATS_PAGE = 30;
    private static final int MESSAGES_PAGE = 50;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");

    private final ObjectMapper mJson = new ObjectMapper();
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<Long, User> mUsers = new LinkedHashMap<>();
    private final Map<String, Token> mTokens = new HashMap<>();
    /** liker id -> (liked user id -> time of the like). */
    private final Map<Long, Map<Long, Long>> mLikes = new HashMap<>();
    private final Map<Long, Room> mRooms = new LinkedHashMap<>();
    private final Map<String, Checkout> mCheckouts = new HashMap<>();
    private final Map<String, Map<String, Object>> mOrders = new LinkedHashMap<>();
    private final List<Map<String, Object>> mLogs = new ArrayList<>();
    private final Map<String, byte[]> mImages = new HashMap<>();
    private final Map<Integer, Integer> mCosts = new HashMap<>();
    private final List<Map<String, Object>> mPacks;
    private final List<String> mPrefectures;
    private final List<String> mBloodTypes;
    private final User mSupport;
    private final String mWelcome;
    private long mNextUser = 1;
    private long mNextRoom = 1;
    private int mNextMessage = 1;
    private String[] mGroups;

    static final class User {
        long id;
        String uuid, name, birthday, work, message, image, pushId;
        int gender, blood, pref, points;
        boolean online;
        long accessedAt;
    }

    static final class Token {
        String value;
        long userId; // 0: a global token
        long expires; // epoch seconds
    }

    static final class Room {
        long id;
        boolean support;
        long touched;
        final List<Long> members = new ArrayList<>();
        final List<Msg> messages = new ArrayList<>();
    }

    static final class Msg {
        int id, type;
        long sender, sentAt;
        String text, image, latitude, longitude, address;
        final Set<Long> openedBy = new HashSet<>();
    }

    static final class Checkout {
        long userId;
        Map<String, Object> pack;
        String state = "open";
    }

    SiteApi(boolean seed) throws Exception {
        mPacks = mJson.readValue(SiteServer.resource("packs.json"), new TypeReference<List<Map<String, Object>>>() { });
        JsonNode site = mJson.readTree(SiteServer.resource("site.json"));
        site.get("costs").fields().forEachRemaining(e -> mCosts.put(Integer.parseInt(e.getKey()), e.getValue().asInt()));
        mPrefectures = mJson.convertValue(site.get("prefectures"), new TypeReference<List<String>>() { });
        mBloodTypes = mJson.convertValue(site.get("blood_types"), new TypeReference<List<String>>() { });
        JsonNode s = site.get("support");
        mWelcome = s.get("welcome").asText();
        mSupport = newUser(s);
        if (seed) {
            long now = System.currentTimeMillis();
            for (JsonNode n : mJson.readTree(SiteServer.resource("seed.json"))) {
                User u = newUser(n);
                u.accessedAt = now - 60_000L * u.id;
                openSupportRoom(u);
            }
        }
    }

    // ================================================================ helpers for in-process tests

    /** Creates a user as v1/users does (with the support chat); answers its id. */
    public synchronized long register(String uuid, String displayName, int gender, String birthday, int bloodType, int pref) {
        User u = addUser(uuid, displayName, gender, birthday, bloodType, pref, "", "");
        return u.id;
    }

    /** The id of the device's user, or null. */
    public synchronized Long userId(String uuid) {
        User u = byUuid(uuid);
        return u == null ? null : u.id;
    }

    public synchronized long supportId() {
        return mSupport.id;
    }

    public synchronized int points(long userId) {
        return mUsers.get(userId).points;
    }

    public synchronized void setPoints(long userId, int points) {
        mUsers.get(userId).points = points;
    }

    public synchronized String pushId(long userId) {
        return mUsers.get(userId).pushId;
    }

    public synchronized boolean online(long userId) {
        return mUsers.get(userId).online;
    }

    /** Gives the user a profile image as an upload through v1/me does; false when the bytes are not an image. */
    public synchronized boolean setImage(long userId, byte[] data) {
        Part p = new Part();
        p.data = data;
        String name = storeImage(p);
        if (name != null) {
            mUsers.get(userId).image = name;
        }
        return name != null;
    }

    /** Whether one user likes another. */
    public synchronized boolean liking(long fromUserId, long toUserId) {
        return likes(fromUserId, toUserId);
    }

    /** Makes one user like another, as v1/likes/{id} does. */
    public synchronized void like(long fromUserId, long toUserId) {
        mLikes.computeIfAbsent(fromUserId, k -> new LinkedHashMap<>()).put(toUserId, System.currentTimeMillis());
    }

    /** The "logs" fields v1/echo received, oldest first. */
    public synchronized List<String> logs() {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> l : mLogs) {
            out.add((String) l.get("logs"));
        }
        return out;
    }

    /** The one-to-one (or support) chat of two users, or null. */
    public synchronized Long chatId(long userId, long otherId) {
        Room room = pairRoom(userId, otherId);
        return room == null ? null : room.id;
    }

    /** The user's stored profile: display_name, birthday, blood_type and pref (codes), work, message, image (stored file name or null). */
    public synchronized Map<String, Object> profile(long userId) {
        User u = mUsers.get(userId);
        return map("display_name", u.name, "birthday", u.birthday, "blood_type", u.blood, "pref", u.pref, "work", u.work,
            "message", u.message, "image", u.image);
    }

    /** Sets the user's work and message, as an edit through v1/me does. */
    public synchronized void setWorkAndMessage(long userId, String work, String message) {
        mUsers.get(userId).work = work;
        mUsers.get(userId).message = message;
    }

    /** The state of each of the user's checkouts by payload: open, purchased or cancelled. */
    public synchronized Map<String, String> checkouts(long userId) {
        Map<String, String> out = new LinkedHashMap<>();
        mCheckouts.forEach((payload, c) -> {
            if (c.userId == userId) {
                out.put(payload, c.state);
            }
        });
        return out;
    }

    /** Opens the one-to-one chat of two users as v1/chats does, or finds the one they have; answers its id. */
    public synchronized long openChat(long userId, long otherId) {
        Room room = pairRoom(userId, otherId);
        return (room != null ? room : newRoom(new LinkedHashSet<>(Arrays.asList(userId, otherId)), false)).id;
    }

    /** Posts a text message as the given user, as v1/chats/{id} does (free), and emits it on the Echo socket. */
    public synchronized int sendText(long fromUserId, long chatId, String text) {
        Msg m = post(mRooms.get(chatId), fromUserId, 1);
        m.text = text;
        return m.id;
    }

    /** Posts a location message as the given user (free), and emits it on the Echo socket. */
    public synchronized int sendLocation(long fromUserId, long chatId, double latitude, double longitude, String address) {
        Msg m = post(mRooms.get(chatId), fromUserId, 4);
        m.text = "";
        m.latitude = String.valueOf(latitude);
        m.longitude = String.valueOf(longitude);
        m.address = address;
        return m.id;
    }

    /** Posts an image message (the file's bytes) as the given user (free), and emits it on the Echo socket. */
    public synchronized int sendImage(long fromUserId, long chatId, byte[] data) {
        Part file = new Part();
        file.data = data;
        Msg m = post(mRooms.get(chatId), fromUserId, 2);
        m.text = "";
        m.image = storeImage(file);
        return m.id;
    }

    /** How many Echo sockets have subscribed to the chat and are still connected. */
    public int listeners(long chatId) {
        return listeners.applyAsInt("private-chat-room." + chatId);
    }

    // ================================================================ dispatch

    synchronized Resp handle(Req r) {
        if (r.path.startsWith("/")) {
            return file(r);
        }
        if (Boolean.getBoolean("stub.maintenance")) {
            return err(503, "Service Unavailable: the site is under maintenance.");
        }
        if (is(r, "GET", "v1/check")) {
            return check(r);
        }
        if (is(r, "GET", "v1/token/global")) {
            return tokenJson(issue(0, "stub.globalTokenTtl"));
        }
        Token t = token(r);
        if (t == null) {
            return err(401, "Unauthenticated.");
        }
        if (is(r, "GET", "v1/token/access")) {
            return tokenAccess(r);
        }
        if (is(r, "POST", "v1/users")) {
            return nonce(r) != null ? nonce(r) : createUser(r);
        }
        if (is(r, "POST", "v1/echo")) {
            return sendLogs(r, t);
        }
        if (t.userId == 0) {
            return err(401, "Unauthenticated: this call needs an access token.");
        }
        User me = mUsers.get(t.userId);
        if (forbidden(me)) {
            return err(403, "Forbidden: this account is suspended.");
        }
        me.accessedAt = System.currentTimeMillis();

        if (is(r, "GET", "v1/me")) {
            return ok(map("user", userJson(me, me, true, r), "support", userJson(mSupport, me, false, r), "point", me.points));
        }
        if (is(r, "GET", "v1/points/1")) {
            return ok(map("point", me.points, "records", mPacks));
        }
        if (is(r, "GET", "v1/do")) {
            return doAction(r, me);
        }
        if (is(r, "GET", "v1/users")) {
            return getUsers(r, me);
        }
        if (is(r, "GET", "v1/users/([^/]+)")) {
            User u = user(mGroups[0]);
            return u == null ? err(404, "Not Found: no such user.") : ok(userJson(u, me, false, r));
        }
        if (is(r, "GET", "v1/likes")) {
            return getLikes(r, me);
        }
        if (is(r, "GET", "v1/chats")) {
            return getChats(r, me);
        }
        if (is(r, "GET", "v1/chats/unreads")) {
            return unreads(me);
        }
        if (is(r, "GET", "v1/chats/([^/]+)")) {
            return getChatMessages(r, me, mGroups[0]);
        }
        if (is(r, "GET", "v1/chats/([^/]+)/(-?\\d+)")) {
            return getChatMessage(r, me, mGroups[0], Integer.parseInt(mGroups[1]), false);
        }
        if (is(r, "GET", "v1/payments/checkout")) {
            return checkout(r, me);
        }
        if (is(r, "PUT", "v1/in") || is(r, "PUT", "v1/out")) {
            me.online = r.path.endsWith("in");
            return ok(map("result", "success"));
        }
        // The calls that carry the X-MIRAZO-TOKEN header.
        Resp missing = nonce(r);
        if (is(r, "PUT", "v1/me") || is(r, "POST", "v1/me")) {
            return missing != null ? missing : editMe(r, me);
        }
        if (is(r, "PUT", "v1/likes/([^/]+)")) {
            return missing != null ? missing : sendLike(me, mGroups[0]);
        }
        if (is(r, "POST", "v1/chats")) {
            return missing != null ? missing : createChat(r, me);
        }
        if (is(r, "POST", "v1/chats/([^/]+)")) {
            return missing != null ? missing : sendMessage(r, me, mGroups[0]);
        }
        if (is(r, "POST", "v1/chats/([^/]+)/(-?\\d+)")) {
            return missing != null ? missing : getChatMessage(r, me, mGroups[0], Integer.parseInt(mGroups[1]), true);
        }
        if (is(r, "POST", "v1/payments/delay")) {
            return missing != null ? missing : delayPurchase(r, me);
        }
        if (is(r, "DELETE", "v1/payments/([^/]*)")) {
            return missing != null ? missing : cancel(me, mGroups[0]);
        }
        if (is(r, "POST", "v1/payments/([^/]*)")) {
            return missing != null ? missing : purchase(r, me, mGroups[0]);
        }
        if (is(r, "PUT", "v1/ids") || is(r, "POST", "v1/ids")) {
            return missing != null ? missing : registerPushId(r, me);
        }
        return err(404, "Not Found: " + r.method + " " + r.path);
    }

    private boolean is(Req r, String method, String regex) {
        if (!r.method.equals(method)) {
            return false;
        }
        Matcher m = Pattern.compile(regex).matcher(r.path);
        if (!m.matches()) {
            return false;
        }
        mGroups = new String[m.groupCount()];
        for (int i = 0; i < mGroups.length; i++) {
            mGroups[i] = java.net.URLDecoder.decode(m.group(i + 1), java.nio.charset.StandardCharsets.UTF_8);
        }
        return true;
    }

    private Resp nonce(Req r) {
        String n = r.header("X-MIRAZO-TOKEN");
        return n == null || n.trim().isEmpty() ? err(400, "Bad Request: the X-MIRAZO-TOKEN header is missing.") : null;
    }

    // ================================================================ tokens and devices

    private Resp check(Req r) {
        User u = byUuid(r.q("uuid"));
        if (u == null || u == mSupport) {
            return err(404, "Not Found: no user for this device.");
        }
        if (forbidden(u)) {
            return err(403, "Forbidden: this account is suspended.");
        }
        return ok(map("result", 1, "version", System.getProperty("stub.appVersion", "1.0.3")));
    }

    private static boolean forbidden(User u) {
        for (String id : System.getProperty("stub.forbiddenUser", "").split(",")) {
            if (id.trim().equals(String.valueOf(u.id))) {
                return true;
            }
        }
        return false;
    }

    private Token issue(long userId, String ttlProperty) {
        Token t = new Token();
        t.value = random(60);
        t.userId = userId;
        t.expires = System.currentTimeMillis() / 1000 + Long.getLong(ttlProperty, 3600L);
        mTokens.put(t.value, t);
        return t;
    }

    private Resp tokenJson(Token t) {
        return ok(map("token", t.value, "expirationed_at", t.expires, "id", t.userId));
    }

    private Token token(Req r) {
        String h = r.header("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        Token t = mTokens.get(h.substring(7).trim());
        return t != null && System.currentTimeMillis() / 1000 < t.expires ? t : null;
    }

    private Resp tokenAccess(Req r) {
        String uuid = r.q("uuid");
        if (uuid == null || uuid.isEmpty()) {
            return invalid(map("uuid", List.of("The uuid is required.")));
        }
        User u = byUuid(uuid);
        if (u == null || u == mSupport) {
            return err(404, "Not Found: no user for this device.");
        }
        return tokenJson(issue(u.id, "stub.accessTokenTtl"));
    }

    // ================================================================ users

    private Resp createUser(Req r) {
        Map<String, Object> errors = new LinkedHashMap<>();
        String name = trim(r.field("display_name"));
        checkName(name, errors);
        int gender = num(r.field("gender"));
        if (gender != 1 && gender != 2) {
            errors.put("gender", List.of("The gender must be 1 (male) or 2 (female)."));
        }
        String birthday = trim(r.field("birthday"));
        LocalDate born = date(birthday);
        if (born == null) {
            errors.put("birthday", List.of("The birthday must be a date as yyyy-MM-dd."));
        } else if (Period.between(born, LocalDate.now()).getYears() < 18) {
            errors.put("birthday", List.of("You must be 18 or older."));
        }
        int blood = num(r.field("blood_type"));
        checkRange("blood_type", blood, 0, mBloodTypes.size() - 1, errors);
        int pref = num(r.field("pref"));
        checkRange("pref", pref, 1, mPrefectures.size(), errors);
        String work = trim(r.field("work"));
        String message = trim(r.field("message"));
        checkTexts(work, message, errors);
        String uuid = trim(r.field("uuid"));
        if (uuid == null || uuid.isEmpty()) {
            errors.put("uuid", List.of("The uuid is required."));
        } else if (byUuid(uuid) != null) {
            errors.put("uuid", List.of("This device is already registered."));
        }
        if (!errors.isEmpty()) {
            return invalid(errors);
        }
        User u = addUser(uuid, name, gender, born.toString(), blood, pref, work, message);
        return tokenJson(issue(u.id, "stub.accessTokenTtl"));
    }

    private Resp editMe(Req r, User me) {
        Map<String, Object> errors = new LinkedHashMap<>();
        String name = trim(r.field("display_name"));
        if (name != null) {
            checkName(name, errors);
        }
        String blood = r.field("blood_type");
        if (blood != null) {
            checkRange("blood_type", num(blood), 0, mBloodTypes.size() - 1, errors);
        }
        String pref = r.field("living_pref");
        if (pref != null) {
            checkRange("living_pref", num(pref), 1, mPrefectures.size(), errors);
        }
        String work = trim(r.field("work"));
        String message = trim(r.field("message"));
        checkTexts(work, message, errors);
        Part file = r.file("file_data");
        String image = null;
        if (file != null) {
            image = storeImage(file);
            if (image == null) {
                errors.put("file_data", List.of("The file must be a PNG, JPEG, GIF, WebP or BMP image."));
            }
        }
        if (!errors.isEmpty()) {
            return invalid(errors);
        }
        if (name != null) {
            me.name = name;
        }
        if (blood != null) {
            me.blood = num(blood);
        }
        if (pref != null) {
            me.pref = num(pref);
        }
        if (work != null) {
            me.work = work;
        }
        if (message != null) {
            me.message = message;
        }
        if (image != null) {
            me.image = image;
        }
        return ok(map("message", "Updated."));
    }

    private Resp getUsers(Req r, User me) {
        List<String> genders = new ArrayList<>();
        r.query.forEach((k, v) -> {
            if (k.equals("gender") || k.startsWith("gender[")) {
                genders.addAll(v);
            }
        });
        int min = num(r.q("min_age"));
        int max = num(r.q("max_age"));
        int pref = num(r.q("living_pref"));
        List<User> found = new ArrayList<>();
        for (User u : mUsers.values()) {
            if (u == me || u == mSupport) {
                continue;
            }
            int age = age(u);
            if (!genders.isEmpty() && !genders.contains(String.valueOf(u.gender))) {
                continue;
            }
            if ((min > 0 && age < min) || (max > 0 && age > max) || (pref > 0 && u.pref != pref)) {
                continue;
            }
            found.add(u);
        }
        found.sort(Comparator.comparingLong((User u) -> u.accessedAt).thenComparingLong(u -> u.id).reversed());
        return userPage(r, me, found);
    }

    private Resp userPage(Req r, User me, List<User> list) {
        int from = Math.min(Math.max(num(r.q("result_key")), 0), list.size());
        List<Object> records = new ArrayList<>();
        for (User u : list.subList(from, Math.min(from + USERS_PAGE, list.size()))) {
            records.add(userJson(u, me, false, r));
        }
        return ok(map("result_key", String.valueOf(from + records.size()), "records", records));
    }

    /** A user as UserCallPojo reads it; living_pref is the code for the user's own profile, else the label. */
    private Map<String, Object> userJson(User u, User viewer, boolean own, Req r) {
        Room room = pairRoom(viewer.id, u.id);
        return map("user_id", String.valueOf(u.id), "display_name", u.name, "gender", u.gender,
            "birthday", u.birthday, "age", age(u), "blood_type", mBloodTypes.get(u.blood),
            "living_pref", own ? String.valueOf(u.pref) : mPrefectures.get(u.pref - 1),
            "work", u.work, "message", u.message, "image_path", url(r, u.image),
            "like_flag", likes(viewer.id, u.id), "liked_flag", likes(u.id, viewer.id),
            "chat_id", room == null ? null : String.valueOf(room.id),
            "accessed_at", time(u.accessedAt), "open_flag", u.online);
    }

    // ================================================================ likes

    private Resp sendLike(User me, String id) {
        User u = user(id);
        if (u == null) {
            return err(404, "Not Found: no such user.");
        }
        if (u == me || u == mSupport) {
            return err(400, "Bad Request: this user can't be liked.");
        }
        Map<Long, Long> mine = mLikes.computeIfAbsent(me.id, k -> new LinkedHashMap<>());
        boolean insert = mine.remove(u.id) == null;
        if (insert) {
            mine.put(u.id, System.currentTimeMillis());
        }
        return ok(map("type", insert ? "insert" : "delete"));
    }

    /** type 1: users I like, 2: users who like me, 3: both ways; newest like first. */
    private Resp getLikes(Req r, User me) {
        int type = r.q("type") == null ? 1 : num(r.q("type"));
        if (type < 1 || type > 3) {
            return invalid(map("type", List.of("The type must be 1, 2 or 3.")));
        }
        Map<Long, Long> when = new HashMap<>();
        for (User u : mUsers.values()) {
            Long out = mLikes.getOrDefault(me.id, Map.of()).get(u.id);
            Long in = mLikes.getOrDefault(u.id, Map.of()).get(me.id);
            Long t = type == 1 ? out : type == 2 ? in : (out != null && in != null ? Math.max(out, in) : null);
            if (t != null) {
                when.put(u.id, t);
            }
        }
        List<User> list = new ArrayList<>();
        for (Long id : when.keySet()) {
            list.add(mUsers.get(id));
        }
        list.sort(Comparator.comparingLong((User u) -> when.get(u.id)).thenComparingLong(u -> u.id).reversed());
        Resp page = userPage(r, me, list);
        // LikeAdapter reads an empty chat id as "no chat yet" (it compares it with equals), so this list says "".
        for (Object record : (List<?>) ((Map<?, ?>) page.json).get("records")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> user = (Map<String, Object>) record;
            user.putIfAbsent("chat_id", "");
        }
        return page;
    }

    private boolean likes(long from, long to) {
        return mLikes.getOrDefault(from, Map.of()).containsKey(to);
    }

    // ================================================================ chats

    private Resp createChat(Req r, User me) {
        JsonNode targets;
        try {
            targets = mJson.readTree(r.body).get("targets");
        } catch (Exception e) {
            targets = null;
        }
        Set<Long> members = new LinkedHashSet<>();
        members.add(me.id);
        List<String> errors = new ArrayList<>();
        if (targets == null || !targets.isArray() || targets.isEmpty()) {
            errors.add("The targets are required.");
        } else {
            for (JsonNode t : targets) {
                User u = user(t.asText());
                if (u == null || u == me || u == mSupport) {
                    errors.add("No user " + t.asText() + " to chat with.");
                } else {
                    members.add(u.id);
                }
            }
        }
        if (!errors.isEmpty()) {
            return invalid(map("targets", errors));
        }
        for (Room room : mRooms.values()) {
            if (!room.support && new HashSet<>(room.members).equals(members)) {
                return ok(map("chat_id", String.valueOf(room.id)));
            }
        }
        Room room = newRoom(members, false);
        return ok(map("chat_id", String.valueOf(room.id)));
    }

    private Resp getChats(Req r, User me) {
        List<Room> list = new ArrayList<>();
        for (Room room : mRooms.values()) {
            if (room.members.contains(me.id)) {
                list.add(room);
            }
        }
        list.sort(Comparator.comparingLong((Room x) -> x.touched).thenComparingLong(x -> x.id).reversed());
        int from = Math.min(Math.max(num(r.q("result_key")), 0), list.size());
        List<Object> records = new ArrayList<>();
        for (Room room : list.subList(from, Math.min(from + CHATS_PAGE, list.size()))) {
            Msg last = room.messages.isEmpty() ? null : room.messages.get(room.messages.size() - 1);
            List<User> others = others(room, me);
            boolean readable = last != null && (last.sender == me.id || last.openedBy.contains(me.id));
            records.add(map("chat_id", String.valueOf(room.id), "room_name", roomName(room, me),
                "room_image_path", others.isEmpty() ? null : url(r, others.get(0).image),
                "message", readable && last.type == 1 ? last.text : "",
                "message_type", last == null ? 0 : last.type,
                "message_send_at", last == null ? "" : time(last.sentAt),
                "unread_count", unread(room, me)));
        }
        return ok(map("result_key", String.valueOf(from + records.size()), "records", records));
    }

    /** Messages newest first, 50 a page; result_key is the id the next page starts below. */
    private Resp getChatMessages(Req r, User me, String chatId) {
        Room room = room(chatId, me);
        if (room == null) {
            return err(404, "Not Found: no such chat.");
        }
        if (room.support) {
            // The support chat is free to read: showing it opens its messages.
            for (Msg m : room.messages) {
                if (m.sender != me.id) {
                    m.openedBy.add(me.id);
                }
            }
        }
        Map<String, Object> roomJson = map("room_name", roomName(room, me), "chat_type", chatType(room),
            "support_flag", room.support ? 1 : 0, "joins", joins(room, me, r));
        if (room.messages.isEmpty()) {
            return new Resp(404, map("message", "Not Found: no messages yet.", "result_key", null,
                "records", List.of(), "room", roomJson));
        }
        String key = r.q("result_key");
        int below = key == null || key.isEmpty() ? Integer.MAX_VALUE : num(key);
        List<Object> records = new ArrayList<>();
        int next = below;
        for (int i = room.messages.size() - 1; i >= 0 && records.size() < MESSAGES_PAGE; i--) {
            Msg m = room.messages.get(i);
            if (m.id < below) {
                records.add(messageJson(m, me, r));
                next = m.id;
            }
        }
        return ok(map("result_key", next == Integer.MAX_VALUE ? null : String.valueOf(next), "records", records,
            "room", roomJson));
    }

    /** GET reads one message; POST opens it, taking the open cost (3/5/9) once, free in the support chat. */
    private Resp getChatMessage(Req r, User me, String chatId, int messageId, boolean open) {
        Room room = room(chatId, me);
        Msg m = null;
        if (room != null) {
            for (Msg x : room.messages) {
                if (x.id == messageId) {
                    m = x;
                }
            }
        }
        if (m == null) {
            return err(404, "Not Found: no such message.");
        }
        if (open && m.sender != me.id && !m.openedBy.contains(me.id)) {
            int cost = room.support ? 0 : mCosts.get(m.type == 1 ? 3 : m.type == 2 ? 5 : 9);
            if (me.points < cost) {
                return new Resp(402, map("message", "Not enough points to open this message.", "point", me.points));
            }
            me.points -= cost;
            m.openedBy.add(me.id);
        }
        return ok(messageJson(m, me, r));
    }

    /** Takes the send cost (2/4/8 for text/image/location, free in the support chat) and posts the message. */
    private Resp sendMessage(Req r, User me, String chatId) {
        Room room = room(chatId, me);
        if (room == null) {
            return err(404, "Not Found: no such chat.");
        }
        int type = num(r.field("message_type"));
        Map<String, Object> errors = new LinkedHashMap<>();
        String text = r.field("message");
        String image = null;
        String latitude = decimal(r.field("latitude"));
        String longitude = decimal(r.field("longitude"));
        if (type == 1) {
            if (text == null || text.isEmpty()) {
                errors.put("message", List.of("The message is required."));
            } else if (text.length() > 2000) {
                errors.put("message", List.of("The message may not be longer than 2000 characters."));
            }
        } else if (type == 2) {
            Part file = r.file("file_data");
            image = file == null ? null : storeImage(file);
            if (image == null) {
                errors.put("file_data", List.of("A PNG, JPEG, GIF, WebP or BMP image is required."));
            }
        } else if (type == 4) {
            if (latitude == null || Math.abs(Double.parseDouble(latitude)) > 90) {
                errors.put("latitude", List.of("The latitude must be a number from -90 to 90."));
            }
            if (longitude == null || Math.abs(Double.parseDouble(longitude)) > 180) {
                errors.put("longitude", List.of("The longitude must be a number from -180 to 180."));
            }
        } else {
            errors.put("message_type", List.of("The message type must be 1 (text), 2 (image) or 4 (location)."));
        }
        if (!errors.isEmpty()) {
            return invalid(errors);
        }
        int cost = room.support ? 0 : mCosts.get(type == 1 ? 2 : type == 2 ? 4 : 8);
        if (me.points < cost) {
            return new Resp(402, map("message", "Not enough points to send this message.", "point", me.points));
        }
        me.points -= cost;
        Msg m = post(room, me.id, type);
        m.text = type == 1 ? text : "";
        m.image = image;
        m.latitude = latitude;
        m.longitude = longitude;
        m.address = type == 4 ? (r.field("address") == null ? "" : r.field("address")) : null;
        return ok(map("point", me.points));
    }

    private Resp unreads(User me) {
        int general = 0;
        int support = 0;
        for (Room room : mRooms.values()) {
            if (room.members.contains(me.id)) {
                if (room.support) {
                    support += unread(room, me);
                } else {
                    general += unread(room, me);
                }
            }
        }
        return ok(map("general", general, "support", support));
    }

    /** A message as ChatMessageCallPojo reads it; another's message keeps its content back until opened. */
    private Map<String, Object> messageJson(Msg m, User me, Req r) {
        User s = mUsers.get(m.sender);
        boolean mine = m.sender == me.id;
        boolean readable = mine || m.openedBy.contains(me.id);
        return map("message_id", m.id, "message_type", m.type, "message_send_at", time(m.sentAt),
            "sender_id", String.valueOf(s.id), "sender_name", s.name, "sender_image_path", url(r, s.image),
            "myself_flag", mine ? 1 : 0, "open_flag", readable ? 1 : 0, "open_count", m.openedBy.size(),
            "message", readable && m.type == 1 ? m.text : "",
            "message_file_path", readable && m.type == 2 ? url(r, m.image) : null,
            "latitude", readable && m.type == 4 ? Double.parseDouble(m.latitude) : 0.0,
            "longitude", readable && m.type == 4 ? Double.parseDouble(m.longitude) : 0.0,
            "address", readable && m.type == 4 ? m.address : null);
    }

    private Msg post(Room room, long sender, int type) {
        Msg m = new Msg();
        m.id = mNextMessage++;
        m.type = type;
        m.sender = sender;
        m.sentAt = System.currentTimeMillis();
        room.messages.add(m);
        room.touched = m.sentAt;
        if (echo != null) {
            // Laravel Echo's order: (channel, data); MessageActivity reads data.chatMessageId from args[1].
            echo.accept("private-chat-room." + room.id, map("chatMessageId", m.id, "chatId", room.id, "socket", null));
        }
        return m;
    }

    /** Whether a socket channel names an existing chat ("private-chat-room.{id}"). */
    synchronized boolean isChannel(String channel) {
        Matcher m = Pattern.compile("private-chat-room\\.(\\d+)").matcher(channel);
        return m.matches() && mRooms.containsKey(Long.parseLong(m.group(1)));
    }

    private Room newRoom(Set<Long> members, boolean support) {
        Room room = new Room();
        room.id = mNextRoom++;
        room.support = support;
        room.touched = System.currentTimeMillis();
        room.members.addAll(members);
        mRooms.put(room.id, room);
        return room;
    }

    private Room room(String chatId, User me) {
        Room room = mRooms.get((long) num(chatId));
        return room != null && room.members.contains(me.id) ? room : null;
    }

    private Room pairRoom(long a, long b) {
        for (Room room : mRooms.values()) {
            if (room.members.size() == 2 && room.members.contains(a) && room.members.contains(b) && a != b) {
                return room;
            }
        }
        return null;
    }

    private List<User> others(Room room, User me) {
        List<User> out = new ArrayList<>();
        for (long id : room.members) {
            if (id != me.id) {
                out.add(mUsers.get(id));
            }
        }
        return out;
    }

    /** The other members first (MessageActivity shows joins[0] as the other side), then me. */
    private List<Object> joins(Room room, User me, Req r) {
        List<Object> out = new ArrayList<>();
        for (User u : others(room, me)) {
            out.add(userJson(u, me, false, r));
        }
        out.add(userJson(me, me, true, r));
        return out;
    }

    private String roomName(Room room, User me) {
        List<String> names = new ArrayList<>();
        for (User u : others(room, me)) {
            names.add(u.name);
        }
        return String.join("\u3001", names);
    }

    private int chatType(Room room) {
        return room.members.size() > 2 ? 2 : 1;
    }

    private int unread(Room room, User me) {
        int n = 0;
        for (Msg m : room.messages) {
            if (m.sender != me.id && !m.openedBy.contains(me.id)) {
                n++;
            }
        }
        return n;
    }

    // ================================================================ points and payments

    private Resp doAction(Req r, User me) {
        Integer cost = mCosts.get(num(r.q("at")));
        if (cost == null) {
            return invalid(map("at", List.of("Unknown action " + r.q("at") + ".")));
        }
        return ok(map("result", me.points >= cost ? 1 : 0, "use", cost, "point", me.points));
    }

    private Resp checkout(Req r, User me) {
        Map<String, Object> pack = pack("point_item_id", String.valueOf(num(r.q("i"))));
        if (pack == null) {
            return err(404, "Not Found: no such point pack.");
        }
        Checkout c = new Checkout();
        c.userId = me.id;
        c.pack = pack;
        String payload = random(32);
        mCheckouts.put(payload, c);
        return ok(map("payload", payload));
    }

    private Resp purchase(Req r, User me, String payload) {
        Checkout c = mCheckouts.get(payload);
        if (c == null || c.userId != me.id) {
            return err(404, "Not Found: no such checkout.");
        }
        String order = trim(r.field("order_id"));
        if (order == null || order.isEmpty()) {
            return invalid(map("order_id", List.of("The order id is required.")));
        }
        if (mOrders.containsKey(order) || "purchased".equals(c.state)) {
            return new Resp(409, map("message", "Conflict: this purchase is already recorded.", "point", me.points));
        }
        c.state = "purchased";
        return credit(me, c.pack, order, r.field("order_token"), null);
    }

    private Resp cancel(User me, String payload) {
        Checkout c = mCheckouts.get(payload);
        if (c == null || c.userId != me.id) {
            return err(404, "Not Found: no such checkout.");
        }
        if ("purchased".equals(c.state)) {
            return err(409, "Conflict: this checkout is already purchased.");
        }
        c.state = "cancelled";
        return ok(map("message", "Cancelled."));
    }

    private Resp delayPurchase(Req r, User me) {
        String order = trim(r.field("order_id"));
        if (order == null || order.isEmpty()) {
            return invalid(map("order_id", List.of("The order id is required.")));
        }
        Map<String, Object> pack = pack("purchase_product_id", trim(r.field("product_id")));
        if (pack == null) {
            return err(404, "Not Found: no point pack for this product.");
        }
        if (mOrders.containsKey(order)) {
            return new Resp(409, map("message", "Conflict: this purchase is already recorded.", "point", me.points));
        }
        return credit(me, pack, order, r.field("order_token"), r.field("purchase_time"));
    }

    private Resp credit(User me, Map<String, Object> pack, String order, String token, String time) {
        me.points += ((Number) pack.get("point")).intValue() + ((Number) pack.get("bonus")).intValue();
        mOrders.put(order, map("user_id", me.id, "product_id", pack.get("purchase_product_id"), "order_token", token,
            "purchase_time", time));
        return ok(map("point", me.points));
    }

    private Map<String, Object> pack(String key, String value) {
        for (Map<String, Object> p : mPacks) {
            if (String.valueOf(p.get(key)).equals(value)) {
                return p;
            }
        }
        return null;
    }

    // ================================================================ push ids, logs, files

    private Resp registerPushId(Req r, User me) {
        String id = trim(r.field("id"));
        if (id == null || id.isEmpty()) {
            return invalid(map("id", List.of("The id is required.")));
        }
        me.pushId = id;
        return ok(map("message", "Registered."));
    }

    private Resp sendLogs(Req r, Token t) {
        String logs = r.field("logs");
        if (logs == null) {
            return invalid(map("logs", List.of("The logs are required.")));
        }
        mLogs.add(map("user_id", t.userId, "received_at", System.currentTimeMillis(), "logs", logs));
        return ok(map("result", "success", "type", "log"));
    }

    private Resp file(Req r) {
        Matcher m = Pattern.compile("/storage/images/([A-Za-z0-9]+\\.[a-z]+)").matcher(r.path);
        byte[] data = m.matches() && (r.method.equals("GET") || r.method.equals("HEAD")) ? mImages.get(m.group(1)) : null;
        if (data == null) {
            return err(404, "Not Found");
        }
        Resp resp = new Resp(200, null);
        resp.raw = data;
        String ext = m.group(1).substring(m.group(1).indexOf('.') + 1);
        resp.type = "image/" + (ext.equals("jpg") ? "jpeg" : ext);
        return resp;
    }

    /** Stores an uploaded image under a new name; null when the bytes are not an image. */
    private String storeImage(Part p) {
        byte[] d = p.data;
        String ext = null;
        if (starts(d, 0x89, 'P', 'N', 'G')) {
            ext = "png";
        } else if (starts(d, 0xFF, 0xD8, 0xFF)) {
            ext = "jpg";
        } else if (starts(d, 'G', 'I', 'F', '8')) {
            ext = "gif";
        } else if (starts(d, 'R', 'I', 'F', 'F') && d.length > 12 && new String(d, 8, 4).equals("WEBP")) {
            ext = "webp";
        } else if (starts(d, 'B', 'M')) {
            ext = "bmp";
        }
        if (ext == null) {
            return null;
        }
        String name = random(24) + "." + ext;
        mImages.put(name, d);
        return name;
    }

    private static boolean starts(byte[] d, int... head) {
        if (d.length < head.length) {
            return false;
        }
        for (int i = 0; i < head.length; i++) {
            if ((d[i] & 0xFF) != head[i]) {
                return false;
            }
        }
        return true;
    }

    private static String url(Req r, String image) {
        return image == null ? null : r.base + "/storage/images/" + image;
    }

    // ================================================================ users: storage and checks

    private User newUser(JsonNode n) {
        User u = new User();
        u.id = mNextUser++;
        u.uuid = n.get("uuid").asText();
        u.name = n.get("display_name").asText();
        u.gender = n.get("gender").asInt();
        u.birthday = n.get("birthday").asText();
        u.blood = n.get("blood_type").asInt();
        u.pref = n.get("pref").asInt();
        u.work = n.get("work").asText();
        u.message = n.get("message").asText();
        u.points = Integer.getInteger("stub.initialPoints", 100);
        u.accessedAt = System.currentTimeMillis();
        mUsers.put(u.id, u);
        return u;
    }

    private User addUser(String uuid, String name, int gender, String birthday, int blood, int pref, String work, String message) {
        User u = newUser(mJson.valueToTree(map("uuid", uuid, "display_name", name, "gender", gender,
            "birthday", birthday, "blood_type", blood, "pref", pref, "work", work == null ? "" : work,
            "message", message == null ? "" : message)));
        openSupportRoom(u);
        return u;
    }

    /** Every user gets the support account's chat, with its welcome message. */
    private void openSupportRoom(User u) {
        Room room = newRoom(new LinkedHashSet<>(Arrays.asList(u.id, mSupport.id)), true);
        post(room, mSupport.id, 1).text = mWelcome;
    }

    private User byUuid(String uuid) {
        if (uuid == null) {
            return null;
        }
        for (User u : mUsers.values()) {
            if (u.uuid.equals(uuid)) {
                return u;
            }
        }
        return null;
    }

    private User user(String id) {
        return id != null && id.matches("\\d{1,18}") ? mUsers.get(Long.parseLong(id)) : null;
    }

    private static int age(User u) {
        LocalDate born = date(u.birthday);
        return born == null ? 0 : Period.between(born, LocalDate.now()).getYears();
    }

    private void checkName(String name, Map<String, Object> errors) {
        if (name == null || name.isEmpty()) {
            errors.put("display_name", List.of("The display name is required."));
        } else if (name.length() > 20) {
            errors.put("display_name", List.of("The display name may not be longer than 20 characters."));
        }
    }

    private static void checkRange(String key, int value, int min, int max, Map<String, Object> errors) {
        if (value < min || value > max) {
            errors.put(key, List.of("The " + key + " must be from " + min + " to " + max + "."));
        }
    }

    private static void checkTexts(String work, String message, Map<String, Object> errors) {
        if (work != null && work.length() > 50) {
            errors.put("work", List.of("The work may not be longer than 50 characters."));
        }
        if (message != null && message.length() > 1000) {
            errors.put("message", List.of("The message may not be longer than 1000 characters."));
        }
    }

    // ================================================================ small helpers

    private static Resp ok(Object json) {
        return new Resp(200, json);
    }

    private static Resp err(int status, String message) {
        return new Resp(status, map("message", message));
    }

    private static Resp invalid(Map<String, Object> errors) {
        return new Resp(400, map("message", "The given data was invalid.", "errors", errors));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A decimal number as text, accepting a comma for the point (the app formats it in the device locale). */
    private static String decimal(String s) {
        if (s == null) {
            return null;
        }
        String v = s.trim().replace(',', '.');
        try {
            Double.parseDouble(v);
            return v;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static LocalDate date(String s) {
        try {
            return s == null ? null : LocalDate.parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    private String random(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            b.append(chars.charAt(mRandom.nextInt(chars.length())));
        }
        return b.toString();
    }
}
