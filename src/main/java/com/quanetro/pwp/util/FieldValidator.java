package com.quanetro.pwp.util;

import android.text.format.DateFormat;

import com.quanetro.pwp.ui.activity.DaggerActivity;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.regex.Pattern;

/**
 * This utility provides rules for validating cards.
 */
public class FieldValidator {
    private static final Pattern emailPattern = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
            "\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
            "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
            ")+"
            );

    private static final Pattern tenDigitsPattern =
            Pattern.compile("[0-9]{10}");

    /**
     * Label patterns run on lowercased text with .* on both sides, so they act as substring tests.
     * For example, "Pinterest" contains "pin" and counts as a password label.
     */
    private static final Pattern passwordLabelPattern =
            Pattern.compile(".*(password|pass|pin|code|pwd).*");

    private static final Pattern dateLabelPattern =
            Pattern.compile(".*(date).*");

    /**
     * An optional leading plus, then 10 to 13 digits with no separators. "+15551234567" matches;
     * "555-123-4567" does not.
     */
    private static final Pattern phonePattern =
            Pattern.compile("[\\+]?[0-9]{10,13}");

    /**
     * Run on the lowercased value, so any text starting with www, http or ftp matches, for example
     * "httpx".
     */
    private static final Pattern webAddressPattern =
            Pattern.compile("(www|http|ftp).*");

    private static final Pattern urlLabelPattern =
            Pattern.compile(".*(url|website|web|web site|web page|home page).*");

    private static final Pattern emailLabelPattern =
            Pattern.compile(".*(email|username|e-mail|user name|userid|user id).*");

    private static final Pattern phoneLabelPattern =
            Pattern.compile(".*(phone|phone number|contact number).*");

    /**
     * The number format is fixed to the default locale when the class loads.
     */
    private static final NumberFormat numberFormat =
            NumberFormat.getInstance();

    private static final ParsePosition parsePosition = new ParsePosition(0);

    /**
     * Returns true if the provided field value represents an email address.
     */
    public static boolean isEmailAddress(String value) {
        return emailPattern.matcher(value).matches();
    }

    /**
     * Returns true if the provided field label represents a email address.
     */
    public static boolean isEmailLabel(String label) {
        return emailLabelPattern.matcher(label.toLowerCase()).matches();
    }

    /**
     * Returns true if the provided field value equals ten digits.
     */
    public static boolean isTenDigits(String value) {
        // Exactly ten ASCII digits, with no spaces or dashes.
        return tenDigitsPattern.matcher(value).matches();
    }

    /**
     * Returns true if the provided field value is 10 to 13 digits, optionally preceded by a plus sign.
     */
    public static boolean isPhoneNumber(String value) {
        return phonePattern.matcher(value).matches();
    }

    /**
     * Returns true if the provided field label represents a Phone number.
     */
    public static boolean isPhoneLabel(String label) {
        return phoneLabelPattern.matcher(label.toLowerCase()).matches();
    }

    /**
     * Returns true if the provided field value is a number.
     */
    public static boolean isNumber(String value) {
        // True only when parsing consumes the whole string. "12abc" stops at index 2 and fails,
        // and "" is no number.
        parsePosition.setIndex(0);
        numberFormat.parse(value, parsePosition);
        return value.length() > 0 && value.length() == parsePosition.getIndex();
    }

    /**
     * Returns true if the provided field label represents a password value.
     */
    public static boolean isPasswordLabel(String label) {
        String text = label.toLowerCase();
        return passwordLabelPattern.matcher(text).matches();
    }

    /**
     * Returns true if the provided field label represents a date value.
     */
    public static boolean isDateLabel(String label) {
        String text = label.toLowerCase();
        return dateLabelPattern.matcher(text).matches();
    }

    /**
     * Returns true if the provided field value starts like a web address (www, http or ftp).
     */
    public static boolean isWebAddress(String value) {
        return webAddressPattern.matcher(value.toLowerCase()).matches();
    }

    /**
     * Returns true if the provided label represents a URL value.
     */
    public static boolean isUrlLabel(String label) {
        return urlLabelPattern.matcher(label.toLowerCase()).matches();
    }

    /**
     * Returns true if the provided field value parses as a date in the current locale's date format.
     */
    public static boolean isDate(String value) {
        // Uses the date format of the current activity's locale. Only ParseException is caught,
        // and a parse that stops before the end of the text still counts as a date.
        boolean isDate = false;
        try {
            DateFormat.getDateFormat(DaggerActivity.getInstance()).
                parse(value);
            isDate = true;
        }
        catch(ParseException e) {
        }

        return isDate;
    }
}
