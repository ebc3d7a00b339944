/*
 * Lays out three phone-keypad text fields in one row, weighted 2:1:1; getCard strips spaces,
 * requires 13 to 19 digits passing a Luhn checksum, a 3- or 4-digit CVC and an MM/YY expiry no
 * earlier than the current month, else null.
 */
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Calendar;

/**
 * Stand-in for Stripe's CardInputWidget: fields for the card number, the expiry (MM/YY) and the
 * CVC. getCard gives a Card only when all three are complete and valid, else null.
 */
public class CardInputWidget extends LinearLayout {
    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        numberField = addField(context, "1234 5678 9012 3456", 2f);
        expiryField = addField(context, "MM/YY", 1f);
        cvcField = addField(context, "CVC", 1f);
    }

    private EditText addField(Context context, String hint, float weight) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_PHONE);
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    public Card getCard() {
        String number = numberField.getText().toString().replace(" ", "");
        String[] expiry = expiryField.getText().toString().trim().split("/");
        String cvc = cvcField.getText().toString().trim();
        if (!number.matches("\\d{13,19}") || !passesLuhn(number) || !cvc.matches("\\d{3,4}")
                || expiry.length != 2 || !expiry[0].matches("\\d{1,2}") || !expiry[1].matches("\\d{2}")) {
            return null;
        }
        int month = Integer.parseInt(expiry[0]);
        int year = 2000 + Integer.parseInt(expiry[1]);
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.MONTH) + 1;
        int thisYear = now.get(Calendar.YEAR);
        if (month < 1 || month > 12 || year < thisYear || (year == thisYear && month < thisMonth)) {
            return null;
        }
        return new Card(number, month, year, cvc);
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        numberField.setEnabled(enabled);
        expiryField.setEnabled(enabled);
        cvcField.setEnabled(enabled);
    }
}
