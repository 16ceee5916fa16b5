/*
 * Stand-in for the app's REST backend (R.string.server_url, R.string.server_twiml_url), which can't be had.
 * A small working server on 127.0.0.1:8085 that keeps users, sessions, validation codes and devices in
 * memory. Passwords arrive RSA-encrypted (AppUtils.encryptForAuth) and are decrypted with the private key
 * in stubs/keys that matches assets/landavex-auth-api.crt. It also serves the reCAPTCHA v1 challenge that
 * captcha/CaptchaLoader asks for (system property heehaw.recaptcha.host points the loader here).
 * The other areas add their routes beside these: BackendAgenda, BackendNumbers, BackendStore, BackendHelp.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;

/**
 * Sets up every route in the constructor before `listen`: its own user and captcha routes first,
 * then the four area helpers, each given this server to add theirs. The `route` override makes
 * each signed-in `/user/` route other than `send_code`, `validate`, `setting` and `devices` answer
 * 402 until `validation_status` is 3; `sendCode` sets it to 2 and `validate` sets it to 3. Once a
 * username has failed to sign in three times, each later attempt must carry a captcha token, and
 * checking that token removes it. `signedInUser` matches the username and token headers against
 * the stored user.
 */
public class BackendServer extends StandInServer {

    public static final int PORT = 8085;
    public static final String URL = "http://127.0.0.1:" + PORT;
    /** Failed sign-ins of one username before the server asks for a captcha. */
    static final int FAILURES_BEFORE_CAPTCHA = 3;
    static final String CAPTCHA_SITE_KEY = "standin-site-key";

    private static BackendServer running;

    final Gson gson = new Gson();
    private final PrivateKey passwordKey;

    /** Users by username; each is the JSON the app's User model reads, plus the server's own keys. */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, Integer> failedSignIns = new HashMap<>();
    /** The last validation code sent to each username, as the SMS gateway would deliver it. */
    public final Map<String, String> sentCodes = new HashMap<>();
    /** Reset-password mails sent, by e-mail address. */
    public final List<String> resetMails = new ArrayList<>();
    /** Captcha image tokens and their answers (the digits drawn in the image). */
    public final Map<String, String> captchas = new HashMap<>();
    final Map<String, String> captchaChallenges = new HashMap<>();
    public final BackendStore store;
    public final BackendNumbers numbers;
    public final BackendAgenda agenda;
    public final BackendHelp help;

