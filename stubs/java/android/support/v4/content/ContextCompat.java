// Small replacement for the support library's ContextCompat, on the platform's own calls.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23; the library works on every release.
        return context.checkSelfPermission(permission);
    }
}
