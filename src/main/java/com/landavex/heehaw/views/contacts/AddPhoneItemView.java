/*
 * Editable row for one phone entry of a contact. A spinner picks the label from the
 * add_contact_items array, an edit field holds the number, and a delete button reports the row to
 * a PhoneDeleteListener. The row owns a SubContact: SpinnerItemListener writes the chosen label
 * into it, and PhoneNumberWatcher watches the number field. setSubContact or
 * setSubContactPhoneOnly swaps in another SubContact and copies its label and number into the
 * widgets.
 */
package com.landavex.heehaw.views.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.hmp.release.R;

import java.util.Arrays;

public class AddPhoneItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Package-visible so SpinnerItemListener can read the selected label.
     */
    Spinner phoneNameSpinner;
    private EditText phoneNumberEdit;
    private View deleteButton;
    /**
     * Starts as an empty SubContact built in initViews; the setters replace it, and the spinner
     * listener writes into whichever one is current.
     */
    SubContact subContact;
    private String selectedName;
    private PhoneDeleteListener listener;
    /**
     * When true, bindFields selects the Phone label instead of the SubContact's own name.
     */
    private boolean phoneOnly;
    /**
     * Starts true. PhoneNumberWatcher updates it as the number is typed.
     */
    boolean valid = true;

    public void setListener(PhoneDeleteListener listener) {
        this.listener = listener;
    }

    public boolean isValid() {
        return valid;
    }

    public void hideDelete() {
        // INVISIBLE rather than GONE keeps the button's space in the row's layout.
        deleteButton.setVisibility(INVISIBLE);
    }

    public AddPhoneItemView(Context context) {
        this(context, null);
    }

    public AddPhoneItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddPhoneItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        setupListeners();
    }

    public void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_add_phone_item, this, true);
        // Children sized by layout weight share a total of 9.
        setWeightSum(9);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        phoneNameSpinner = (Spinner) findViewById(R.id.view_add_phone_item_spinner_phonename);
        phoneNumberEdit = (EditText) findViewById(R.id.view_add_phone_item_editext_phonenumber);
        deleteButton = findViewById(R.id.view_add_phone_item_imageview_delete);
        ArrayAdapter adapter = new ArrayAdapter<>(getContext(), R.layout.view_add_contact_spinner_item_selected, getResources().getStringArray(R.array.add_contact_items));
        adapter.setDropDownViewResource(R.layout.view_add_contact_spinner_item);
        phoneNameSpinner.setAdapter(adapter);

        subContact = new SubContact();

    }

    public SubContact getSubContact(){
        return subContact;
    }

    public boolean hasPhoneNumber(){
        // Reads the edit field, not the SubContact, so it reflects what is typed right now.
        return !TextUtils.isEmpty(phoneNumberEdit.getText().toString());
    }

    public void setupListeners() {
        phoneNameSpinner.setOnItemSelectedListener(new SpinnerItemListener(this));
        phoneNumberEdit.addTextChangedListener(new PhoneNumberWatcher(this));
        selectedName = getResources().getStringArray(R.array.add_contact_items)[0];
        deleteButton.setOnClickListener(this);
    }

    public void bindFields(){
        if(!phoneOnly) {
            // indexOf finds the stored name's position in the label array, e.g. a name equal to
            // the array's second entry selects position 1; a name not in the array gives -1.
            phoneNameSpinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.add_contact_items)).indexOf(subContact.getName()));
        }else{
            // Looks up the literal string Phone, so the label array must contain exactly that
            // entry for the selection to match.
            phoneNameSpinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.add_contact_items)).indexOf("Phone"));
        }
        // Setting the text also fires PhoneNumberWatcher, just as typing would.
        phoneNumberEdit.setText(subContact.getPhoneNumber());
    }

    public void setSubContact(SubContact SubContact){
        this.subContact = SubContact;
        bindFields();
    }

    public void setSubContactPhoneOnly(SubContact subContact, boolean phoneOnly){
        this.subContact = subContact;
        this.phoneOnly = phoneOnly;
        bindFields();
    }

    @Override
    public void onClick(View v) {
        // Without a listener, delete taps are ignored.
        if(listener != null){
            switch (v.getId()){
                case R.id.view_add_phone_item_imageview_delete:
                    listener.onDeleteClicked(this);
                    break;
            }
        }
    }
}
