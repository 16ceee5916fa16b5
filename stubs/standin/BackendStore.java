/*
 * Part of the backend stand-in (see BackendServer): the store. Countries with their states, the numbers to
 * hand out, number packages, calling credit and the free trial come from stubs/standin/catalogue.json.
 * A purchase (purchase_details: the Play purchase JSON the app got) is recorded and adds a number or credit;
 * one that could not be served stays open for a retry without a new payment. Renewals extend a number.
 * Also serves the country flags and the exchange rates of the Yahoo YQL stand-in (heehaw.yahoo.url).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class BackendStore {

    static final long DAY = 24L * 3600 * 1000;
    static final String[] CAPABILITIES = {"can_voice", "can_sms", "can_mms", "can_send_international_sms"};

    final BackendServer server;
    final JsonObject catalogue;
    /** Purchases received: username, product (token), purchase (the Play JSON) and used. */
    public final List<JsonObject> purchases = new ArrayList<>();
    /** Test hook: milliseconds until a bought number is handed over (0: with the purchase). */
    public long provisioning;
    /** Devices (vendor_id) that had their free trial. */
    final Set<String> trialDevices = new HashSet<>();

    BackendStore(BackendServer server) throws Exception {
        this.server = server;
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/catalogue.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server.route("GET", "/twilio/countries", true, r -> {
            JsonArray countries = new JsonArray();
            for (JsonElement country : catalogue.getAsJsonArray("countries")) {
                countries.add(countryJson(country.getAsJsonObject()));
            }
            return Reply.ok(countries);
        });
        server.route("GET", "/products", true, this::products);
        server.route("GET", "/user/phone_numbers", true, r -> {
            JsonArray index = new JsonArray();
            for (JsonElement number : r.user.getAsJsonArray("phone_numbers")) {
                JsonObject entry = new JsonObject();
                entry.add("phone_number", number.getAsJsonObject().get("phone_number"));
                entry.add("country", countryJson(countryOf(number.getAsJsonObject().get("phone_number").getAsString())));
                index.add(entry);
            }
            return Reply.ok(index);
        });
        server.route("GET", "/user/phone_numbers/available", true, r -> {
            JsonArray numbers = new JsonArray();
            JsonObject country = country(r.query.get("country_iso"));
            String state = r.query.get("state_token");
            for (JsonElement s : country == null ? new JsonArray() : country.getAsJsonArray("states")) {
                if (state == null || state.isEmpty() || state.equals(s.getAsJsonObject().get("token").getAsString())) {
                    for (JsonElement phone : s.getAsJsonObject().getAsJsonArray("numbers")) {
                        if (owner(phone.getAsString()) == null) {
                            numbers.add(numberJson(country, phone.getAsString()));
                        }
                    }
                }
            }
            return Reply.ok(numbers);
        });
        server.route("POST", "/products/([^/]+)/purchase", true, this::purchase);
        server.route("POST", "/products/renew", true, this::renew);
        server.route("GET", "/flags/([A-Z]{2})\\.png", false, r -> {
            JsonObject country = country(r.path[1]);
            return country == null ? Reply.error(404, 404, "iso", "Country", "Unknown country")
                    : new Reply(200, flag(country.getAsJsonArray("flag")), "image/png");
        });
        server.route("GET", "/v1/public/yql", false, r -> {
            Matcher m = Pattern.compile("\"USD([A-Z]{3})\"").matcher(String.valueOf(r.query.get("q")));
            if (!m.find()) {
                return Reply.error(400, 400, "q", "yql", "Query not understood");
            }
            JsonElement value = catalogue.getAsJsonObject("rates").get(m.group(1));
            JsonObject rate = new JsonObject();
            rate.addProperty("id", "USD" + m.group(1));
            rate.addProperty("Name", "USD/" + m.group(1));
            rate.addProperty("Rate", value == null ? "N/A" : value.getAsString());
            JsonObject results = new JsonObject();
            results.add("rate", rate);
            JsonObject query = new JsonObject();
            query.addProperty("count", 1);
            query.addProperty("created", BackendServer.date(new Date()));
            query.add("results", results);
            JsonObject reply = new JsonObject();
            reply.add("query", query);
            return Reply.ok(reply);
        });
    }

    void reset() {
        purchases.clear();
        trialDevices.clear();
        provisioning = 0;
    }

    private Reply products(Request r) {
        String type = r.query.get("type");
        if ("credits".equals(type)) {
            return Reply.ok(catalogue.getAsJsonArray("credits").deepCopy());
        }
        if ("free_trial".equals(type)) {
            String vendor = r.query.get("vendor_id");
            if (!r.user.get("free_trial_available").getAsBoolean() || vendor == null || trialDevices.contains(vendor)) {
                return Reply.error(422, 102, "vendor_id", "Product", "The free trial is not available");
            }
            JsonObject trial = catalogue.getAsJsonObject("free_trial").deepCopy();
            JsonArray countries = new JsonArray();
            for (JsonElement iso : trial.getAsJsonArray("countries")) {
                countries.add(countryJson(country(iso.getAsString())));
            }
            trial.add("countries", countries);
            return Reply.ok(trial);
        }
        JsonObject perCountry = new JsonObject();
        for (JsonElement country : catalogue.getAsJsonArray("countries")) {
            perCountry.add(country.getAsJsonObject().get("iso").getAsString(), country.getAsJsonObject().get("packages").deepCopy());
        }
        return Reply.ok(perCountry);
    }

    private Reply purchase(Request r) {
        JsonObject product = product(r.path[1]);
        String phone = r.form.get("product[phone_number]");
        if (product == null) {
            return Reply.error(404, 404, "product", "Product", "Unknown product");
        }
        if (product == catalogue.getAsJsonObject("free_trial")) {
            String vendor = r.form.get("vendor_id");
            JsonObject country = phone == null ? null : countryOf(phone);
            if (!r.user.get("free_trial_available").getAsBoolean() || vendor == null || vendor.isEmpty() || trialDevices.contains(vendor)) {
                return Reply.error(422, 102, "vendor_id", "Product", "The free trial is not available");
            }
            if (country == null || owner(phone) != null || !product.getAsJsonArray("countries").contains(country.get("iso"))) {
                return Reply.error(422, 102, "phone_number", "Product", "Error getting number from twilio");
            }
            trialDevices.add(vendor);
            r.user.addProperty("free_trial_available", false);
            JsonObject number = allocate(r.user, phone, product);
            number.add("free_trial_expiration_date", number.get("expiration_date"));
            return Reply.ok(r.user);
        }
        JsonObject paid = payment(r, product);
        if (paid == null) {
            return Reply.error(422, 102, "purchase_details", "Product", "No purchase of this product to use");
        }
        if (product.get("is_package").getAsBoolean()) {
            JsonObject country = phone == null ? null : countryOf(phone);
            if (country == null || owner(phone) != null || !country.getAsJsonArray("packages").contains(product)) {
                // The purchase stays open, so the app may ask again without paying (no purchase_details).
                return Reply.error(422, 102, "phone_number", "Product", "Error getting number from twilio");
            }
            if (provisioning > 0) {
                // Twilio hands the number over later: the purchase is served, the user lists it then.
                JsonObject user = r.user;
                new Timer(true).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (server) {
                            allocate(user, phone, product);
                        }
                    }
                }, provisioning);
            } else {
                allocate(r.user, phone, product);
            }
        } else {
            credit(r.user, product.get("twilio_calling_credit").getAsDouble());
        }
        paid.addProperty("used", true);
        return Reply.ok(r.user);
    }

    private Reply renew(Request r) {
        String old = r.form.get("purchase[old_phone_number]");
        String fresh = r.form.get("purchase[new_phone_number]");
        JsonObject number = server.numbers.byPhone(r.user, old);
        JsonObject product = product(r.form.get("purchase[new_package_token]"));
        if (number == null) {
            return Reply.error(404, 404, "old_phone_number", "Purchase", "Unknown number");
        }
        JsonObject country = countryOf(old);
        if (product == null || !country.getAsJsonArray("packages").contains(product)) {
            return Reply.error(422, 102, "new_package_token", "Purchase", "This package is not sold for this number");
        }
        boolean change = fresh != null && !fresh.isEmpty() && !fresh.equals(old);
        if (change && (owner(fresh) != null || countryOf(fresh) != country)) {
            return Reply.error(422, 102, "new_phone_number", "Purchase", "Error getting number from twilio");
        }
        JsonObject paid = payment(r, product);
        if (paid == null) {
            return Reply.error(422, 102, "purchase_details", "Purchase", "No purchase of this product to use");
        }
        if (change) {
            number.addProperty("phone_number", fresh);
            number.addProperty("sid", "PN" + server.newToken());
        }
        long from = Math.max(System.currentTimeMillis(), time(number.get("expiration_date").getAsString()));
        number.addProperty("expiration_date", BackendServer.date(new Date(from + product.get("duration").getAsInt() * DAY)));
        credit(r.user, product.get("twilio_calling_credit").getAsDouble());
        paid.addProperty("used", true);
        refresh(r.user);
        return Reply.ok(r.user);
    }

    /**
     * The recorded purchase that pays for the product: the one purchase_details names (recorded now if new),
     * or with no purchase_details the user's open one of that product. Null if none, or if the purchase JSON
     * names another product or was used already.
     */
    private JsonObject payment(Request r, JsonObject product) {
        String username = r.user.get("username").getAsString();
        String token = product.get("token").getAsString();
        String details = r.form.get("purchase_details");
        JsonObject purchase;
        try {
            purchase = details == null || details.isEmpty() ? null : JsonParser.parseString(details).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        for (JsonObject p : purchases) {
            boolean mine = !p.get("used").getAsBoolean() && username.equals(p.get("username").getAsString())
                    && token.equals(p.get("product").getAsString());
            if (purchase == null ? mine : p.getAsJsonObject("purchase").get("purchaseToken").equals(purchase.get("purchaseToken"))) {
                return mine ? p : null;
            }
        }
        if (purchase == null || !purchase.has("purchaseToken")
                || !product.get("android_product_id").equals(purchase.get("productId"))) {
            return null;
        }
        JsonObject p = new JsonObject();
        p.addProperty("username", username);
        p.addProperty("product", token);
        p.add("purchase", purchase);
        p.addProperty("used", false);
        purchases.add(p);
        return p;
    }

    /** Gives the user the number for the product's duration, with the product's calling credit. */
    JsonObject allocate(JsonObject user, String phone, JsonObject product) {
        JsonObject number = numberJson(countryOf(phone), phone);
        number.addProperty("token", server.newToken());
        number.addProperty("sid", "PN" + server.newToken());
        number.addProperty("expiration_date", BackendServer.date(new Date(System.currentTimeMillis() + product.get("duration").getAsInt() * DAY)));
        JsonObject settings = new JsonObject();
        settings.addProperty("voice_mail_enabled", false);
        number.add("phone_number_setting", settings);
        user.getAsJsonArray("phone_numbers").add(number);
        credit(user, product.get("twilio_calling_credit").getAsDouble());
        refresh(user);
        return number;
    }

    /** Test helper: gives the user the number with the package's days and credit, as a served purchase does. */
    public JsonObject giveNumber(String username, String phone, String productToken) {
        synchronized (server) {
            return allocate(server.users.get(username), phone, product(productToken));
        }
    }

    /** Brings the expiry flags of the user's numbers up to date. */
    void refresh(JsonObject user) {
        long now = System.currentTimeMillis();
        for (JsonElement element : user.getAsJsonArray("phone_numbers")) {
            JsonObject number = element.getAsJsonObject();
            long expiry = time(number.get("expiration_date").getAsString());
            number.addProperty("is_expired", expiry < now);
            number.addProperty("is_renewable", now < expiry + catalogue.get("renewable_days_after_expiry").getAsInt() * DAY);
            number.addProperty("free_trial_expired", number.has("free_trial_expiration_date")
                    && time(number.get("free_trial_expiration_date").getAsString()) < now);
        }
    }

    /** Test helper: sets a number's expiry to daysLeft days from now; returns the "expiration" push text. */
    public String expireNumber(String username, String numberToken, int daysLeft) {
        synchronized (server) {
            JsonObject user = server.users.get(username);
            JsonObject number = server.numbers.byToken(user, numberToken);
            if (number.get("expiration_date").equals(number.get("free_trial_expiration_date"))) {
                number.addProperty("free_trial_expiration_date", BackendServer.date(new Date(System.currentTimeMillis() + daysLeft * DAY)));
            }
            number.addProperty("expiration_date", BackendServer.date(new Date(System.currentTimeMillis() + daysLeft * DAY)));
            refresh(user);
            JsonObject push = new JsonObject();
            push.addProperty("type", "expiration");
            push.addProperty("message", daysLeft < 0 ? "Your number " + number.get("phone_number").getAsString() + " has expired"
                    : "Your number " + number.get("phone_number").getAsString() + " expires in " + daysLeft + " days");
            server.numbers.push(username, push);
            return push.toString();
        }
    }

    void credit(JsonObject user, double amount) {
        JsonObject wallet = user.getAsJsonObject("wallet");
        wallet.addProperty("credits", Math.round((wallet.get("credits").getAsDouble() + amount) * 100) / 100.0);
    }

    JsonObject product(String token) {
        List<JsonElement> all = new ArrayList<>();
        catalogue.getAsJsonArray("credits").forEach(all::add);
        all.add(catalogue.get("free_trial"));
        for (JsonElement country : catalogue.getAsJsonArray("countries")) {
            country.getAsJsonObject().getAsJsonArray("packages").forEach(all::add);
        }
        for (JsonElement product : all) {
            if (product.getAsJsonObject().get("token").getAsString().equals(token)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject country(String iso) {
        for (JsonElement country : catalogue.getAsJsonArray("countries")) {
            if (country.getAsJsonObject().get("iso").getAsString().equalsIgnoreCase(String.valueOf(iso))) {
                return country.getAsJsonObject();
            }
        }
        return null;
    }

    /** The catalogue country that hands out this number, or null. */
    JsonObject countryOf(String phone) {
        for (JsonElement country : catalogue.getAsJsonArray("countries")) {
            for (JsonElement state : country.getAsJsonObject().getAsJsonArray("states")) {
                if (state.getAsJsonObject().getAsJsonArray("numbers").contains(new JsonPrimitive(phone))) {
                    return country.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The user who holds this number, or null. */
    JsonObject owner(String phone) {
        for (JsonObject user : server.users.values()) {
            if (server.numbers.byPhone(user, phone) != null) {
                return user;
            }
        }
        return null;
    }

    /** A country as CountryPurchase and Country read it. */
    JsonObject countryJson(JsonObject country) {
        JsonObject json = new JsonObject();
        json.add("flag", flagJson(country));
        for (String key : new String[] {"iso", "country", "country_code", "can_voice", "can_sms", "can_mms"}) {
            json.add(key, country.get(key));
        }
        json.addProperty("type_of_number", "local");
        JsonArray states = new JsonArray();
        for (JsonElement state : country.getAsJsonArray("states")) {
            JsonObject s = state.getAsJsonObject().deepCopy();
            s.remove("numbers");
            states.add(s);
        }
        json.add("twilio_states", states);
        json.add("products", country.get("packages").deepCopy());
        return json;
    }

    /** A number as TwilioPhoneNumber reads it, before it is handed out. */
    JsonObject numberJson(JsonObject country, String phone) {
        JsonObject number = new JsonObject();
        number.addProperty("phone_number", phone);
        for (String key : CAPABILITIES) {
            number.add(key, country.get(key));
        }
        number.add("flag", flagJson(country));
        number.add("mCountryCode", country.get("iso"));
        return number;
    }

    JsonObject flagJson(JsonObject country) {
        JsonObject flag = new JsonObject();
        flag.addProperty("original", BackendServer.URL + "/flags/" + country.get("iso").getAsString() + ".png");
        return flag;
    }

    /** A flag drawn as horizontal stripes of the given colours. */
    static byte[] flag(JsonArray colours) throws IOException {
        BufferedImage image = new BufferedImage(48, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        int stripe = 30 / colours.size();
        for (int i = 0; i < colours.size(); i++) {
            g.setColor(Color.decode(colours.get(i).getAsString()));
            g.fillRect(0, i * stripe, 48, i == colours.size() - 1 ? 30 - i * stripe : stripe);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Reads a date of BackendServer.date(). */
    static long time(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
    }
}
