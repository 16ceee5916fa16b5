/*
 * Renders a chat message that carries a vCard as a bubble with a name built from the card and the
 * send time, and can write that card into the device contacts. setContactMessage stores the
 * message and applies the direction style, and that styling step calls bindData to fill the text.
 * A SaveContactClickListener holding this view is attached at construction. saveContact parses a
 * vCard string and inserts a new raw contact with its name, phone and email rows in a single
 * applyBatch call.
 */
package com.landavex.heehaw.views.PushChat;

import a.c.X;
import a.c.o;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.hmp.release.R;
import com.pelvonia.sdk.ChatMessage;
import com.pelvonia.sdk.ContactChatMessage;

import java.util.ArrayList;

public class ContactMessageItemView extends RelativeLayout {
    ContactChatMessage contactMessage;
    private TextView timeView;
    private RelativeLayout containerView;
    private TextView nameView;
    private ImageView iconView;

    public ContactMessageItemView(Context context) {
        this(context, null);
    }

    public ContactMessageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactMessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor funnels into this one, so any creation path inflates the views and
        // attaches the click listener, in that order.
        initViews();
        bindClickListener();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_contact_chat, this, true);
        nameView = (TextView) findViewById(R.id.view_item_contact_chat_name);
        timeView = (TextView) findViewById(R.id.view_item_contact_chat_time);
        containerView = (RelativeLayout) findViewById(R.id.view_item_contact_chat_container);
        iconView = (ImageView) findViewById(R.id.view_item_contact_chat_iv);
    }

    /**
     * Outgoing messages align right with white text and the orange bubble icon; every other
     * direction aligns left with dark overlay text and the white icon.
     */
    private void applyDirectionStyle() {
        if (contactMessage.getDirection().equals(ChatMessage.Direction.OUTGOING)) {
            this.setGravity(Gravity.RIGHT);
            nameView.setTextColor(getResources().getColor(R.color.white));
            timeView.setTextColor(getResources().getColor(R.color.white));
            iconView.setImageResource(R.drawable.s10_orange_chat);
        } else {            // inbound
            this.setGravity(Gravity.LEFT);
            nameView.setTextColor(getResources().getColor(R.color.black_overlay));
            timeView.setTextColor(getResources().getColor(R.color.black_overlay));
            iconView.setImageResource(R.drawable.s10_white_chat);
        }
        // bindData runs only from here, so setContactMessage fills name and time through this
        // call; removing it leaves them unset.
        bindData();
    }

    public void bindClickListener() {
        this.setOnClickListener(new SaveContactClickListener(this));
    }

    public void bindData() {
        // Parses the message's vCard text; contactMessage must be set first, or this throws a
        // NullPointerException.
        a.f card = a.a_2.a(contactMessage.getvCard()).a();

        // Null parts become empty strings and the two are joined by one space, so a card with only
        // the second part set, say "Doe", shows " Doe" with a leading space.
        String name = (card.b().b() != null ? card.b().b() : "")
                + " " + (card.b().a() != null ? card.b().a() : "");

        nameView.setText(name);
        timeView.setText(AppUtils.formatDate(getContext(), contactMessage.getDate().getTime()));
    }

    public void setContactMessage(ContactChatMessage message) {
        this.contactMessage = message;
        applyDirectionStyle();
    }

    /**
     * Builds one operation list and applies it as a single batch; the vcard string is parsed the
     * same way as in bindData.
     */
    final void saveContact(String vcard) {
        a.f card = a.a_2.a(vcard).a();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // Operation 0 creates the raw contact with no account type or name; every later row refers
        // back to its id through index 0.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        String displayName = (card.b().b() != null ? card.b().b() : "")
                + " " + (card.b().a() != null ? card.b().a() : "");
        // withValueBackReference fills RAW_CONTACT_ID with the id produced by operation 0 at apply
        // time, so this insert must stay after it in the list.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName)
                .build());

        // Adds one phone row per element of card.e(), each typed TYPE_MOBILE; an empty collection
        // adds no rows.
        for (X phone : card.e()) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.a())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }

        // Likewise adds one email row per element of card.d(), each typed TYPE_WORK.
        for (o email : card.d()) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, email.b())
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        // Only the batch is guarded: any exception it throws, such as a SecurityException without
        // contact write permission, prints a stack trace and shows a short toast, while a parse
        // failure earlier in the method is not caught here.
        try {
            getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Contact could not be saved", Toast.LENGTH_SHORT).show();
        }
    }
}
