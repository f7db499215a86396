package com.talvovio.row.calls.utils.popupView;

import android.graphics.drawable.Drawable;

/**
 * One item of a QuickAction: an action id, a title and an icon.
 */
public class ActionItem {
    private final int actionId;
    private final String title;
    private final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() { return actionId; }
    public String getTitle() { return title; }
    public Drawable getIcon() { return icon; }
}
