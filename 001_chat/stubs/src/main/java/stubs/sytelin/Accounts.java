/*
 * Stand-in for the native library "sytelin": users, account, settings, privacy, push, reports,
 * contacts, link details, uploads and signals on the in-memory server.
 */
package stubs.sytelin;

import com.sytelin.chat.callback.VContactCallback;
import com.sytelin.chat.callback.VContactDiscoveryCallback;
import com.sytelin.chat.callback.VFileProgressCallback;
import com.sytelin.chat.callback.VLinkDetailsCallback;
import com.sytelin.chat.callback.VPrivacyExceptionsCallback;
import com.sytelin.chat.callback.VSettingsCallback;
import com.sytelin.chat.callback.VSignalCallback;
import com.sytelin.chat.callback.VStatusCallback;
import com.sytelin.chat.callback.VUserCallback;
import com.sytelin.chat.callback.VUsersCallback;
import com.sytelin.chat.models.ListQueryPage;
import com.sytelin.chat.models.attachment.FileProgress;
import com.sytelin.chat.models.contact.Contact;
import com.sytelin.chat.models.contact.ContactDiscovery;
import com.sytelin.chat.models.contact.ContactsDiscoveryRequest;
import com.sytelin.chat.models.contact.ContactsDiscoveryResponse;
import com.sytelin.chat.models.contact.ContactsRequest;
import com.sytelin.chat.models.contact.ContactsResponse;
import com.sytelin.chat.models.link.Audio;
import com.sytelin.chat.models.link.Favicon;
import com.sytelin.chat.models.link.Image;
import com.sytelin.chat.models.link.LinkDetails;
import com.sytelin.chat.models.link.Video;
import com.sytelin.chat.models.settings.Mute;
import com.sytelin.chat.models.settings.PrivacyAccess;
import com.sytelin.chat.models.settings.PrivacyException;
import com.sytelin.chat.models.settings.PrivacyExceptionListQuery;
import com.sytelin.chat.models.settings.PrivacyExceptionType;
import com.sytelin.chat.models.settings.PrivacyKey;
import com.sytelin.chat.models.settings.PrivacySetting;
import com.sytelin.chat.models.settings.PrivacyValue;
import com.sytelin.chat.models.settings.UserSettings;
import com.sytelin.chat.models.signal.Signal;
import com.sytelin.chat.models.user.BlockedUserListQuery;
import com.sytelin.chat.models.user.MetaFilter;
import com.sytelin.chat.models.user.Presence;
import com.sytelin.chat.models.user.PresenceState;
import com.sytelin.chat.models.user.User;
import com.sytelin.chat.models.user.UserListQuery;
import com.sytelin.chat.wrapper.ClientWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.sytelin.ChatServer.Actor;
import stubs.sytelin.ChatServer.Failure;
import stubs.sytelin.ChatServer.SUser;

/**
 * Holds the account-side server operations: reports, settings and mute, push tokens, profile and
 * presence, user lookup and search, and blocking. It also holds uploads, privacy exceptions,
 * contacts, link previews and signals. Most public methods do their work inside
 * ChatServer.atomically on the server state s and signal errors by throwing a Failure made with
 * ChatServer.fail. Most n-prefixed methods take the connected client from ChatServer.clientOrFail
 * and pass the outcome to a callback through ChatServer.reply. Other users call the public methods
 * directly with their own Actor.
 */
public final class Accounts {

    /** Upload progress is reported per chunk of this many bytes. */
    static final int CHUNK = 64 * 1024;

    private Accounts() {
    }

    /** A stored report: who reported what, and why. */
    static final class Report {
        /**
         * kind is "channel", "messages" or "user", as set by the three report methods. target is
         * the channel id as text or the reported user id.
         */
        final String reporterId, kind, target, reason, description;
        final long[] messageIds;
        /**
         * Set when the report object is built.
         */
        final long createdAt = ChatServer.now();

        Report(String reporterId, String kind, String target, long[] messageIds, String reason, String description) {
            this.reporterId = reporterId;
            this.kind = kind;
            this.target = target;
            // A null list is stored as an empty array, and a given array is cloned, so the caller
            // changing it later does not change the stored report.
            this.messageIds = messageIds == null ? new long[0] : messageIds.clone();
            this.reason = reason;
            this.description = description;
        }
    }

    /**
     * Lets status-only callbacks use ChatServer.reply: the call's value is dropped and only the
     * status is passed on.
     */
    static void replyStatus(ChatServer.Call<?> call, VStatusCallback callback) {
        ChatServer.reply(call, (value, status) -> callback.onStatus(status));
    }

    /**
     * null and "" count alike, which is how setProfile and the push and discovery checks treat
     * both as absent.
     */
    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    // --- reports ---

    static void nreportChannel(long channelId, long[] messageIds, String reason, String description, VStatusCallback callback) {
        // All three report entry points run as the connected client and report only a status.
        replyStatus(() -> reportChannel(ChatServer.clientOrFail(), channelId, messageIds, reason, description), callback);
    }

    static void nreportMessages(long channelId, long[] messageIds, String reason, String description, VStatusCallback callback) {
        replyStatus(() -> reportMessages(ChatServer.clientOrFail(), channelId, messageIds, reason, description), callback);
    }

    static void nreportUser(String userId, long[] messageIds, String reason, String description, VStatusCallback callback) {
        replyStatus(() -> reportUser(ChatServer.clientOrFail(), userId, messageIds, reason, description), callback);
    }

