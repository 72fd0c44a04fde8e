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
import com.sytelin.chat.models.contact.ContactsDiscoveryRequest;
import com.sytelin.chat.models.contact.ContactsRequest;
import com.sytelin.chat.models.settings.PrivacyExceptionListQuery;
import com.sytelin.chat.models.settings.UserSettings;
import com.sytelin.chat.models.signal.Signal;
import com.sytelin.chat.models.user.BlockedUserListQuery;
import com.sytelin.chat.models.user.UserListQuery;

import java.util.Map;

public final class Accounts {

    private Accounts() {
    }

    static void nreportChannel(long channelId, long[] messageIds, String reason, String description, VStatusCallback callback) {
        throw new UnsupportedOperationException("nreportChannel");
    }

    static void nreportMessages(long channelId, long[] messageIds, String reason, String description, VStatusCallback callback) {
        throw new UnsupportedOperationException("nreportMessages");
    }

    static void nreportUser(String userId, long[] messageIds, String reason, String description, VStatusCallback callback) {
        throw new UnsupportedOperationException("nreportUser");
    }

    static UserSettings nsettings() {
        throw new UnsupportedOperationException("nsettings");
    }

    static void nmute(long mute, VStatusCallback statusCallback) {
        throw new UnsupportedOperationException("nmute");
    }

    static void nunMute(VStatusCallback statusCallback) {
        throw new UnsupportedOperationException("nunMute");
    }

    static void nupdateUserSettings(UserSettings userSettings, VSettingsCallback callback) {
        throw new UnsupportedOperationException("nupdateUserSettings");
    }

    static void ngetUserSettings(VSettingsCallback callback) {
        throw new UnsupportedOperationException("ngetUserSettings");
    }

    static void nregisterDevicePushToken(String token, String providerName , VStatusCallback callback) {
        throw new UnsupportedOperationException("nregisterDevicePushToken");
    }

    static void nunregisterDevicePushToken(VStatusCallback callback) {
        throw new UnsupportedOperationException("nunregisterDevicePushToken");
    }

    static void nsetProfile(String firstName, String lastName, String avatar, Map<String, String> metadataMap, String username, VUserCallback callback) {
        throw new UnsupportedOperationException("nsetProfile");
    }

    static void nsetPresence(int state, String status, VStatusCallback callback) {
        throw new UnsupportedOperationException("nsetPresence");
    }

    static void ngetUsers(String[] userIds, VUsersCallback callback) {
        throw new UnsupportedOperationException("ngetUsers");
    }

    static void ngetUsersByUsernames(String[] usernames, VUsersCallback callback) {
        throw new UnsupportedOperationException("ngetUsersByUsernames");
    }

    static void ngetUsersq(UserListQuery userListQuery, VUsersCallback callback) {
        throw new UnsupportedOperationException("ngetUsersq");
    }

    static void nblockUsers(String[] userIds, VUsersCallback callback) {
        throw new UnsupportedOperationException("nblockUsers");
    }

    static void nunblockUsers(String[] userIds, VUsersCallback callback) {
        throw new UnsupportedOperationException("nunblockUsers");
    }

    static void ngetBlockedUsers(BlockedUserListQuery query, VUsersCallback callback) {
        throw new UnsupportedOperationException("ngetBlockedUsers");
    }

    static void nupload(String filePath, VFileProgressCallback callback) {
        throw new UnsupportedOperationException("nupload");
    }

    static void ngetPrivacyExceptions(PrivacyExceptionListQuery privacyExceptionListQuery, VPrivacyExceptionsCallback callback) {
        throw new UnsupportedOperationException("ngetPrivacyExceptions");
    }

    static void nupdatePrivacyExceptions(String privacyKey, int exceptionType, String[] addUsers , String[] removeUsers, VStatusCallback callback) {
        throw new UnsupportedOperationException("nupdatePrivacyExceptions");
    }

    static void nresetPrivacyExceptions(String privacyKey, int exceptionType, VStatusCallback callback) {
        throw new UnsupportedOperationException("nresetPrivacyExceptions");
    }

    static void naddContactDiscoveries(ContactsDiscoveryRequest request, VContactDiscoveryCallback callback) {
        throw new UnsupportedOperationException("naddContactDiscoveries");
    }

    static void ngetAllContactDiscoveries(VContactDiscoveryCallback callback) {
        throw new UnsupportedOperationException("ngetAllContactDiscoveries");
    }

    static void ndeleteContactDiscoveries(ContactsDiscoveryRequest request, VStatusCallback callback) {
        throw new UnsupportedOperationException("ndeleteContactDiscoveries");
    }

    static void ndeleteAllContactDiscoveries(VStatusCallback callback) {
        throw new UnsupportedOperationException("ndeleteAllContactDiscoveries");
    }

    static void naddContacts(ContactsRequest request, VContactCallback callback) {
        throw new UnsupportedOperationException("naddContacts");
    }

    static void ngetAllContacts(VContactCallback callback) {
        throw new UnsupportedOperationException("ngetAllContacts");
    }

    static void ndeleteContacts(ContactsRequest request, VStatusCallback callback) {
        throw new UnsupportedOperationException("ndeleteContacts");
    }

    static void ndeleteAllContacts(boolean isDiscoveries, VStatusCallback callback) {
        throw new UnsupportedOperationException("ndeleteAllContacts");
    }

    static void nloadLinkDetails(String url, VLinkDetailsCallback callback) {
        throw new UnsupportedOperationException("nloadLinkDetails");
    }

    static void nsendSignal(Signal signal, VSignalCallback callback) {
        throw new UnsupportedOperationException("nsendSignal");
    }
}
