/*
 * Countdown dialog that starts a 15-second timer as soon as it is created, showing a progress bar,
 * a spinning fire image and a seconds label that BombTimer updates. Pressing either button stops
 * the timer and reports cancel or erase to the BombListener. If the timer runs out first,
 * BombTimer calls the erase callback itself with a null view. The timer, progress bar, label,
 * listener and cancel flag are package-visible because BombTimer reads and writes them directly.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landavex.hmp.release.R;

public class BombDialog extends BaseDialog implements View.OnClickListener {

    static final String TAG = BombDialog.class.getSimpleName();

    private View cancelButton;
    private View eraseButton;
    ProgressBar progressBar;
    TextView infoText;
    private View bombImage;
    private View fireView;
    CountDownTimer countDownTimer;

    BombListener listener;

    /**
     * Set by the cancel button and read by BombTimer.onFinish to skip the automatic erase.
     */
    boolean userCanceled = false;

    /**
     * Total countdown in milliseconds; it is also the progress bar maximum, so progress counts
     * elapsed milliseconds.
     */
    static final int MILLIS = 15000;

    public BombDialog(Context context, BombListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_bomb);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
    }

    private void initViews() {
        cancelButton = (TextView) findViewById(R.id.dialog_bomb_tv_cancel);
        eraseButton = (TextView) findViewById(R.id.dialog_bomb_tv_erase);
        infoText = (TextView) findViewById(R.id.dialog_bomb_tv_info);
        bombImage = (ImageView) findViewById(R.id.dialog_bomb_iv_bomb);
        progressBar = (ProgressBar) findViewById(R.id.dialog_error_pb);
        fireView = findViewById(R.id.dialog_bomb_iv_fire);

        progressBar.setProgress(0);
        progressBar.setMax(MILLIS);

        // Three full turns over 3000 ms around the image centre give one steady turn per second
        // with the linear interpolator.
        RotateAnimation an = new RotateAnimation(0, 1080, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        an.setInterpolator(new LinearInterpolator());
        an.setRepeatCount(Animation.INFINITE);
        an.setDuration(3000);
        fireView.startAnimation(an);

        // Ticks every 50 ms; starting it here ties the countdown to the dialog's first onCreate.
        countDownTimer = new BombTimer(this, MILLIS, 50);
        countDownTimer.start();
    }

    @Override
    public void onClick(View view) {

        // A null listener skips both callbacks, but the timer is still canceled below; the dialog
        // is not dismissed here.
        if (listener != null)
            switch (view.getId()) {
                case R.id.dialog_bomb_tv_cancel:
                    Log.d(TAG, "User canceled");
                    userCanceled = true;
                    listener.onCancel2();
                    break;
                case R.id.dialog_bomb_tv_erase:
                    Log.d(TAG, "User Force Erase");
                    listener.onEraseClicked(view);
                    break;
            }

        // Any button press ends the countdown
        countDownTimer.cancel();
    }

    @Override
    public void cancel() {
        // Back or an outside tap ends the countdown too
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.cancel();
    }
}
