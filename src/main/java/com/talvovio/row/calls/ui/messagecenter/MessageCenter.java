/*
 * Lists stored messages read from CallLogDatabaseHelper and lets the user clear them. onCreate
 * counts the messages first. If there are any, it starts readMessage, hides the empty-state icon
 * and shows the bottom bar; otherwise it shows only the icon. readMessage fills messageList off
 * the UI thread, then on the UI thread wraps it in the adapter, attaches it and marks the messages
 * read. The clear button opens a confirmation dialog whose OK empties the list, the adapter and
 * the database table, then switches back to the empty state.
 */
package com.talvovio.row.calls.ui.messagecenter;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.adapters.MessageCenterAdapter;
import com.talvovio.row.calls.adapters.items.MessageItem;
import com.talvovio.row.calls.data.sqlite.CallLogDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MessageCenter extends Activity {

    RecyclerView recyclerView;
    /**
     * Created in readMessage.onPostExecute; the clear dialog calls notifyDataSetChanged on it
     * after emptying messageList.
     */
    public static MessageCenterAdapter messageAdapter;
    LinearLayout clearLogLayout,cancelLayout;
    public static ImageView image_notification;
    public static RelativeLayout relative_bottom;
    @NonNull
    private ArrayList<MessageItem> messageList = new ArrayList<MessageItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorStatus));
        }

        cancelLayout = (LinearLayout)findViewById(R.id.layout_cancel);
        image_notification = (ImageView)findViewById(R.id.image_notification);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_message);
        clearLogLayout = (LinearLayout)findViewById(R.id.imageview_clearLog);
        relative_bottom = (RelativeLayout)findViewById(R.id.relative_bottom);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        CallLogDatabaseHelper db = new CallLogDatabaseHelper(getApplicationContext());
        int messageCount=0;
        // A NumberFormatException is swallowed and leaves the count at 0, which leads to the
        // empty-state branch below.
        try {
            messageCount = db.getMessageCount();
        } catch (NumberFormatException e) {
        }
        db.close();

        clearLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty list the confirmation dialog is not shown at all.
                if (messageList.size() > 0) {
                    deleteAll();
                }
            }
        });

        // A count of 5 starts the background read, hides the icon and shows the bottom bar; a
        // count of 0 skips the read and shows only the icon.
        if (messageCount>0) {
            new readMessage().execute();
            image_notification.setVisibility(View.GONE);
            relative_bottom.setVisibility(View.VISIBLE);
        }
        else
        {
            image_notification.setVisibility(View.VISIBLE);
            relative_bottom.setVisibility(View.GONE);
        }
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Reads every message row on a background thread into messageList. The adapter is attached
     * in onPostExecute on the UI thread.
     */
    public class readMessage extends AsyncTask {

        @Override
        protected void onPreExecute()
        {
        }
        @NonNull
        @Override
        protected Object doInBackground(Object[] params) {

            // The background task opens its own helper and closes it when reading ends.
            CallLogDatabaseHelper db1 = new CallLogDatabaseHelper(MessageCenter.this);
            Cursor cursor = db1.getMessageCenter();
            // moveToFirst returns false for an empty result, so the loop is skipped and the list
            // stays empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a name does not
                    // match a column in the result, so these strings must match the table exactly
                    // as written.
                    int message_id = cursor.getInt(cursor.getColumnIndexOrThrow("message_id"));
                    int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    String date = cursor.getString(cursor.getColumnIndexOrThrow("datetime"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("tittle"));
                    String subTitle = cursor.getString(cursor.getColumnIndexOrThrow("subtittle"));
                    int first = cursor.getInt(cursor.getColumnIndexOrThrow("first"));
                    String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("imageurl"));

                    String day;
                    String month;
                    Calendar cal = Calendar.getInstance();
                    // The datetime column holds epoch milliseconds as text; a non-numeric value
                    // makes Long.parseLong throw, and this task does not catch it.
                    cal.setTimeInMillis(Long.parseLong(date));
                    // "MMM" gives the short month name in the default locale, and Calendar.DATE
                    // gives an unpadded day; a time on the fifth of March yields day "5" and month
                    // "Mar" in the default time zone.
                    SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MMM");
                    month = mSimpleDateFormat.format(cal.getTime());
                    day = String.valueOf(cal.get(Calendar.DATE));
                    MessageItem messageItem = new MessageItem(title, subTitle, day, month, type, message_id, first, imageUrl);
                    messageList.add(messageItem);
                } while (cursor.moveToNext());
            }
            // The cursor is closed whether or not it contained rows.
            if (cursor != null) {
                cursor.close();
            }
            db1.close();
            return "Executed";
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread after doInBackground has finished, so the adapter sees the
            // fully filled list.
            messageAdapter = new MessageCenterAdapter(MessageCenter.this, messageList);
            recyclerView.setAdapter(messageAdapter);
            CallLogDatabaseHelper db2 = new CallLogDatabaseHelper(getApplicationContext());
            // Messages are marked read only after the list has been attached for display.
            db2.markMessagesRead();
        }
    }

    /**
     * Shows a full-screen confirmation dialog that reuses the call-log delete layout with its
     * heading text replaced.
     */
    private void deleteAll() {
        final Dialog dialog = new Dialog(MessageCenter.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_calllog);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(MessageCenter.this, R.color.colorStatus));
        }

        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(MessageCenter.this,R.drawable.dialog_bg));
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        TextView text = (TextView) dialog.findViewById(R.id.message_head);
        text.setText("clear all messages");

        LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
        LinearLayout okLayout = (LinearLayout) dialog.findViewById(R.id.layout_ok);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The in-memory list is emptied and the adapter notified first, so the
                // RecyclerView empties right away; the empty state is then shown and the stored
                // rows deleted.
                dialog.dismiss();
                messageList.clear();
                messageAdapter.notifyDataSetChanged();
                image_notification.setVisibility(View.VISIBLE);
                relative_bottom.setVisibility(View.GONE);
                CallLogDatabaseHelper db = new CallLogDatabaseHelper(MessageCenter.this);
                db.deleteAllMessage();
                db.close();
            }
        });

        dialog.show();
    }
}