    /** Starts the stand-in once per JVM and points the app's hard-coded hosts at this machine. */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                running = new BackendServer();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in can't start", e);
            }
            System.setProperty("heehaw.recaptcha.host", URL);
            System.setProperty("heehaw.yahoo.url", URL);
        }
        return running;
    }

    public static synchronized BackendServer get() {
        return running;
    }

    /** Forgets all users and what was sent; the server keeps running. */
    public synchronized void reset() {
        users.clear();
        passwords.clear();
        failedSignIns.clear();
        captchas.clear();
        sentCodes.clear();
        resetMails.clear();
        store.reset();
        numbers.reset();
        agenda.reset();
        help.reset();
    }

    private BackendServer() throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get("stubs/keys/landavex-auth-api.key")), StandardCharsets.US_ASCII);
        String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        passwordKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
        userRoutes();
        captchaRoutes();
        store = new BackendStore(this);
        numbers = new BackendNumbers(this);
        agenda = new BackendAgenda(this);
        help = new BackendHelp(this);
        listen(PORT);
    }

    /**
     * The user's own data under /user/ (numbers, history, agenda, blocking, chat) needs a validated phone
     * number: an account whose validation is pending gets 402, which sends the app to the code entry.
     */
    @Override
    public synchronized void route(String method, String path, boolean signedIn, Handler handler) {
        if (!signedIn || !path.startsWith("/user/") || path.matches("/user/(send_code|validate|setting|devices.*)")) {
            super.route(method, path, signedIn, handler);
            return;
        }
        super.route(method, path, true, r -> r.user.get("validation_status").getAsInt() == 3 ? handler.handle(r)
                : Reply.error(402, 402, "phone_number", "User", "Please validate your phone number"));
    }

    // ---- users, sessions, devices ----

    private void userRoutes() {
        route("POST", "/user", false, this::register);
        route("POST", "/user/sign_in", false, this::signIn);
        route("GET", "/user", true, r -> Reply.ok(r.user));
        route("PUT", "/user", true, this::updateUser);
        route("POST", "/user/send_code", true, this::sendCode);
        route("POST", "/user/validate", true, this::validate);
        route("POST", "/user/reset_password", false, r -> {
            String email = r.form.get("email_address");
            if (findByEmail(email) == null) {
                return Reply.error(422, 102, "email_address", "User", "No account with that e-mail address");
            }
            resetMails.add(email);
            System.out.println("[backend] password reset mail sent to " + email);
            return Reply.ok(new JsonObject());
        });
        route("PUT", "/user/setting", true, r -> {
            r.user.add("user_setting", r.json.getAsJsonObject("user_setting"));
            return Reply.ok(r.user);
        });
        route("POST", "/user/devices", true, r -> {
            JsonObject device = r.json.deepCopy();
            device.addProperty("token", newToken());
            r.user.getAsJsonArray("devices").add(device);
            return Reply.ok(device);
        });
        // The app names the device by the push token it registered it with (device_id).
        route("DELETE", "/user/devices/(.*)", true, r -> {
            JsonArray devices = r.user.getAsJsonArray("devices");
            for (int i = devices.size() - 1; i >= 0; i--) {
                JsonElement id = devices.get(i).getAsJsonObject().get("device_id");
                if (id != null && r.path[1].equals(id.getAsString())) {
                    devices.remove(i);
                }
            }
            return Reply.ok(new JsonObject());
        });
    }

    private Reply register(Request r) throws Exception {
        String username = r.form.get("user[username]");
        String email = r.form.get("user[email_address]");
        String password = decrypt(r.form.get("user[password]"));
        String confirm = decrypt(r.form.get("user[confirm_password]"));
        if (username == null || !username.matches("[A-Za-z0-9]{3,31}")) {
            return Reply.error(422, 102, "username", "User", "Username is not valid");
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.error(422, 102, "email_address", "User", "E-mail is not valid");
        }
        if (password == null || !password.matches("[A-Za-z0-9]+")) {
            return Reply.error(422, 102, "password", "User", "Password is not valid");
        }
        if (!password.equals(confirm)) {
            return Reply.error(422, 80008, "confirm_password", "User", "Passwords don't match");
        }
        if (users.containsKey(username)) {
            return Reply.error(422, 103, "username", "User", "Username already taken");
        }
        if (findByEmail(email) != null) {
            return Reply.error(422, 103, "email_address", "User", "E-mail already taken");
        }
        return Reply.json(201, addUser(username, email, password));
    }

    /** A new account as registration makes it (validation status 1); tests use it for accounts made elsewhere. */
    public synchronized JsonObject addUser(String username, String email, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("username", username);
        user.addProperty("email", email);
        user.addProperty("token", newToken());
        user.addProperty("authentication_token", newToken());
        user.add("phone_numbers", new JsonArray());
        user.add("contacts", new JsonArray());
        JsonObject wallet = new JsonObject();
        wallet.addProperty("token", newToken());
        wallet.addProperty("credits", 0f);
        user.add("wallet", wallet);
        JsonObject settings = new JsonObject();
        settings.addProperty("silence", false);
        settings.addProperty("vibrate", true);
        settings.addProperty("currency_iso", "USD");
        user.add("user_setting", settings);
        user.addProperty("free_trial_available", true);
        user.addProperty("validation_status", 1);
        user.add("devices", new JsonArray());
        users.put(username, user);
        passwords.put(username, password);
        return user;
    }

    private Reply signIn(Request r) throws Exception {
        String username = r.form.get("user[username]");
        int failures = failedSignIns.getOrDefault(username, 0);
        if (failures >= FAILURES_BEFORE_CAPTCHA) {
            String challenge = r.form.get("user[captcha_challenge]");
            String answer = r.form.get("user[captcha_response]");
            if (challenge == null || answer == null || !answer.equals(captchas.remove(challenge))) {
                JsonObject custom = new JsonObject();
                custom.addProperty("captcha_public_key", CAPTCHA_SITE_KEY);
                return Reply.error(422, 80001, "captcha", "User", "Captcha required", custom);
            }
        }
        String password = decrypt(r.form.get("user[password]"));
        JsonObject user = username == null ? null : users.get(username);
        if (user == null || password == null || !password.equals(passwords.get(username))) {
            failedSignIns.put(username, failures + 1);
            return Reply.error(422, 80002, "password", "User", "Wrong username or password");
        }
        failedSignIns.remove(username);
        store.refresh(user);
        return Reply.ok(user);
    }

    private Reply updateUser(Request r) throws Exception {
        String email = r.form.get("user[email_address]");
        String password = decrypt(r.form.get("user[password]"));
        String confirm = decrypt(r.form.get("user[confirm_password]"));
        String username = r.user.get("username").getAsString();
        if (email != null && !email.isEmpty()) {
            JsonObject other = findByEmail(email);
            if (other != null && other != r.user) {
                return Reply.error(422, 103, "email_address", "User", "E-mail already taken");
            }
            r.user.addProperty("email", email);
        }
        if (password != null && !password.isEmpty()) {
            if (!password.equals(confirm)) {
                return Reply.error(422, 80008, "confirm_password", "User", "Passwords don't match");
            }
            passwords.put(username, password);
        }
        return Reply.ok(r.user);
    }

    private Reply sendCode(Request r) {
        String phone = r.form.get("phone_number");
        if (phone == null || !phone.matches("\\+?[0-9]{6,16}")) {
            return Reply.error(422, 102, "InvalidPhoneNumber", "User", "The phone number is not valid");
        }
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        String username = r.user.get("username").getAsString();
        sentCodes.put(username, code);
        r.user.addProperty("validation_status", 2);
        System.out.println("[backend] SMS to " + phone + ": your validation code is " + code);
        return Reply.ok(r.user);
    }

    private Reply validate(Request r) {
        String username = r.user.get("username").getAsString();
        String code = r.form.get("code");
        if (code == null || !code.equals(sentCodes.get(username))) {
            return Reply.error(422, 102, "code", "Invalid Code", "Invalid Code");
        }
        sentCodes.remove(username);
        r.user.addProperty("validation_status", 3);
        return Reply.ok(r.user);
    }

    JsonObject findByEmail(String email) {
        for (JsonObject user : users.values()) {
            if (email != null && email.equalsIgnoreCase(user.get("email").getAsString())) {
                return user;
            }
        }
        return null;
    }

    /** Decrypts a password the app encrypted with the certificate's public key; null stays null. */
    String decrypt(String encrypted) throws Exception {
        if (encrypted == null || encrypted.isEmpty()) {
            return encrypted;
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, passwordKey);
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    /** The server's date format, as the app's Gson reads it: 2026-01-02T03:04:05+0000. */
    public static String date(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    // ---- reCAPTCHA v1 ----

    private void captchaRoutes() {
        route("GET", "/recaptcha/api/challenge", false, r -> {
            String challenge = newToken();
            captchaChallenges.put(challenge, r.query.get("k"));
            return text("var RecaptchaState = { challenge : '" + challenge + "', site : '" + r.query.get("k") + "' };");
        });
        route("GET", "/recaptcha/api/reload", false, r -> {
            if (!captchaChallenges.containsKey(r.query.get("c"))) {
                return text("Recaptcha.finish_reload('', 'error');");
            }
            String token = newToken();
            // The answer is five random digits that `DigitImage` draws as a PNG, unlike the public
            // reCAPTCHA v1 service, whose challenge images showed words rather than generated
            // digits.
            captchas.put(token, String.format(Locale.US, "%05d", random.nextInt(100000)));
            return text("Recaptcha.finish_reload('" + token + "', 'image');");
        });
        route("GET", "/recaptcha/api/image", false, r -> {
            String answer = captchas.get(r.query.get("c"));
            if (answer == null) {
                return Reply.error(404, 404, "c", "Captcha", "Unknown challenge");
            }
            return new Reply(200, DigitImage.png(answer), "image/png");
        });
    }

    @Override
    JsonObject signedInUser(HttpExchange ex) {
        String username = ex.getRequestHeaders().getFirst("X-HH-API-USERNAME");
        String token = ex.getRequestHeaders().getFirst("X-HH-API-USER-AUTHENTICATION-TOKEN");
        JsonObject user = username == null ? null : users.get(username);
        if (user == null || token == null || !token.equals(user.get("authentication_token").getAsString())) {
            return null;
        }
        store.refresh(user);
        return user;
    }
}
