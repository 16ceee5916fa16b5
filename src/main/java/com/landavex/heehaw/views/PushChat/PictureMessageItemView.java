/*
 * Renders a picture chat message as a bubble with a thumbnail and the send time, and opens the
 * full image in a viewer app. loadImage first looks for name.jpg in the app's folder under the
 * shared Pictures directory and opens that file at once if present; otherwise it records the name
 * in pendingFileName and downloads the URL into a PictureTarget created with this view.
 * setPictureMessage stores the message, binds the content, then applies the direction style.
 */
package com.landavex.heehaw.views.PushChat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.hmp.release.R;
import com.pelvonia.sdk.ChatMessage;
import com.pelvonia.sdk.PictureChatMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

public class PictureMessageItemView extends RelativeLayout {
    PictureChatMessage pictureMessage;
    private ImageView imageView;
    private TextView timeView;
    private RelativeLayout containerView;
    private ImageView iconView;
    /**
     * Set by loadImage only when the image is not found in the cache, just before its download
     * starts.
     */
    String pendingFileName;

    /**
     * Picasso holds a Target only weakly, so this field keeps the target alive for as long as the
     * view exists.
     */
    private Target picassoTarget = new PictureTarget(this);

    public PictureMessageItemView(Context context) {
        this(context, null);
    }

    public PictureMessageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureMessageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindClickListener();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_picture_chat, this, true);
        imageView = (ImageView) findViewById(R.id.view_item_picture_chat_image);
        timeView = (TextView) findViewById(R.id.view_item_picture_chat_time);
        containerView = (RelativeLayout) findViewById(R.id.view_item_picture_chat_container);
        iconView = (ImageView) findViewById(R.id.view_item_picture_chat_iv);
    }

    /**
     * Outgoing messages align right with white time text and the orange bubble icon; every other
     * direction aligns left with dark text and the white icon.
     */
    private void applyDirectionStyle() {
        if (pictureMessage.getDirection().equals(ChatMessage.Direction.OUTGOING)) {
            this.setGravity(Gravity.RIGHT);
            timeView.setTextColor(getResources().getColor(R.color.white));
            iconView.setImageResource(R.drawable.s10_orange_chat);
        } else {            // inbound
            this.setGravity(Gravity.LEFT);
            timeView.setTextColor(getResources().getColor(R.color.black_overlay));
            iconView.setImageResource(R.drawable.s10_white_chat);
        }
    }

    public void bindClickListener() {
        this.setOnClickListener(new PictureClickListener(this));
    }

    public void bindData() {
        // Picasso shows the gallery drawable until the thumbnail arrives; pictureMessage must
        // already be set.
        Picasso.with(getContext()).load(pictureMessage.getPictureThumbnail()).placeholder(R.drawable.gallery).into(imageView);
        timeView.setText(AppUtils.formatDate(getContext(), pictureMessage.getDate().getTime()));
    }

    final void openImage(String path) {
        Intent photoIntent = new Intent(android.content.Intent.ACTION_VIEW);
        photoIntent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        getContext().startActivity(photoIntent);
    }

    final void loadImage(String name, String url) {
        // check for cache
        String cachePath = findCachedImage(name);
        // A cached file wins over the URL: for name "abc", <external
        // storage>/Pictures/<app_name>/abc.jpg is opened when it exists, and the URL is never
        // fetched.
        if (cachePath != null) { // is in cache, dont redownload
            openImage(cachePath);
        } else { // not cached, download it
            // Recorded before the load starts; a second uncached call before the first download
            // ends overwrites it.
            pendingFileName = name;
            Picasso.with(getContext()).load(url).into(picassoTarget);
        }
    }

    private String findCachedImage(String name) {
        // The folder path is built from external storage, the standard Pictures directory and the
        // app_name string resource, read on every call.
        File directory = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + getContext().getString(R.string.app_name));
        String path = null;

        // A missing folder is created and null is returned, since nothing can be cached in it yet.
        if (!directory.exists()) {
            directory.mkdir();
        } else {
            File image = new File(directory.getAbsolutePath() + File.separator + name + ".jpg"); // chat images are looked up as name.jpg
            // Only an existing file yields a path; null tells loadImage to download.
            if (image.exists()) {
                path = image.getAbsolutePath();
            }
        }
        return path;
    }

    /**
     * pictureMessage is stored first because bindData and applyDirectionStyle both read it; the
     * content is bound before the style here.
     */
    public void setPictureMessage(PictureChatMessage message) {
        this.pictureMessage = message;
        bindData();
        applyDirectionStyle();
    }
}
