// Stand-in for qiu.niorgai.StatusBarCompat (not served by any registry here): only the members this app calls.
package qiu.niorgai;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarCompat {
    public static void translucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
