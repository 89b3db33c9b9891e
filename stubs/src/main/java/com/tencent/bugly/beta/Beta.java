// Stand-in for Bugly's upgrade module: there is never an upgrade to report.
package com.tencent.bugly.beta;

public class Beta {
    public static void checkUpgrade() {
    }
}
