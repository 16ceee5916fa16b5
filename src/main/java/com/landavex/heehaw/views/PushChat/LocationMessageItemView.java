/*
 * Renders a chat message carrying a location as a bubble with a map thumbnail and the send time,
 * and opens that location in a map app. setLocationMessage stores the message, applies the
 * direction style, then loads the thumbnail and time. A LocationClickListener holding this view is
 * attached at construction. openMap builds a geo URI from a latitude and longitude and tries the
 * Google Maps activity first, then any app that can view it.
 */
package com.landavex.heehaw.views.PushChat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.hmp.release.R;
import com.pelvonia.sdk.ChatMessage;
import com.pelvonia.sdk.LocationChatMessage;
import com.squareup.picasso.Picasso;

public class LocationMessageItemView extends RelativeLayout {
    LocationChatMessage locationMessage;
    private ImageView thumbnailView;
    private TextView timeView;
    private RelativeLayout containerView;
    private ImageView iconView;

    public LocationMessageItemView(Context context) {
        this(context, null);
    }

    public LocationMessageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationMessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindClickListener();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_location_chat, this, true);
        thumbnailView = (ImageView) findViewById(R.id.view_item_location_chat_image);
        timeView = (TextView) findViewById(R.id.view_item_location_chat_time);
        containerView = (RelativeLayout) findViewById(R.id.view_item_location_chat_container);
        iconView = (ImageView) findViewById(R.id.view_item_location_chat_iv);
    }

    private void applyDirectionStyle() {
        // Outgoing messages sit on the right with white time text and the orange bubble icon;
        // every other direction sits on the left with dark text and the white icon.
        if (locationMessage.getDirection().equals(ChatMessage.Direction.OUTGOING)) {
            this.setGravity(Gravity.RIGHT);
            this.setHorizontalGravity(Gravity.RIGHT);
            timeView.setTextColor(getResources().getColor(R.color.white));
            iconView.setImageResource(R.drawable.s10_orange_chat);
        } else {            // inbound
            this.setGravity(Gravity.LEFT);
            this.setHorizontalGravity(Gravity.LEFT);
            timeView.setTextColor(getResources().getColor(R.color.black_overlay));
            iconView.setImageResource(R.drawable.s10_white_chat);
        }
    }

    public void bindClickListener() {
        this.setOnClickListener(new LocationClickListener(this));
    }

    public void openMap(String lat, String lng, Context context) {
        // Builds a geo query, e.g. lat "52.1" and lng "4.3" give geo:0,0?q=52.1,4.3; the strings
        // are appended exactly as passed in.
        StringBuilder uri = new StringBuilder();
        uri.append("geo:0,0?q=");
        uri.append(lat);
        uri.append(",");
        uri.append(lng);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri.toString()));
        // Naming the Maps component explicitly makes startActivity throw ActivityNotFoundException
        // when that component is not installed, which triggers the fallback below.
        intent.setClassName("com.google.android.apps.maps",
                "com.google.android.maps.MapsActivity");

        try {
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Falls back to an implicit ACTION_VIEW intent that any geo-capable app can handle; if
            // none exists, the second exception is swallowed and the click does nothing.
            try {
                // try starting without google maps
                intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri.toString()));
                context.startActivity(intent);
            } catch (ActivityNotFoundException innerException) {
                // no app can show the location
            }
        }
    }

    public void bindData() {
        // Picasso shows the location drawable in the thumbnail view until the thumbnail image
        // arrives.
        Picasso.with(getContext()).load(locationMessage.getLocationThumbnail()).placeholder(R.drawable.location).into(thumbnailView);
        timeView.setText(AppUtils.formatDate(getContext(), locationMessage.getDate().getTime()));
    }

    /**
     * locationMessage must be stored before styling and binding, since both dereference it; the
     * style is applied before the content.
     */
    public void setLocationMessage(LocationChatMessage message) {
        this.locationMessage = message;
        applyDirectionStyle();
        bindData();
    }
}
