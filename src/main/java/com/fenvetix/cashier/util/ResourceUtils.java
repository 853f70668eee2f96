/*
 * Looks up resource ids by name in the app's own package.
 */
package com.fenvetix.cashier.util;

import android.content.Context;

/**
 * 收银台按名字找资源 (应用包下)
 */
public class ResourceUtils {
    public static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }
}
