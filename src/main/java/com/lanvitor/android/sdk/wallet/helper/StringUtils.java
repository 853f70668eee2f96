package com.lanvitor.android.sdk.wallet.helper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.Locale;

public class StringUtils {
    /**
     * Checks if a String is whitespace, empty ("") or null.
     * <p>
     * StringUtils.isBlank(null)      = true
     * StringUtils.isBlank("")        = true
     * StringUtils.isBlank(" ")       = true
     * StringUtils.isBlank("bob")     = false
     * StringUtils.isBlank("  bob  ") = false
     *
     * @param str the String to check, may be null
     * @return {@code true} if the String is null, empty or whitespace
     */
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if ((Character.isWhitespace(str.charAt(i)) == false)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }

    public static String trim(String target) {
        if (null == target) return "";
        return target.trim();
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    public static CharSequence applyClickSpan(final String text, String clickableText, ClickableSpan span) {
        SpannableString spanString = new SpannableString(text);

        // Each search restarts after the previous match, so matches never overlap; the given span
        // is set on the first match and a delegating span on each later one, and an empty
        // clickableText would loop forever.
        final ClickableSpan source = span;
        ClickableSpan target = span;
        for (int index = text.indexOf(clickableText); index >= 0; index = text.indexOf(clickableText, index + clickableText.length())) {
            spanString.setSpan(target, index, index + clickableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            target = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    source.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    source.updateDrawState(ds);
                }
            };
        }

        return spanString;
    }

    /**
     * Removes spaces, then groups digits in fours, for example "6222020212345678901" becomes "6222
     * 0202 1234 5678 901"; null or blank input is returned unchanged.
     */
    public static String formatBankCard(final String savedCardNo) {
        String formattedCardNo = savedCardNo;

        if (!StringUtils.isBlank(savedCardNo)) {
            formattedCardNo = savedCardNo.replace(" ", "");
            StringBuilder cardNoBuilder = new StringBuilder();

            for (int i = 0; i < formattedCardNo.length(); i++) {
                cardNoBuilder.append(formattedCardNo.charAt(i));

                // The check against the last index keeps a trailing space off a length that is a
                // multiple of four.
                if ((i + 1) % 4 == 0 && i < formattedCardNo.length() - 1) {
                    cardNoBuilder.append(" ");
                }
            }

            formattedCardNo = cardNoBuilder.toString();
        }

        return formattedCardNo;
    }

    public static boolean isHttpUrl(final String targetUrl) {
        return targetUrl != null && targetUrl.length() >= "http://".length() &&
                (startsWith(targetUrl, "http://") || startsWith(targetUrl, "https://"));
    }

    /**
     * Tests if a CharSequence starts with a specified prefix.
     *
     * <p>{@code null}s are handled without exceptions. Two {@code null}
     * references are considered to be equal. The comparison is case-insensitive.</p>
     *
     * <pre>
     * StringUtils.startsWith(null, null)      = true
     * StringUtils.startsWith(null, "abc")     = false
     * StringUtils.startsWith("abcdef", null)  = false
     * StringUtils.startsWith("abcdef", "abc") = true
     * StringUtils.startsWith("ABCDEF", "abc") = true
     * </pre>
     *
     * @param str      the CharSequence to check, may be null
     * @param prefix   the prefix to find, may be null
     * @return {@code true} if the CharSequence starts with the prefix, case-insensitive, or
     * both {@code null}
     */
    public static boolean startsWith(final CharSequence str, final CharSequence prefix) {
        if (str == null || prefix == null) {
            return str == null && prefix == null;
        }
        if (prefix.length() > str.length()) {
            return false;
        }
        return regionMatchesAt(str, true, 0, prefix, 0, prefix.length());
    }

    /**
     * Implementation of regionMatches for CharSequences.
     *
     * @param cs         the {@code CharSequence} to be processed
     * @param ignoreCase whether or not to be case insensitive
     * @param thisStart  the index to start on the {@code cs} CharSequence
     * @param substring  the {@code CharSequence} to be looked for
     * @param start      the index to start on the {@code substring} CharSequence
     * @param length     character length of the region
     * @return whether the region matched
     */
    private static boolean regionMatchesAt(final CharSequence cs,
                                           final boolean ignoreCase, final int thisStart,
                                           final CharSequence substring, final int start,
                                           final int length) {
        // For two Strings, the String.regionMatches method of the JDK is used; the loop below
        // handles other CharSequences.
        if (cs instanceof String && substring instanceof String) {
            return ((String) cs).regionMatches(ignoreCase, thisStart, (String) substring, start, length);
        }

        int index1 = thisStart;
        int index2 = start;
        int tmpLen = length;

        while (tmpLen-- > 0) {
            final char c1 = cs.charAt(index1++);
            final char c2 = substring.charAt(index2++);

            if (c1 == c2) {
                continue;
            }

            if (!ignoreCase) {
                return false;
            }

            // case-insensitive comparison
            if (Character.toUpperCase(c1) != Character.toUpperCase(c2)
                    && Character.toLowerCase(c1) != Character.toLowerCase(c2)) {
                return false;
            }
        }

        return true;
    }
}
