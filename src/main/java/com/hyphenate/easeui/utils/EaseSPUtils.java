/*
 * Stores the list of contact ids as JSON in one shared-preferences file, through a single lazily
 * created instance built on the EaseUI context.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.controller.EaseUI;
import com.renvafen.utils.BaseSPUtil;
import com.renvafen.utils.GsonUtil;

import java.lang.reflect.Type;
import java.util.List;

public class EaseSPUtils extends BaseSPUtil {
    private static final String SP_NAME = "ease_prefs";
    private static final String EASE_CONTACTS = "ease_contacts";
    private static EaseSPUtils util;

    private EaseSPUtils(Context context, String spName) {
        super(context, spName);
    }

    public static EaseSPUtils getInstance() {
        // Created on the first call, so EaseUI must already hold a context by then.
        if (util == null)
            util = new EaseSPUtils(EaseUI.getInstance().getContext(), SP_NAME);
        return util;
    }

    /**
     * 保存通讯录列表对象
     */
    public void saveContacts(List<String> contacts) {
        // A null list is ignored and any saved list stays; an empty list is saved as an empty JSON
        // array.
        if (contacts != null) {
            saveData(EASE_CONTACTS, GsonUtil.getInstance().toJson(contacts));
        }
    }

    /**
     * 获取通讯录列表
     */
    public List<String> getContacts() {
        List<String> contacts = null;
        // With nothing saved, the default "[]" parses to an empty list; if parsing throws, the
        // exception is printed and null is returned.
        String contactStr = getString(EASE_CONTACTS, "[]");
        try {
            Type type = new TypeToken<List<String>>(){}.getType();
            contacts = GsonUtil.getInstance().fromJson(contactStr, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contacts;
    }
}