    /** Reports a channel (and optionally some of its messages); the channel must exist. */
    public static Void reportChannel(Actor actor, long channelId, long[] messageIds, String reason, String description) throws Failure {
        // The checks run before the report is added, so a missing channel or a bad message id
        // stores nothing.
        return ChatServer.atomically(s -> {
            s.channelOrFail(channelId);
            // Message ids are optional here: null skips the check and an empty array passes it.
            checkMessages(s, channelId, messageIds);
            s.reports.add(new Report(actor.userId, "channel", String.valueOf(channelId), messageIds, reason, description));
            return null;
        });
    }

    /** Reports messages of a channel; the channel and every message must exist. */
    public static Void reportMessages(Actor actor, long channelId, long[] messageIds, String reason, String description) throws Failure {
        return ChatServer.atomically(s -> {
            s.channelOrFail(channelId);
            // Unlike reportChannel, messages are required. The channel is checked first, so an
            // unknown channel gives NOT_FOUND even when the id list is empty.
            if (messageIds == null || messageIds.length == 0) throw ChatServer.fail(ChatServer.BAD_INPUT, "no messages to report");
            checkMessages(s, channelId, messageIds);
            s.reports.add(new Report(actor.userId, "messages", String.valueOf(channelId), messageIds, reason, description));
            return null;
        });
    }

    /** Reports a registered user, with optional message ids that must exist. */
    public static Void reportUser(Actor actor, String userId, long[] messageIds, String reason, String description) throws Failure {
        return ChatServer.atomically(s -> {
            s.userOrFail(userId);
            if (messageIds != null) {
                for (long id : messageIds) {
                    // These ids only need to exist somewhere; their channel is not checked.
                    if (!s.messages.containsKey(id)) throw ChatServer.fail(ChatServer.NOT_FOUND, "unknown message " + id);
                }
            }
            s.reports.add(new Report(actor.userId, "user", userId, messageIds, reason, description));
            return null;
        });
    }

    /**
     * Each id must name a message in channelId. A message that exists in another channel is
     * reported as not found, just like an unknown id.
     */
    private static void checkMessages(ChatServer s, long channelId, long[] messageIds) throws Failure {
        if (messageIds == null) return;
        for (long id : messageIds) {
            ChatServer.SMessage m = s.messages.get(id);
            if (m == null || m.channelId != channelId)
                throw ChatServer.fail(ChatServer.NOT_FOUND, "unknown message " + id + " in channel " + channelId);
        }
    }

    // --- settings, mute ---

    static UserSettings nsettings() {
        // Synchronous variant: with no connected client, or when the lookup fails, it returns null
        // instead of an error.
        Actor actor = ChatServer.client();
        if (actor == null) return null;
        try {
            return getUserSettings(actor);
        } catch (Failure f) {
            return null;
        }
    }

    static void nmute(long mute, VStatusCallback statusCallback) {
        replyStatus(() -> mute(ChatServer.clientOrFail(), mute), statusCallback);
    }

    static void nunMute(VStatusCallback statusCallback) {
        replyStatus(() -> unMute(ChatServer.clientOrFail()), statusCallback);
    }

    static void nupdateUserSettings(UserSettings userSettings, VSettingsCallback callback) {
        ChatServer.reply(() -> updateUserSettings(ChatServer.clientOrFail(), userSettings), callback::onResult);
    }

    static void ngetUserSettings(VSettingsCallback callback) {
        ChatServer.reply(() -> getUserSettings(ChatServer.clientOrFail()), callback::onResult);
    }

    /** Mutes the actor for interval ms from now (as channel mutes); 0 mutes until unmuted. */
    public static UserSettings mute(Actor actor, long interval) throws Failure {
        // The check runs before any change. Example: interval 3 600 000 at now 1 000 stores
        // mutedTill 3 601 000. Interval 0 stores 0, which reads as muted with no end.
        return ChatServer.atomically(s -> {
            if (interval < 0) throw ChatServer.fail(ChatServer.BAD_INPUT, "negative mute interval");
            SUser u = s.userOrFail(actor.userId);
            u.muted = true;
            u.mutedTill = interval == 0 ? 0 : ChatServer.now() + interval;
            return settings(s, u);
        });
    }

    public static UserSettings unMute(Actor actor) throws Failure {
        return ChatServer.atomically(s -> {
            SUser u = s.userOrFail(actor.userId);
            u.muted = false;
            // mutedTill is cleared as well, so an unmuted user carries no old end time into later
            // reads.
            u.mutedTill = 0;
            return settings(s, u);
        });
    }

    public static UserSettings getUserSettings(Actor actor) throws Failure {
        return ChatServer.atomically(s -> settings(s, s.userOrFail(actor.userId)));
    }

