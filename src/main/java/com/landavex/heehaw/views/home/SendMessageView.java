/*
 * Provides a message input bar made of a text field and a send button that report to a
 * SendMessageListener. The view listens both to the button's clicks and to the field's text
 * changes. A click sends the current text if it is non-empty and then clears the field, and that
 * clearing reaches the listener as onTextCleared through the text watcher. disableInput and
 * lockInput put the bar into a read-only look, and requestInputFocus moves focus to the field.
 */
package com.landavex.heehaw.views.home;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landavex.hmp.release.R;

public class SendMessageView extends RelativeLayout implements TextWatcher, View.OnClickListener
{
    private EditText inputField;
    private ImageView sendButton;

    public SendMessageView(Context context)
    {
        this(context, null);
    }

    public SendMessageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SendMessageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
        setupListeners();
    }


    public void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.view_send_message, this, true);

        setBackgroundColor(getResources().getColor(R.color.gray_dark));

        sendButton = (ImageView) findViewById(R.id.view_send_message_iv_send);
        inputField = (EditText) findViewById(R.id.view_send_message_et_type);
    }

    public void setupListeners()
    {
        sendButton.setOnClickListener(this);
        inputField.addTextChangedListener(this);
    }

    /**
     * Optional, and null until setListener runs. While it is null, clicks do nothing and text
     * changes are not reported.
     */
    private SendMessageListener listener;

    @Override
    public void onClick(View v)
    {
        if (listener == null)
            return;

        switch (v.getId())
        {
            case R.id.view_send_message_iv_send:
                // TextUtils.isEmpty only checks length, so text made of spaces is still sent.
                if (!TextUtils.isEmpty(inputField.getText().toString()))
                {
                    listener.onSend(inputField.getText().toString());
                    // Clearing happens after onSend has received the text, and it triggers
                    // onTextChanged, which calls onTextCleared.
                    inputField.setText("");
                }
                break;
        }
    }

    public void setListener(SendMessageListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs on every edit, including setText calls made by this class, and reports whether the text
     * is now empty. With no listener, nothing is reported.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener == null)
            return;

        if (s.toString().isEmpty())
        {
            listener.onTextCleared();
        }
        else
        {
            listener.onTextEntered();
        }
    }

    /**
     * Disables the field, applies the locked look, then writes a notice into it. With a listener
     * set, that setText fires onTextEntered.
     */
    public void disableInput()
    {
        inputField.setEnabled(false);
        lockInput();
        inputField.setText("International SMS are not available");
    }

    /**
     * Makes the field unfocusable and swaps in the disabled background and send image. It does not
     * disable the field or the button, so the button's click handler stays attached.
     */
    public void lockInput()
    {
        inputField.setFocusable(false);
        sendButton.setImageResource(R.drawable.s06_send);
        inputField.setBackground(getResources().getDrawable(R.drawable.shape_background_input_text_disabled));
    }

    public void requestInputFocus()
    {
        inputField.requestFocus();
    }
}
