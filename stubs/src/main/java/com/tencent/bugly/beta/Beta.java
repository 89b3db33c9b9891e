// Stand-in for Bugly's upgrade module: there is never an upgrade to report, and a check made by hand says so with a
// toast, as the SDK does when it finds no new version.
package com.tencent.bugly.beta;

import android.content.Context;
import android.widget.Toast;

public class Beta {
    public static void checkUpgrade() {
        try {
            // the SDK keeps the application it was set up with; the stand-in asks Android for it
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            Toast.makeText(app, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
