/*
 * Shows one tutorial step as a title and an image looked up by drawable name. The constructor
 * inflates the views, and setItem stores the title and image name and binds both at once.
 */
package com.landavex.heehaw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavex.hmp.release.R;

public class TutorialitemView extends LinearLayout {
    private String title;
    private String imageName;
    private ImageView imageView;
    private TextView titleView;

    public TutorialitemView(Context context) {
        this(context, null);
    }

    public TutorialitemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TutorialitemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        setupExtras();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_tutorial_item, this, true);
        imageView = (ImageView) findViewById(R.id.view_tutorial_item_imageview);
        titleView = (TextView) findViewById(R.id.view_tutorial_item_textview);
    }

    public void setupExtras(){
    }

    public void setItem(String title, String imageName) {
        this.title = title;
        this.imageName = imageName;
        bindContent();
    }

    public void bindContent() {
        titleView.setText(title);
        // getIdentifier maps the name to a drawable id in the app's package, e.g. "step_one" gives
        // R.drawable.step_one; an unknown name yields 0, and getDrawable(0) throws
        // Resources.NotFoundException.
        imageView.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(imageName, "drawable", getContext().getPackageName())));
    }
}