    /** Merges the non-null parts: mute, presence, and each privacy setting by key. */
    public static UserSettings updateUserSettings(Actor actor, UserSettings update) throws Failure {
        // Every privacy entry is validated before anything changes, so one bad entry leaves mute,
        // presence and privacy as they were.
        return ChatServer.atomically(s -> {
            if (update == null) throw ChatServer.fail(ChatServer.BAD_INPUT, "no settings");
            SUser u = s.userOrFail(actor.userId);
            // A missing privacy array counts as no privacy changes.
            PrivacySetting[] privacy = update.getPrivacySettings() == null ? new PrivacySetting[0] : update.getPrivacySettings();
            for (PrivacySetting p : privacy) {
                if (p.getKey() == null || p.getValue() == null || p.getValue().getPrivacyAccess() == null)
                    throw ChatServer.fail(ChatServer.BAD_INPUT, "unknown privacy setting");
            }
            if (update.getMute() != null) {
                // A Mute built by the app holds a duration in ms (Mute.Builder.setDuration); 0 = no end.
                long duration = update.getMute().getTill();
                u.muted = update.getMute().isMuted();
                // An end is kept only for a mute with a positive duration; unmuting or a duration
                // of 0 stores 0. Example: duration 60 000 at now 5 000 stores 65 000.
                u.mutedTill = u.muted && duration > 0 ? ChatServer.now() + duration : 0;
            }
            if (update.getPresence() != null) {
                // State is kept as its PresenceState ordinal, and a null state or status leaves
                // that part unchanged. Unlike setPresence, this does not touch lastActiveAt.
                if (update.getPresence().getState() != null) u.presenceState = update.getPresence().getState().ordinal();
                if (update.getPresence().getStatus() != null) u.presenceStatus = update.getPresence().getStatus();
            }
            for (PrivacySetting p : privacy) {
                PrivacyAccess access = p.getValue().getPrivacyAccess();
                // Default is stored as absence, which settings reads back as Default through
                // getOrDefault. Any other access is kept under the key's string form.
                if (access == PrivacyAccess.Default) u.privacy.remove(p.getKey().toString());
                else u.privacy.put(p.getKey().toString(), access);
            }
            return settings(s, u);
        });
    }

    /** The user's settings: a mute that ran out reads as not muted; privacy counts its exceptions. */
    static UserSettings settings(ChatServer s, SUser u) {
        // u.muted stays true after the end passes; only this read treats the user as unmuted.
        // Example: mutedTill 10 000 reads as muted at now 9 999 and not muted at 10 000. mutedTill
        // 0 reads as muted while u.muted holds.
        boolean muted = u.muted && (u.mutedTill == 0 || u.mutedTill > ChatServer.now());
        List<PrivacySetting> privacy = new ArrayList<>();
        // Every PrivacyKey gets an entry, so keys never set appear with Default. Counting
        // exceptions also creates empty lists, through computeIfAbsent, for key and type pairs not
        // yet stored.
        for (PrivacyKey key : PrivacyKey.values()) {
            PrivacyAccess access = u.privacy.getOrDefault(key.toString(), PrivacyAccess.Default);
            privacy.add(new PrivacySetting(key, new PrivacyValue(access.toString(),
                    exceptions(u, key.toString(), PrivacyExceptionType.Inclusion.ordinal()).size(),
                    exceptions(u, key.toString(), PrivacyExceptionType.Exclusion.ordinal()).size())));
        }
        // The end time is reported only while muted, otherwise 0. The presence state is turned
        // back from its stored ordinal.
        return new UserSettings(new Mute(muted, muted ? u.mutedTill : 0),
                new Presence(PresenceState.values()[u.presenceState], u.presenceStatus, u.lastActiveAt),
                s.uploadSizeLimit, privacy.toArray(new PrivacySetting[0]));
    }

    // --- push ---

    static void nregisterDevicePushToken(String token, String providerName , VStatusCallback callback) {
        replyStatus(() -> registerDevicePushToken(ChatServer.clientOrFail(), token, providerName), callback);
    }

    static void nunregisterDevicePushToken(VStatusCallback callback) {
        replyStatus(() -> unregisterDevicePushToken(ChatServer.clientOrFail()), callback);
    }

    public static Void registerDevicePushToken(Actor actor, String token, String provider) throws Failure {
        return ChatServer.atomically(s -> {
            // The token is checked before the user lookup. A new token replaces any earlier one
            // along with its provider.
            if (isEmpty(token)) throw ChatServer.fail(ChatServer.BAD_INPUT, "empty push token");
            SUser u = s.userOrFail(actor.userId);
            u.pushToken = token;
            u.pushProvider = provider;
            return null;
        });
    }

    /** Clears the push token; an error when none is registered. */
    public static Void unregisterDevicePushToken(Actor actor) throws Failure {
        return ChatServer.atomically(s -> {
            SUser u = s.userOrFail(actor.userId);
            // This error is what a second unregister in a row returns, which tells it apart from
            // the first.
            if (u.pushToken == null) throw ChatServer.fail(ChatServer.NOT_FOUND, "no push token registered");
            u.pushToken = null;
            u.pushProvider = null;
            return null;
        });
    }

    // --- profile, presence ---

    static void nsetProfile(String firstName, String lastName, String avatar, Map<String, String> metadataMap, String username, VUserCallback callback) {
        ChatServer.reply(() -> setProfile(ChatServer.clientOrFail(), firstName, lastName, avatar, metadataMap, username), callback::onResult);
    }

    static void nsetPresence(int state, String status, VStatusCallback callback) {
        replyStatus(() -> setPresence(ChatServer.clientOrFail(), state, status), callback);
    }

    /** Changes the parts given ("" or null leaves a part as it is); a username must be free. */
    public static User setProfile(Actor actor, String firstName, String lastName, String avatar,
                                  Map<String, String> metadataMap, String username) throws Failure {
        return ChatServer.atomically(s -> {
            SUser u = s.userOrFail(actor.userId);
            // The username check runs before any field is written, so a taken name leaves the
            // whole profile unchanged. Keeping one's own username is allowed because u itself is
            // skipped.
            if (!isEmpty(username)) {
                for (SUser other : s.users.values()) {
                    if (other != u && username.equals(other.username))
                        throw ChatServer.fail(ChatServer.NOT_ALLOWED, "username taken: " + username);
                }
                u.username = username;
            }
            if (!isEmpty(firstName)) u.firstName = firstName;
            if (!isEmpty(lastName)) u.lastName = lastName;
            if (!isEmpty(avatar)) u.avatarUrl = avatar;
            // A non-empty map replaces the metadata as a whole, as a copy, rather than merging
            // keys; null or empty keeps the old map.
            if (metadataMap != null && !metadataMap.isEmpty()) u.metadata = new HashMap<>(metadataMap);
            return s.toUser(u, actor.userId);
        });
    }

