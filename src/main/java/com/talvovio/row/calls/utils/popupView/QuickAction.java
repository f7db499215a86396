package com.talvovio.row.calls.utils.popupView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small popup list of items shown under a view. Tapping an item tells the listener its position
 * and action id, and closes the popup.
 */
public class QuickAction {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final PopupWindow window;
    private final LinearLayout itemsLayout;
    private final List<ActionItem> items = new ArrayList<>();
    private OnActionItemClickListener listener;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        itemsLayout.setBackgroundColor(0xFFFFFFFF);
        window = new PopupWindow(itemsLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem item) {
        final int pos = items.size();
        final int actionId = item.getActionId();
        items.add(item);
        TextView row = new TextView(context);
        row.setText(item.getTitle());
        row.setTextColor(0xFF212121);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        row.setCompoundDrawablePadding(16);
        row.setPadding(24, 16, 24, 16);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, pos, actionId);
                }
                window.dismiss();
            }
        });
        itemsLayout.addView(row);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }
}
