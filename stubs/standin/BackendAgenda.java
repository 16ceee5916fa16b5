/*
 * Part of the backend stand-in (see BackendServer): the people side of a user. The agenda (contacts with
 * their numbers, the user's number assigned to each, favourites; a contact or one of its numbers that
 * belongs to a chat user carries that user's chat id), blocked numbers (their SMS and calls don't reach
 * the user), and the push chat: registering a chat id opens the chat account on the push platform
 * stand-in (PushPlatformServer.openChatAccount) and stores its jid and token on the user; search by chat id.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class BackendAgenda {

    final BackendServer server;
    /** Blocked numbers per username: BlockedPhoneNumber JSON (token, phone_number). */
    final Map<String, List<JsonObject>> blocked = new HashMap<>();

    BackendAgenda(BackendServer server) {
        this.server = server;
        server.route("GET", "/user/agenda", true, r -> {
            JsonArray contacts = r.user.getAsJsonArray("contacts");
            contacts.forEach(contact -> decorate(r.user, contact.getAsJsonObject()));
            JsonObject agenda = new JsonObject();
            agenda.add("contacts", contacts.deepCopy());
            return Reply.ok(agenda);
        });
        server.route("POST", "/user/agenda/contacts", true, r -> save(r, null));
        server.route("PUT", "/user/agenda/contacts/([^/]+)", true, r -> {
            JsonObject contact = contact(r.user, r.path[1]);
            return contact == null ? unknownContact() : save(r, contact);
        });
        server.route("DELETE", "/user/agenda/contacts/([^/]+)", true, r -> {
            JsonObject contact = contact(r.user, r.path[1]);
            if (contact == null) {
                return unknownContact();
            }
            r.user.getAsJsonArray("contacts").remove(contact);
            return Reply.ok(new JsonObject());
        });
        server.route("PATCH", "/user/agenda/contacts/([^/]+)/favourite", true, r -> {
            JsonObject contact = contact(r.user, r.path[1]);
            if (contact == null) {
                return unknownContact();
            }
            contact.addProperty("favourite", !contact.get("favourite").getAsBoolean());
            return Reply.ok(contact);
        });
        server.route("POST", "/user/block", true, r -> {
            String phone = r.form.get("blocked_phone_number[phone_number]");
            if (phone == null || !phone.matches("\\+?[0-9]{3,16}")) {
                return Reply.error(422, 102, "InvalidPhoneNumber", "BlockedPhoneNumber", "The phone number is not valid");
            }
            for (JsonObject entry : blocked(r.user)) {
                if (phone.equals(entry.get("phone_number").getAsString())) {
                    return Reply.ok(entry);
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("token", server.newToken());
            entry.addProperty("phone_number", phone);
            blocked(r.user).add(entry);
            return Reply.ok(entry);
        });
        server.route("POST", "/user/unblock", true, r -> {
            String token = r.form.get("blocked_phone_number[token]");
            return blocked(r.user).removeIf(entry -> entry.get("token").getAsString().equals(token))
                    ? Reply.ok(new JsonObject()) : Reply.error(404, 404, "token", "BlockedPhoneNumber", "Not blocked");
        });
        server.route("GET", "/user/blocked", true, r -> {
            JsonArray list = new JsonArray();
            blocked(r.user).forEach(list::add);
            return Reply.ok(list);
        });
        server.route("POST", "/user/push", true, r -> {
            String chatId = r.form.get("user[username]");
            if (chatId == null || !chatId.matches("[A-Za-z0-9._-]{2,31}")) {
                return Reply.error(422, 102, "username", "User", "The chat id is not valid");
            }
            JsonObject other = chatUser(chatId);
            if (other != null && other != r.user) {
                return Reply.error(422, 103, "username", "User", "The chat id is taken");
            }
            JsonObject account = PushPlatformServer.start().openChatAccount(chatId);
            r.user.addProperty("push_api_username", chatId);
            r.user.add("push_api_jid", account.get("jid"));
            r.user.add("push_api_token", account.get("api_token"));
            JsonObject chat = new JsonObject();
            for (String key : new String[] {"token", "push_api_token", "email", "username", "push_api_username", "push_api_jid"}) {
                chat.add(key, r.user.get(key));
            }
            JsonObject settings = new JsonObject();
            settings.add("silence", r.user.getAsJsonObject("user_setting").get("silence"));
            settings.add("vibrate", r.user.getAsJsonObject("user_setting").get("vibrate"));
            chat.add("user_setting", settings);
            return Reply.ok(chat);
        });
        server.route("GET", "/user/push/users", true, r -> {
            String filter = String.valueOf(r.query.get("filter")).toLowerCase(Locale.US);
            JsonArray found = new JsonArray();
            for (JsonObject user : server.users.values()) {
                if (user.has("push_api_jid") && user.get("push_api_username").getAsString().toLowerCase(Locale.US).contains(filter)) {
                    JsonObject entry = new JsonObject();
                    for (String key : new String[] {"username", "push_api_jid", "push_api_username"}) {
                        entry.add(key, user.get(key));
                    }
                    found.add(entry);
                }
            }
            return Reply.ok(found);
        });
    }

    void reset() {
        blocked.clear();
    }

    /** Creates (existing null) or updates a contact from the request's ContactWrapper JSON. */
    private Reply save(Request r, JsonObject existing) {
        JsonObject in = r.json == null || !r.json.has("contact") ? null : r.json.getAsJsonObject("contact");
        if (in == null || !in.has("name") || in.get("name").getAsString().trim().isEmpty()) {
            return Reply.error(422, 102, "name", "Contact", "The name can't be empty");
        }
        String chatId = in.has("push_api_username") && !in.get("push_api_username").isJsonNull() ? in.get("push_api_username").getAsString() : "";
        if (!chatId.isEmpty() && chatUser(chatId) == null) {
            return Reply.error(422, 102, "push_api_username", "Contact", "No user has this chat id");
        }
        JsonObject contact = existing == null ? new JsonObject() : existing;
        if (existing == null) {
            contact.addProperty("token", server.newToken());
            contact.addProperty("favourite", false);
            r.user.getAsJsonArray("contacts").add(contact);
        }
        contact.add("name", in.get("name"));
        if (in.has("favourite")) {
            contact.add("favourite", in.get("favourite"));
        }
        contact.add("default_phone_number_token", in.get("default_phone_number_token"));
        contact.addProperty("push_api_username", chatId.isEmpty() ? null : chatId);
        JsonArray subContacts = new JsonArray();
        for (JsonElement element : in.has("sub_contacts") ? in.getAsJsonArray("sub_contacts") : new JsonArray()) {
            JsonObject sub = element.getAsJsonObject();
            if (sub.has("phone_number") && !sub.get("phone_number").isJsonNull()) {
                JsonObject copy = new JsonObject();
                copy.add("phone_number", sub.get("phone_number"));
                copy.add("name", sub.get("name"));
                copy.addProperty("token", sub.has("token") && !sub.get("token").isJsonNull() ? sub.get("token").getAsString() : server.newToken());
                subContacts.add(copy);
            }
        }
        contact.add("sub_contacts", subContacts);
        decorate(r.user, contact);
        return Reply.ok(contact);
    }

    /** Sets what the server derives: the assigned number and the chat ids of the contact and its numbers. */
    void decorate(JsonObject user, JsonObject contact) {
        JsonElement defaultToken = contact.get("default_phone_number_token");
        JsonObject number = defaultToken == null || defaultToken.isJsonNull() ? null : server.numbers.byToken(user, defaultToken.getAsString());
        contact.add("default_phone_number", number == null ? null : number.deepCopy());
        JsonElement chatId = contact.get("push_api_username");
        JsonObject chatUser = chatId == null || chatId.isJsonNull() ? null : chatUser(chatId.getAsString());
        contact.add("push_api_jid", chatUser == null ? null : chatUser.get("push_api_jid"));
        for (JsonElement element : contact.getAsJsonArray("sub_contacts")) {
            JsonObject sub = element.getAsJsonObject();
            JsonObject owner = server.store.owner(sub.get("phone_number").getAsString());
            boolean chat = owner != null && owner.has("push_api_jid");
            sub.add("push_api_jid", chat ? owner.get("push_api_jid") : null);
            sub.add("push_api_username", chat ? owner.get("push_api_username") : null);
        }
    }

    JsonObject contact(JsonObject user, String token) {
        for (JsonElement contact : user.getAsJsonArray("contacts")) {
            if (contact.getAsJsonObject().get("token").getAsString().equals(token)) {
                return contact.getAsJsonObject();
            }
        }
        return null;
    }

    /** The name of the user's contact that has this number, or null. */
    String nameOf(JsonObject user, String phone) {
        for (JsonElement contact : user.getAsJsonArray("contacts")) {
            for (JsonElement sub : contact.getAsJsonObject().getAsJsonArray("sub_contacts")) {
                if (sub.getAsJsonObject().get("phone_number").getAsString().equals(phone)) {
                    return contact.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return null;
    }

    boolean isBlocked(String username, String phone) {
        return blocked.getOrDefault(username, new ArrayList<JsonObject>()).stream()
                .anyMatch(entry -> entry.get("phone_number").getAsString().equals(phone));
    }

    List<JsonObject> blocked(JsonObject user) {
        return blocked.computeIfAbsent(user.get("username").getAsString(), username -> new ArrayList<>());
    }

    /** The user with this chat id (case ignored), or null. */
    JsonObject chatUser(String chatId) {
        for (JsonObject user : server.users.values()) {
            if (user.has("push_api_username") && user.get("push_api_username").getAsString().equalsIgnoreCase(chatId)) {
                return user;
            }
        }
        return null;
    }

    static Reply unknownContact() {
        return Reply.error(404, 404, "token", "Contact", "No such contact");
    }
}
