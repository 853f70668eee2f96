/*
 * Argument checks that throw a bare IllegalArgumentException. checkTrue rejects null or false, and
 * requireNotBlank returns the trimmed text or throws when the text is null or whitespace-only.
 */
package com.lanvitor.android.sdk.wallet.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class Preconditions {
    public static boolean checkTrue(@Nullable Boolean goodArgument) throws IllegalArgumentException {
        if (null == goodArgument || !goodArgument) throw new IllegalArgumentException();
        return true;
    }

    @NonNull
    public static String requireNotBlank(@Nullable String target) throws IllegalArgumentException {
        String result = StringUtils.trim(target);
        if (result.length() == 0) throw new IllegalArgumentException();

        return result;
    }
}
