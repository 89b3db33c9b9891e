// Stand-in for the Hyphenate chat SDK's group manager: the stand-in cloud has no groups.
package com.hyphenate.chat;

public class EMGroupManager {
    EMGroupManager() {
    }

    public void loadAllGroups() {
    }
}