    /** Sets the presence state (a PresenceState ordinal) and status. */
    public static Void setPresence(Actor actor, int state, String status) throws Failure {
        return ChatServer.atomically(s -> {
            // State must be a valid PresenceState ordinal. A null status is stored as "", and the
            // call also updates lastActiveAt.
            if (state < 0 || state >= PresenceState.values().length)
                throw ChatServer.fail(ChatServer.BAD_INPUT, "unknown presence state " + state);
            SUser u = s.userOrFail(actor.userId);
            u.presenceState = state;
            u.presenceStatus = status == null ? "" : status;
            u.lastActiveAt = ChatServer.now();
            return null;
        });
    }

    // --- users ---

    static void ngetUsers(String[] userIds, VUsersCallback callback) {
        ChatServer.reply(() -> getUsers(ChatServer.clientOrFail(), userIds), callback::onResult);
    }

    static void ngetUsersByUsernames(String[] usernames, VUsersCallback callback) {
        ChatServer.reply(() -> getUsersByUsernames(ChatServer.clientOrFail(), usernames), callback::onResult);
    }

    static void ngetUsersq(UserListQuery userListQuery, VUsersCallback callback) {
        // The filter type and meta filter are fetched by field name through ChatServer.field
        // rather than by getters; order, limit and offset come from getters.
        ChatServer.reply(() -> searchUsers(ChatServer.clientOrFail(), userListQuery.getQuery(),
                (int) ChatServer.field(userListQuery, "filterType"), userListQuery.getOrderType(), userListQuery.getLimit(),
                userListQuery.getOffset(), (MetaFilter) ChatServer.field(userListQuery, "metaFilter")), callback::onResult);
    }

    /** The registered users among the ids, in the order asked; unknown ids are left out. */
    public static User[] getUsers(Actor actor, String[] userIds) throws Failure {
        return ChatServer.atomically(s -> {
            List<User> found = new ArrayList<>();
            // The LinkedHashSet drops repeated ids but keeps first-seen order. For example,
            // ["bob", "ghost", "bob", "alice"] gives bob then alice, because ghost is unknown.
            // null ids are skipped.
            for (String id : new LinkedHashSet<>(Arrays.asList(userIds))) {
                SUser u = id == null ? null : s.users.get(id);
                if (u != null) found.add(s.toUser(u, actor.userId));
            }
            return found.toArray(new User[0]);
        });
    }

    public static User[] getUsersByUsernames(Actor actor, String[] usernames) throws Failure {
        return ChatServer.atomically(s -> {
            List<User> found = new ArrayList<>();
            // Repeated names are looked up once and empty names are skipped. Every user whose
            // username equals a name is added.
            for (String name : new LinkedHashSet<>(Arrays.asList(usernames))) {
                if (isEmpty(name)) continue;
                for (SUser u : s.users.values()) {
                    if (name.equals(u.username)) found.add(s.toUser(u, actor.userId));
                }
            }
            return found.toArray(new User[0]);
        });
    }

    /**
     * Registered users whose field picked by filter (UserListFilterType ordinal; All = username,
     * first or last name) contains query, ignoring case, and whose metadata holds every key of
     * metaFilter; sorted by the UserListQueryOrderKeyType ordinal, then id; one page.
     */
    public static User[] searchUsers(Actor actor, String query, int filter, int order, int limit, int offset,
                                     MetaFilter metaFilter) throws Failure {
        return ChatServer.atomically(s -> {
            // Paging input is checked before any matching.
            if (limit <= 0 || offset < 0) throw ChatServer.fail(ChatServer.BAD_INPUT, "bad page " + limit + "/" + offset);
            String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
            List<SUser> matches = new ArrayList<>();
            for (SUser u : s.users.values()) {
                // Filter 1 looks only at the username, 2 only at the first name and 3 only at the
                // last name; any other value searches all three.
                String[] fields = filter == 1 ? new String[]{u.username} : filter == 2 ? new String[]{u.firstName}
                        : filter == 3 ? new String[]{u.lastName} : new String[]{u.username, u.firstName, u.lastName};
                // An empty query matches every user; otherwise one field containing the query is
                // enough.
                boolean hit = q.isEmpty();
                for (String f : fields) hit |= f.toLowerCase(Locale.ROOT).contains(q);
                if (hit && metaFilter != null && metaFilter.getKeys() != null)
                    hit = u.metadata.keySet().containsAll(metaFilter.getKeys());
                if (hit) matches.add(u);
            }
            // Order 1 sorts by last name, 2 by username and any other value by first name, all
            // lower-cased. Ties fall back to id, so the same state gives the same pages on every
            // call.
            Comparator<SUser> byKey = Comparator.comparing(u -> (order == 1 ? u.lastName : order == 2 ? u.username
                    : u.firstName).toLowerCase(Locale.ROOT));
            matches.sort(byKey.thenComparing(u -> u.id));
            List<User> page = new ArrayList<>();
            // Example: 3 matches with offset 2 and limit 2 give a page of one. An offset at or
            // past the end gives an empty page rather than an error.
            for (int i = offset; i < matches.size() && i < offset + limit; i++) page.add(s.toUser(matches.get(i), actor.userId));
            return page.toArray(new User[0]);
        });
    }

    // --- blocked users ---

    static void nblockUsers(String[] userIds, VUsersCallback callback) {
        // Blocking and unblocking share blockUsers and differ only in the flag.
        ChatServer.reply(() -> blockUsers(ChatServer.clientOrFail(), userIds, true), callback::onResult);
    }

