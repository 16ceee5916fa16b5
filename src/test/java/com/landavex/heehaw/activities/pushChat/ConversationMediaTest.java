/*
 * Drives one conversation screen from end to end under Robolectric. It fakes the device's media
 * store and contacts through DeviceProvider, a GPS fix and a camera app. It then attaches a photo,
 * a gallery video, a too-long camera video, a contact card and the location, checking each message
 * the chat server records. Next it sends the server's copies back from the other account and taps
 * each received item, checking the viewer intents and that the card is saved. Each step runs in
 * order: a menu click starts an activity, answer() returns its result, and sent() waits for the
 * next server message.
 */
package com.landavex.heehaw.activities.pushChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.activities.NavigationManagerActivity;
import com.landavex.heehaw.activities.UserWithNumber;
import com.landavex.hmp.release.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ChatServer;
import standin.PushPlatformServer;

/** J51: pictures, videos, contact cards and locations in a conversation. */
@RunWith(RobolectricTestRunner.class)
public class ConversationMediaTest {

    /** The device's media store and contacts as a test fills them: a row per uri, files, inserted rows. */
    public static class DeviceProvider extends ContentProvider {
        /**
         * One row per exact uri. The maps are static, so the registrations under both the media
         * and the contacts authority see the same data the test puts in.
         */
        static final Map<Uri, Map<String, Object>> rows = new HashMap<>();
        /**
         * Files that openAssetFile serves, keyed by the uri the app opens.
         */
        static final Map<Uri, File> files = new HashMap<>();
        /**
         * Every ContentValues passed to insert, in call order; the test counts them after the card
         * is saved.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only an exact uri match gives a row; any other uri gets a null cursor.
            Map<String, Object> row = rows.get(uri);
            if (row == null) {
                return null;
            }
            // With no projection every stored column comes back; a requested column the row lacks
            // gets a null cell, because Map.get returns null. For example, {DATA, DURATION} on the
            // gallery video row gives its path and 8000.
            String[] columns = projection != null ? projection : row.keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            MatrixCursor.RowBuilder values = cursor.newRow();
            for (String column : columns) {
                values.add(row.get(column));
            }
            return cursor;
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
            // A uri missing from files makes the open fail, and that failure ends up in the
            // IllegalStateException below.
            try {
                // the phone book streams a vCard, declaring no length
                long length = uri.toString().startsWith(ContactsContract.Contacts.CONTENT_VCARD_URI.toString())
                        ? AssetFileDescriptor.UNKNOWN_LENGTH : files.get(uri).length();
                return new AssetFileDescriptor(ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.MODE_READ_ONLY), 0, length);
            } catch (Exception e) {
                // The override declares no checked exception, so the FileNotFoundException and any
                // runtime failure are rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The id is the running count of inserts across all uris, starting at 1: the third
            // insert of the run returns its uri with /3 appended.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        /** The media scan of a file the camera is to write: the file stays as it is. */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The method name and extras are ignored; the answer only carries the path back as a
            // file: uri, so the file the camera writes is the one the app reads.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes into the app's cache dir, replacing any file of the same name; the returned path is
     * what a row's DATA column points at.
     */
    private static File file(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Arguments alternate column name and value, and names must be Strings. For example, (DATA,
     * "/x.mp4", DURATION, 25000) gives two entries.
     */
    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /** Answers the activity the conversation started for a result, as the picked app would. */
    private static Intent answer(Activity conversation, Intent data) {
        // Takes the started intent off the shadow's record, so the next answer() sees a later
        // start.
        Intent started = shadowOf(conversation).getNextStartedActivity();
        // RESULT_OK with data that may be null, as the camera returns it after writing to the
        // promised file.
        shadowOf(conversation).receiveResult(started, Activity.RESULT_OK, data);
        return started;
    }

    /**
     * count is the server's total, and the opening text is message 1, so the photo is 2 and the
     * location is 5. The wait needs an exact size, and the last message must have the given type;
     * its data object is returned.
     */
    private static JsonObject sent(ChatServer chat, int count, String type) throws Exception {
        AppRun.waitFor("the " + type + " on the server", () -> chat.messages.size() == count);
        JsonObject body = chat.messages.get(count - 1).getAsJsonObject("body");
        assertEquals(type, body.get("type").getAsString());
        return body.getAsJsonObject("data");
    }

    @Test
    public void j51PicturesVideosContactsAndLocationsAreSentAndOpened() throws Exception {
        JsonObject ana = UserWithNumber.add(AppRun.fresh());
        ChatServer chat = PushPlatformServer.get().chat;
        String anaJid = ChatTest.chatId(ana, "ana");
        String bobJid = PushPlatformServer.get().openChatAccount("bob").get("jid").getAsString();
        Context app = RuntimeEnvironment.getApplication();
        // a device's shared storage has its Pictures folder
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs();
        // With the media authority, MediaStore uris resolve here. With the contacts authority,
        // both the contact row and the vCard uri resolve here.
        Robolectric.setupContentProvider(DeviceProvider.class, "media");
        Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4168);
        here.setLongitude(-3.7038);
        // A last known fix with the current time; its latitude and longitude come back in the
        // location message and the geo intent later.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ComponentName camera = new ComponentName("com.example.camera", "Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        // Implicit activity intents match only filters with the DEFAULT category, so without it
        // the capture intent would find no camera.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);

        // Dated a minute back, this text creates the chat and is server message 1.
        chat.sendText(bobJid, anaJid, "send me things", new Date(System.currentTimeMillis() - 60000));
        ActivityController<NavigationManagerActivity> main = ChatTest.chats(anaJid);
        ListView chats = (ListView) main.get().findViewById(R.id.fragment_chat_list_listView_chats);
        AppRun.waitFor("the chat", () -> chats.getAdapter().getCount() == 1);
        chats.performItemClick(chats.getAdapter().getView(0, null, chats), 0, 0);
        // Row 0 is the only chat, and tapping it starts the conversation activity, built here.
        ConversationActivity conversation = ChatTest.next(main.get(), ConversationActivity.class);

        // a photo from the camera, uploaded then sent
        shadowOf(conversation).clickMenuItem(R.id.menu_conversation_attach_picture);
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The capture intent is peeked, not taken, so that answer() can still consume it. A 4x4
        // JPEG goes to the path in its EXTRA_OUTPUT.
        try (FileOutputStream out = new FileOutputStream(((Uri) shadowOf(conversation).peekNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(conversation, null);
        JsonObject picture = sent(chat, 2, "picture");
        assertTrue(picture.get("url").getAsString().startsWith(ChatServer.URL + "/files/"));

        // a video from the gallery
        shadowOf(conversation).clickMenuItem(R.id.menu_conversation_from_gallery);
        // The gallery item asks through a dialog; the second choice is answered below with a video
        // uri.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice).clickOnItem(1);
        Uri video = Uri.parse("content://media/external/video/media/7");
        // The row must exist before the result arrives, because the app queries the returned uri.
        // It points at a 4-byte file with a duration of 8000 ms.
        DeviceProvider.rows.put(video, row(MediaStore.Video.Media.DATA, file("clip.mp4", new byte[] {0, 0, 0, 24}).getPath(),
                MediaStore.Video.Media.DURATION, 8000));
        answer(conversation, new Intent().setData(video));
        assertTrue(sent(chat, 3, "video").get("url").getAsString().endsWith("/clip.mp4"));
        // a camera video over 20 s is refused
        shadowOf(conversation).clickMenuItem(R.id.menu_conversation_attach_video);
        // The same uri now reports 25000 ms. The path need not exist, and no server message
        // follows, so the count stays at 3.
        DeviceProvider.rows.put(video, row(MediaStore.Video.Media.DATA, "/x.mp4", MediaStore.Video.Media.DURATION, 25000));
        answer(conversation, new Intent().setData(video));
        assertTrue(AppRun.screen(conversation).contains(conversation.getString(R.string.error_chat_video_not_created)));
        // Dismissed so that the next dialog lookup finds the contact card's confirmation and not
        // this error.
        AppRun.dialog().dismiss();

        // a contact card picked from the phone's contacts
        shadowOf(conversation).clickMenuItem(R.id.menu_conversation_contact);
        Uri contact = Uri.parse("content://com.android.contacts/contacts/5");
        DeviceProvider.rows.put(contact, row(ContactsContract.Contacts.LOOKUP_KEY, "k5", ContactsContract.Contacts.DISPLAY_NAME, "Carol Jones"));
        String vcard = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Jones;Carol\r\nFN:Carol Jones\r\nTEL:+34600111222\r\nEMAIL:carol@example.com\r\nEND:VCARD\r\n";
        // The vCard is stored under the vCard uri with the row's lookup key appended.
        // openAssetFile finds it only if the app builds the uri from the queried LOOKUP_KEY.
        DeviceProvider.files.put(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, "k5"), file("carol.vcf", vcard.getBytes("UTF-8")));
        answer(conversation, new Intent().setData(contact));
        JsonObject card = sent(chat, 4, "contact");
        assertEquals("Carol Jones", card.get("name").getAsString());
        // The card has to arrive unchanged, CRLF line ends included.
        assertEquals(vcard, card.get("vcard").getAsString());

        // where the user is
        shadowOf(conversation).clickMenuItem(R.id.menu_conversation_location);
        JsonObject position = sent(chat, 5, "location").getAsJsonObject("position");
        // Compared to 1e-9 against the fix set on the location manager.
        assertEquals(40.4168, position.get("lat").getAsDouble(), 1e-9);

        // bob sends them back (his clock a minute ahead: they come last); each opens (the card saves) on a tap
        Date now = new Date(System.currentTimeMillis() + 60000);
        chat.sendMessage(bobJid, anaJid, "picture", picture, now);
        // Server list indexes are zero-based: 0 text, 1 picture, 2 video, 3 contact, 4 location,
        // so these re-send the video and location data.
        chat.sendMessage(bobJid, anaJid, "video", chat.messages.get(2).getAsJsonObject("body").getAsJsonObject("data"), now);
        chat.sendMessage(bobJid, anaJid, "location", chat.messages.get(4).getAsJsonObject("body").getAsJsonObject("data"), now);
        chat.sendMessage(bobJid, anaJid, "contact", card, now);
        // Nine: the opening text, four sent items (the refused video sends none) and the four
        // received ones.
        AppRun.waitFor("the received messages", () -> ChatTest.messages(conversation) == 9);
        ListView list = conversation.messagesList;
        Map<String, Integer> received = new HashMap<>();
        // Each view is built fresh after the headers. A later position replaces an earlier one of
        // the same class, so with the received items listed last the map points at them.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            received.put(list.getAdapter().getView(i, null, list).getClass().getSimpleName(), i);
        }
        list.getAdapter().getView(received.get("VideoMessageItemView"), null, list).performClick();
        Intent viewer = shadowOf(conversation).getNextStartedActivity();
        assertEquals("video/*", viewer.getType());
        list.getAdapter().getView(received.get("LocationMessageItemView"), null, list).performClick();
        assertEquals("geo:0,0?q=40.4168,-3.7038", shadowOf(conversation).getNextStartedActivity().getDataString());
        list.getAdapter().getView(received.get("PictureMessageItemView"), null, list).performClick();
        // The picture viewer starts only after some wait, so the intent is peeked until it
        // appears.
        AppRun.waitFor("the picture viewer", () -> shadowOf(conversation).peekNextStartedActivity() != null);
        assertEquals("image/*", shadowOf(conversation).getNextStartedActivity().getType());

        list.getAdapter().getView(received.get("ContactMessageItemView"), null, list).performClick();
        // The card's tap asks for confirmation, and its OK saves the contact.
        AppRun.dialog().findViewById(R.id.dialog_confirmation_textview_ok).performClick();
        // All inserts of the whole run, counted together; the list itself is the failure message,
        // and some row must hold the card's phone number.
        assertEquals(4, DeviceProvider.inserted.size());
        assertTrue(DeviceProvider.inserted.toString(), DeviceProvider.inserted.toString().contains("+34600111222"));
    }
}
