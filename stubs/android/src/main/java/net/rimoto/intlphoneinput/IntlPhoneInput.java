// Stand-in for net.rimoto:intlphoneinput (not served by Maven Central): a phone number field with a default
// country; libphonenumber decides validity and gives the E.164 number.
package net.rimoto.intlphoneinput;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class IntlPhoneInput extends LinearLayout {
    public interface IntlPhoneInputListener {
        void done(View view, boolean isValid);
    }

    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private final TextView countryView;
    private final EditText phoneEdit;
    private String iso;
    private IntlPhoneInputListener listener;

    public IntlPhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is a fixed label where the library shows a country spinner. The region given to
        // setEmptyDefault stays the only default region, so digits typed without a leading + are
        // read against that region.
        countryView = new TextView(context);
        phoneEdit = new EditText(context);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.done(IntlPhoneInput.this, isValid());
                }
            }
        });
        addView(countryView);
        addView(phoneEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setEmptyDefault(String iso) {
        this.iso = iso;
        countryView.setText(iso + " +" + phoneUtil.getCountryCodeForRegion(iso));
    }

    public void setOnValidityChange(IntlPhoneInputListener listener) {
        this.listener = listener;
    }

    public Phonenumber.PhoneNumber getPhoneNumber() {
        try {
            return phoneUtil.parse(phoneEdit.getText().toString(), iso);
        } catch (NumberParseException e) {
            return null;
        }
    }

    public String getNumber() {
        Phonenumber.PhoneNumber phoneNumber = getPhoneNumber();
        return phoneNumber == null ? null : phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public boolean isValid() {
        Phonenumber.PhoneNumber phoneNumber = getPhoneNumber();
        return phoneNumber != null && phoneUtil.isValidNumber(phoneNumber);
    }
}