    static void nunblockUsers(String[] userIds, VUsersCallback callback) {
        ChatServer.reply(() -> blockUsers(ChatServer.clientOrFail(), userIds, false), callback::onResult);
    }

    static void ngetBlockedUsers(BlockedUserListQuery query, VUsersCallback callback) {
        ChatServer.reply(() -> getBlockedUsers(ChatServer.clientOrFail(), query.getLimit(), query.getPosition()), callback::onResult);
    }

    /** Adds the users to (or removes them from) the actor's blocked set; all must be registered. */
    public static User[] blockUsers(Actor actor, String[] userIds, boolean block) throws Failure {
        // All targets are checked before any change, so naming oneself or an unknown user blocks
        // or unblocks nobody. Repeated ids count once.
        return ChatServer.atomically(s -> {
            SUser me = s.userOrFail(actor.userId);
            List<SUser> targets = new ArrayList<>();
            for (String id : new LinkedHashSet<>(Arrays.asList(userIds))) {
                if (actor.userId.equals(id)) throw ChatServer.fail(ChatServer.BAD_INPUT, "cannot block oneself");
                targets.add(s.userOrFail(id));
            }
            List<User> result = new ArrayList<>();
            for (SUser u : targets) {
                // Blocking an already blocked user, or unblocking one who is not blocked, leaves
                // the set as it is and still returns that user.
                if (block) me.blockedUsers.add(u.id);
                else me.blockedUsers.remove(u.id);
                result.add(s.toUser(u, actor.userId));
            }
            return result.toArray(new User[0]);
        });
    }

    /** One page of the actor's blocked users, by id. */
    public static User[] getBlockedUsers(Actor actor, int limit, int position) throws Failure {
        return ChatServer.atomically(s -> {
            if (limit <= 0 || position < 0) throw ChatServer.fail(ChatServer.BAD_INPUT, "bad page " + limit + "/" + position);
            List<String> ids = new ArrayList<>(s.userOrFail(actor.userId).blockedUsers);
            // Natural string order makes pages follow id order, not blocking order: blocking carol
            // then bob lists bob first.
            ids.sort(null);
            List<User> page = new ArrayList<>();
            for (int i = position; i < ids.size() && i < position + limit; i++) page.add(s.toUser(s.users.get(ids.get(i)), actor.userId));
            return page.toArray(new User[0]);
        });
    }

    // --- upload ---

    static void nupload(String filePath, VFileProgressCallback callback) {
        // A failure is reported once, with progress 0 and the failure status. On success the last
        // report has progress 1, done set and the URL.
        String url;
        try {
            url = upload(ChatServer.clientOrFail(), filePath,
                    p -> callback.onResult(new FileProgress(p, false, 0, null, filePath, ChatServer.ok())));
        } catch (Failure f) {
            callback.onResult(new FileProgress(0, false, 0, null, filePath, f.status()));
            return;
        }
        callback.onResult(new FileProgress(1, true, 0, url, filePath, ChatServer.ok()));
    }

    /**
     * Tells progress (0, then after each chunk but the last) out of the file's size and returns the
     * URL made for it.
     */
    public static String upload(Actor actor, String filePath, Consumer<Float> progress) throws Failure {
        File file = filePath == null ? null : new File(filePath);
        // Only an existing regular file is accepted; a directory or a missing path is NOT_FOUND.
        if (file == null || !file.isFile()) throw ChatServer.fail(ChatServer.NOT_FOUND, "no such file: " + filePath);
        long size = file.length();
        // Only the limit read and the id increment run inside atomically; progress is reported
        // outside it.
        long limit = ChatServer.atomically(s -> s.uploadSizeLimit);
        if (size > limit) throw ChatServer.fail(ChatServer.BAD_INPUT, "file larger than " + limit + " bytes");
        chunks(size, progress);
        // The counter is bumped inside atomically, so each successful upload gets its own number
        // in the URL.
        return ChatServer.atomically(s -> fileUrl(String.valueOf(++s.lastUploadId), file.getName()));
    }

    /** Calls step with the share of size sent before each chunk: 0, then one per further chunk. */
    static void chunks(long size, Consumer<Float> step) {
        // Example: size 150 000 with CHUNK 65 536 reports 0, about 0.437 and about 0.874. A size
        // of 0 reports nothing, so nupload sends only the final result.
        for (long sent = 0; sent < size; sent += CHUNK) step.accept((float) sent / size);
    }

