/*
 * Stand-in for com.hbb20's CountryCodePicker view (not served here): shows the picked country's
 * dialling code, which libphonenumber gives.
 */
package com.hbb20;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class CountryCodePicker extends TextView {
    private int countryCode;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCountry(Locale.getDefault().getCountry());
    }

    /** With true, takes the country from the phone's network, else from the locale. */
    public void setAutoDetectedCountry(boolean autoDetect) {
        if (!autoDetect) {
            return;
        }
        TelephonyManager telephony = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String region = telephony == null ? null : telephony.getNetworkCountryIso();
        setCountry(region == null || region.isEmpty() ? Locale.getDefault().getCountry() : region);
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + countryCode;
    }

    private void setCountry(String region) {
        countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region.toUpperCase(Locale.US));
        setText(getSelectedCountryCodeWithPlus());
    }
}