    /** Where an uploaded file is served: its encoded name under path. */
    static String fileUrl(String path, String name) {
        // URLEncoder writes spaces as "+", which are turned here into "%20", so "my file.txt"
        // becomes "my%20file.txt". A literal "+" in the name is already "%2B" by then, so the
        // replace leaves it alone.
        return "https://files.invalid/" + path + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    // --- privacy exceptions ---

    static String exceptionsKey(String privacyKey, int type) {
        // Keeps one exception list per key and type pair; the key string is followed by "#" and
        // the type ordinal.
        return privacyKey + "#" + type;
    }

    static LinkedHashMap<String, Long> exceptions(SUser u, String privacyKey, int type) {
        // Returns the user's live map, made empty on first use. Its insertion order is the added
        // order that paging follows, and each value is the time the user was added.
        return u.privacyExceptions.computeIfAbsent(exceptionsKey(privacyKey, type), k -> new LinkedHashMap<>());
    }

    static void checkPrivacy(String privacyKey, int type) throws Failure {
        // Unknown key strings and out-of-range type ordinals are BAD_INPUT.
        if (PrivacyKey.fromString(privacyKey) == null) throw ChatServer.fail(ChatServer.BAD_INPUT, "unknown privacy key " + privacyKey);
        if (type < 0 || type >= PrivacyExceptionType.values().length)
            throw ChatServer.fail(ChatServer.BAD_INPUT, "unknown exception type " + type);
    }

    static void ngetPrivacyExceptions(PrivacyExceptionListQuery privacyExceptionListQuery, VPrivacyExceptionsCallback callback) {
        // The key and type are fetched by field name. On failure, the callback gets null for both
        // the list and the page info, along with the status.
        ChatServer.reply(() -> getPrivacyExceptions(ChatServer.clientOrFail(), (String) ChatServer.field(privacyExceptionListQuery, "privacyKey"),
                (int) ChatServer.field(privacyExceptionListQuery, "exceptionType"), privacyExceptionListQuery.getCount(),
                privacyExceptionListQuery.getNext()), (page, status) -> callback.onResult(
                page == null ? null : page.getKey(), page == null ? null : page.getValue(), status));
    }

    static void nupdatePrivacyExceptions(String privacyKey, int exceptionType, String[] addUsers , String[] removeUsers, VStatusCallback callback) {
        replyStatus(() -> updatePrivacyExceptions(ChatServer.clientOrFail(), privacyKey, exceptionType, addUsers, removeUsers), callback);
    }

    static void nresetPrivacyExceptions(String privacyKey, int exceptionType, VStatusCallback callback) {
        replyStatus(() -> resetPrivacyExceptions(ChatServer.clientOrFail(), privacyKey, exceptionType), callback);
    }

    /**
     * One page of the actor's exceptions for (key, type), in added order: count of them from the
     * offset that nextToken holds ("" or null = the start).
     */
    public static Map.Entry<PrivacyException[], ListQueryPage> getPrivacyExceptions(Actor actor, String privacyKey, int type,
                                                                                    int count, String nextToken) throws Failure {
        return ChatServer.atomically(s -> {
            checkPrivacy(privacyKey, type);
            int offset;
            try {
                // The token is the decimal offset of the next entry; any token that is not a
                // number is BAD_INPUT.
                offset = isEmpty(nextToken) ? 0 : Integer.parseInt(nextToken);
            } catch (NumberFormatException e) {
                throw ChatServer.fail(ChatServer.BAD_INPUT, "bad page token " + nextToken);
            }
            if (count <= 0 || offset < 0) throw ChatServer.fail(ChatServer.BAD_INPUT, "bad page " + count + "/" + offset);
            List<Map.Entry<String, Long>> all = new ArrayList<>(exceptions(s.userOrFail(actor.userId), privacyKey, type).entrySet());
            List<PrivacyException> page = new ArrayList<>();
            for (int i = offset; i < all.size() && i < offset + count; i++)
                page.add(new PrivacyException(privacyKey, all.get(i).getKey(), all.get(i).getValue()));
            // Trace with two entries and count 1: token "" gives offset 0, a page of one, end 1,
            // not last, next token "1". That token then gives end 2, last, next token "".
            int end = offset + page.size();
            boolean last = end >= all.size();
            return new AbstractMap.SimpleImmutableEntry<>(page.toArray(new PrivacyException[0]),
                    new ListQueryPage(last, last ? "" : String.valueOf(end)));
        });
    }

    /** Adds, then removes, users of (key, type); added users must be registered. */
    public static Void updatePrivacyExceptions(Actor actor, String privacyKey, int type, String[] addUsers, String[] removeUsers) throws Failure {
        return ChatServer.atomically(s -> {
            checkPrivacy(privacyKey, type);
            SUser u = s.userOrFail(actor.userId);
            // Added users are all checked before the list is touched, so one unknown id changes
            // nothing.
            if (addUsers != null) for (String id : addUsers) s.userOrFail(id);
            LinkedHashMap<String, Long> list = exceptions(u, privacyKey, type);
            // putIfAbsent keeps the first time a user was added when that user is added again.
            if (addUsers != null) for (String id : addUsers) list.putIfAbsent(id, ChatServer.now());
            // Removes come after adds, so an id in both lists ends up removed.
            if (removeUsers != null) for (String id : removeUsers) list.remove(id);
            return null;
        });
    }

    public static Void resetPrivacyExceptions(Actor actor, String privacyKey, int type) throws Failure {
        return ChatServer.atomically(s -> {
            checkPrivacy(privacyKey, type);
            // Only this key and type pair is cleared; other lists are left alone.
            exceptions(s.userOrFail(actor.userId), privacyKey, type).clear();
            return null;
        });
    }

    // --- contacts and discoveries ---

    private static final Constructor<Contact> CONTACT;

    static {
        try {
            // Contact is built through this declared constructor by reflection, and setAccessible
            // lets it be called even if it is not public. A missing constructor fails the class's
            // initialisation.
            CONTACT = Contact.class.getDeclaredConstructor(User.class, String[].class, String.class, String.class, String.class);
            CONTACT.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    static Contact contact(User user, String[] keys, String metadata, String firstName, String lastName) {
        try {
            // Reflective failures, including an exception thrown by the constructor, come back
            // unchecked as IllegalStateException.
            return CONTACT.newInstance(user, keys, metadata, firstName, lastName);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The contact as the viewer sees it now: its user's current profile. */
    static Contact seen(ChatServer s, Contact c, String viewerId) {
        // A stored contact keeps its own metadata and names, but its user part is rebuilt from the
        // server's current record and its keys are dropped.
        return contact(s.toUser(s.users.get(c.getUser().getId()), viewerId), new String[0], c.getMetadata(),
                c.getFirstName(), c.getLastName());
    }

    static void naddContactDiscoveries(ContactsDiscoveryRequest request, VContactDiscoveryCallback callback) {
        ChatServer.reply(() -> addContactDiscoveries(ChatServer.clientOrFail(), request.getDiscoveries()), callback::onResult);
    }

    static void ngetAllContactDiscoveries(VContactDiscoveryCallback callback) {
        ChatServer.reply(() -> getAllContactDiscoveries(ChatServer.clientOrFail()), callback::onResult);
    }

    static void ndeleteContactDiscoveries(ContactsDiscoveryRequest request, VStatusCallback callback) {
        replyStatus(() -> deleteContactDiscoveries(ChatServer.clientOrFail(), request.getDiscoveries()), callback);
    }

    static void ndeleteAllContactDiscoveries(VStatusCallback callback) {
        // Deleting all discoveries reuses deleteAllContacts with isDiscoveries set.
        replyStatus(() -> deleteAllContacts(ChatServer.clientOrFail(), true), callback);
    }

    static void naddContacts(ContactsRequest request, VContactCallback callback) {
        ChatServer.reply(() -> addContacts(ChatServer.clientOrFail(), request.getContacts()), callback::onResult);
    }

    static void ngetAllContacts(VContactCallback callback) {
        ChatServer.reply(() -> getAllContacts(ChatServer.clientOrFail()), callback::onResult);
    }

    static void ndeleteContacts(ContactsRequest request, VStatusCallback callback) {
        replyStatus(() -> deleteContacts(ChatServer.clientOrFail(), request.getContacts()), callback);
    }

    static void ndeleteAllContacts(boolean isDiscoveries, VStatusCallback callback) {
        replyStatus(() -> deleteAllContacts(ChatServer.clientOrFail(), isDiscoveries), callback);
    }

    /** Adds (or replaces) contacts by user id; every user must be registered. */
    public static ContactsResponse addContacts(Actor actor, List<Contact> contacts) throws Failure {
        return ChatServer.atomically(s -> {
            SUser me = s.userOrFail(actor.userId);
            // Every contact's user is checked before any contact is stored, so one unknown user
            // stores nothing.
            for (Contact c : contacts) s.userOrFail(c.getUser() == null ? null : c.getUser().getId());
            List<Contact> added = new ArrayList<>();
            for (Contact c : contacts) {
                // Contacts are keyed by user id, so adding the same user again replaces the
                // earlier contact.
                me.contacts.put(c.getUser().getId(), c);
                added.add(seen(s, c, actor.userId));
            }
            return new ContactsResponse(added);
        });
    }

    public static ContactsResponse getAllContacts(Actor actor) throws Failure {
        return ChatServer.atomically(s -> {
            List<Contact> all = new ArrayList<>();
            for (Contact c : s.userOrFail(actor.userId).contacts.values()) all.add(seen(s, c, actor.userId));
            return new ContactsResponse(all);
        });
    }

    /** Deletes the contacts with the given contacts' user ids. */
    public static Void deleteContacts(Actor actor, List<Contact> contacts) throws Failure {
        return ChatServer.atomically(s -> {
            SUser me = s.userOrFail(actor.userId);
            // Contacts without a user are skipped, and unknown ids leave the map unchanged.
            for (Contact c : contacts) if (c.getUser() != null) me.contacts.remove(c.getUser().getId());
            return null;
        });
    }

    /** Deletes all the actor's discoveries when isDiscoveries, else all contacts. */
    public static Void deleteAllContacts(Actor actor, boolean isDiscoveries) throws Failure {
        return ChatServer.atomically(s -> {
            SUser me = s.userOrFail(actor.userId);
            if (isDiscoveries) me.discoveries.clear();
            else me.contacts.clear();
            return null;
        });
    }

    /**
     * Stores the discoveries by key and returns them with the contacts found for them: the other
     * registered users whose username, or "phone" or "email" metadata, equals a key.
     */
    public static ContactsDiscoveryResponse addContactDiscoveries(Actor actor, List<ContactDiscovery> discoveries) throws Failure {
        return ChatServer.atomically(s -> {
            SUser me = s.userOrFail(actor.userId);
            for (ContactDiscovery d : discoveries) {
                // Keys are checked before storing, so one keyless entry stores none of the batch.
                if (isEmpty(d.getKey())) throw ChatServer.fail(ChatServer.BAD_INPUT, "discovery without a key");
            }
            // Discoveries are stored by key, so a repeated key replaces the earlier discovery.
            for (ContactDiscovery d : discoveries) me.discoveries.put(d.getKey(), d);
            // The result covers only the discoveries just given, not all the stored ones.
            return discovered(s, me, discoveries);
        });
    }

    public static ContactsDiscoveryResponse getAllContactDiscoveries(Actor actor) throws Failure {
        return ChatServer.atomically(s -> {
            SUser me = s.userOrFail(actor.userId);
            return discovered(s, me, new ArrayList<>(me.discoveries.values()));
        });
    }

    public static Void deleteContactDiscoveries(Actor actor, List<ContactDiscovery> discoveries) throws Failure {
        return ChatServer.atomically(s -> {
            SUser me = s.userOrFail(actor.userId);
            for (ContactDiscovery d : discoveries) me.discoveries.remove(d.getKey());
            return null;
        });
    }

    static ContactsDiscoveryResponse discovered(ChatServer s, SUser me, List<ContactDiscovery> discoveries) {
        List<Contact> found = new ArrayList<>();
        for (ContactDiscovery d : discoveries) {
            for (SUser u : s.users.values()) {
                // The actor never appears as a match for their own keys.
                if (u == me) continue;
                // A user matching by username, phone or email counts once per discovery. The same
                // user can still come back several times for different discoveries, each time
                // carrying that discovery's key and names.
                if (d.getKey().equals(u.username) || d.getKey().equals(u.metadata.get("phone"))
                        || d.getKey().equals(u.metadata.get("email"))) {
                    found.add(contact(s.toUser(u, me.id), new String[]{d.getKey()}, d.getMetadata(), d.getFirstName(), d.getLastName()));
                }
            }
        }
        return new ContactsDiscoveryResponse(discoveries, found);
    }

    // --- link details ---

    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * TAG finds opening meta and link tags and puts their attribute text in group 2. ATTR reads
     * name=value pairs whose value is double-quoted, single-quoted or bare, in groups 2, 3 or 4.
     */
    private static final Pattern TAG = Pattern.compile("<(meta|link)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile(
            "([a-zA-Z_:][-a-zA-Z0-9_:.]*)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
    /** Pages are read up to this many bytes. */
    static final int MAX_PAGE = 1 << 20;

    static void nloadLinkDetails(String url, VLinkDetailsCallback callback) {
        ChatServer.reply(() -> loadLinkDetails(url), callback::onResult);
    }

    /**
     * Reads the page at url and fills LinkDetails from its title, Open Graph and description meta
     * tags and its icon link; an unreadable URL is a failure.
     */
    public static LinkDetails loadLinkDetails(String url) throws Failure {
        URL base;
        String html;
        try {
            // Each connection waits at most 5 seconds to connect and 5 seconds per read.
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                // The size check comes before each read, so the kept text can run past MAX_PAGE by
                // less than one 8 192-byte buffer. The loop stops at end of stream, where read
                // returns -1.
                for (int n; out.size() < MAX_PAGE && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                // Bytes are decoded as UTF-8 whatever charset the page declares.
                html = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
            // The connection's URL, taken after reading, is the base for resolving a relative icon
            // link.
            base = conn.getURL();
        } catch (MalformedURLException | IllegalArgumentException e) {
            throw ChatServer.fail(ChatServer.BAD_INPUT, "bad url " + url);
        } catch (IOException e) {
            throw ChatServer.fail(ChatServer.NOT_FOUND, "unreachable url " + url + ": " + e);
        }
        Map<String, String> meta = new LinkedHashMap<>();
        List<String> alternates = new ArrayList<>();
        String icon = null;
        Matcher tag = TAG.matcher(html);
        while (tag.find()) {
            Map<String, String> attrs = new LinkedHashMap<>();
            Matcher a = ATTR.matcher(tag.group(2));
            while (a.find()) {
                String v = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
                // Attribute names are lower-cased, and a repeated attribute keeps its last value.
                attrs.put(a.group(1).toLowerCase(Locale.ROOT), unescape(v));
            }
            if (tag.group(1).equalsIgnoreCase("link")) {
                // Padding rel with spaces matches icon only as a whole word, so "shortcut icon"
                // matches and "apple-touch-icon" does not. The first matching link wins.
                String rel = " " + attrs.getOrDefault("rel", "").toLowerCase(Locale.ROOT) + " ";
                if (icon == null && rel.contains(" icon ") && attrs.containsKey("href")) icon = attrs.get("href");
                continue;
            }
            // property is preferred over name, so Open Graph tags and plain description tags land
            // in the same map.
            String name = attrs.containsKey("property") ? attrs.get("property") : attrs.get("name");
            String content = attrs.get("content");
            if (name == null || content == null) continue;
            name = name.toLowerCase(Locale.ROOT);
            // Every alternate locale is collected; for any other name the first tag wins.
            if (name.equals("og:locale:alternate")) alternates.add(content);
            else meta.putIfAbsent(name, content);
        }
        Matcher title = TITLE.matcher(html);
        // The first title element is used, trimmed and unescaped; the title is "" when the page
        // has none.
        String pageTitle = title.find() ? unescape(title.group(1).trim()) : "";
        Favicon favicon = null;
        if (icon != null) {
            try {
                // A relative href is resolved against base; an href that cannot be resolved leaves
                // favicon null.
                favicon = new Favicon(new URL(base, icon).toString());
            } catch (MalformedURLException ignored) {
            }
        }
        // The fallbacks are og:title else the page title, og:url else the requested URL, and
        // og:description else the description tag else "". Images, videos and audio are always
        // empty.
        return new LinkDetails(meta.getOrDefault("og:title", pageTitle), meta.getOrDefault("og:type", ""),
                meta.getOrDefault("og:url", url), meta.getOrDefault("og:description", meta.getOrDefault("description", "")),
                meta.getOrDefault("og:locale", ""), meta.getOrDefault("og:site_name", ""),
                alternates.toArray(new String[0]), new Image[0], new Video[0], new Audio[0], favicon);
    }

    static String unescape(String text) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&amp;", "&");
    }

    // --- signals ---

    static void nsendSignal(Signal signal, VSignalCallback callback) {
        ChatServer.reply(() -> sendSignal(ChatServer.clientOrFail(), signal), callback::onResult);
    }

    /** Sends a signal; it reaches the connected client through nOnSignal when addressed to it. */
    public static Signal sendSignal(Actor actor, Signal signal) throws Failure {
        return ChatServer.atomically(s -> {
            if (signal == null) throw ChatServer.fail(ChatServer.BAD_INPUT, "no signal");
            // The client is called only when s.notifies(actor, signal.getTo()) holds. The same
            // Signal object is returned to the sender in either case.
            if (s.notifies(actor, signal.getTo())) s.emit(() -> ClientWrapper.nOnSignal(signal));
            return signal;
        });
    }
}
