/*
 * Lists message-center items in a RecyclerView, styling each row by its first-flag and showing an
 * extra picture for type 3 items that carry an image URL. Each row's delete control opens a
 * full-screen confirmation dialog. Confirming removes the item from the list, refreshes through
 * the adapter held statically by MessageCenter, switches MessageCenter's views to the empty state
 * when nothing is left, and deletes the message from the SQLite database by its id. The adapter
 * keeps the list reference it was given, so removals here also change the caller's list.
 */
package com.talvovio.row.calls.adapters;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.adapters.items.MessageItem;
import com.talvovio.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.talvovio.row.calls.ui.messagecenter.MessageCenter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.MyViewHolder> {

	/**
	 * The list object passed to the constructor; the delete handler removes from it in place.
	 */
	public List<MessageItem> _data;
	Context context;
	public class MyViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout cardView;
		public RelativeLayout colorLayout;
		public TextView titleText, subTitleText, dateText, monthText;
		public LinearLayout deleteLayout;
		public ImageView imgForMessage,imageAdds;

		public MyViewHolder(@NonNull View itemView) {
			super(itemView);
			imgForMessage=itemView.findViewById(R.id.imgForMessage);
			imageAdds=itemView.findViewById(R.id.image_adds);
			colorLayout = (RelativeLayout) itemView.findViewById(R.id.RelLayColorForMessage);
			titleText = (TextView) itemView.findViewById(R.id.txtMessageTop);
			subTitleText = (TextView) itemView.findViewById(R.id.txtMessageBottom);
			dateText = (TextView) itemView.findViewById(R.id.txtMessageDate);
			deleteLayout = (LinearLayout) itemView.findViewById(R.id.layout_delete);
			monthText = (TextView) itemView.findViewById(R.id.txtMessageMonth);
			cardView = (LinearLayout) itemView.findViewById(R.id.card_view);
		}
	}

	public MessageCenterAdapter(Context ct, List<MessageItem> items) {
		this._data = items;
		this.context=ct;
	}

	@NonNull
	@Override
	public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_message_center, parent, false);

		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
		final MessageItem item = _data.get(position);
		holder.titleText.setText(item.getTitle());
		holder.subTitleText.setText(item.getSubTitle());

		holder.dateText.setText(item.getDateTime());
		holder.monthText.setText(item.getStrMonth());

		// Items flagged 1 get the dark blue background with white date and month text; any other
		// value gets the light background with primary-colored text.
		if (item.getIntfirst() == 1) {
			holder.colorLayout.setBackgroundResource(R.drawable.bg_message_blue_curved);
			holder.dateText.setTextColor(ContextCompat.getColor(context,R.color.white));
			holder.monthText.setTextColor(ContextCompat.getColor(context,R.color.white));
		} else {
			holder.colorLayout.setBackgroundResource(R.drawable.bg_message_light_blue_curved);
			holder.dateText.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
			holder.monthText.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
		}
		// Rows are recycled, so every branch sets the picture's visibility; without that, a row
		// reused from a type 3 item could keep showing its old picture.
		if(item.getType() == 3){
			// A picture is loaded only for a non-null URL that has non-whitespace content; an
			// empty or blank URL hides it.
			if(item.getStrImageUrl()!=null && item.getStrImageUrl().trim().length()>0) {
				Picasso.with(context).load(item.getStrImageUrl())
						.into(holder.imageAdds);
				holder.imageAdds.setVisibility(View.VISIBLE);
			} else {
				holder.imageAdds.setVisibility(View.GONE);
			}
		}else {
			holder.imageAdds.setVisibility(View.GONE);
		}

		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_delete_calllog);
				// Status bar coloring on the dialog window is only available from API 21 on, so
				// older devices skip it.
				if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
					dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context,R.color.colorStatus));
				}

				dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.dialog_bg));
				// The custom dialog layout is stretched to fill the whole screen in both
				// directions.
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

				TextView txthead = dialog.findViewById(R.id.message_head);
				LinearLayout layout_cancel = dialog.findViewById(R.id.layout_cancel);
				LinearLayout layout_ok = dialog.findViewById(R.id.layout_ok);

				txthead.setText("clear message");

				layout_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				layout_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// Removes by the position captured when this row was bound, then redraws
						// through MessageCenter's static adapter reference instead of this
						// instance.
						_data.remove(position);
						MessageCenter.messageAdapter.notifyDataSetChanged();

						// Once the last message is gone, MessageCenter shows its empty-state image
						// and hides its bottom section.
						if (_data.size() <= 0) {
							MessageCenter.image_notification.setVisibility(View.VISIBLE);
							MessageCenter.relative_bottom.setVisibility(View.GONE);
						}

						// The database row is found by the bound item's id rather than by
						// position, and the helper is closed right after the single delete.
						CallLogDatabaseHelper callLogDatabaseHelper = new CallLogDatabaseHelper(context);
						callLogDatabaseHelper.deleteMessage(item.getId());
						callLogDatabaseHelper.close();
					}
				});
				dialog.show();
			}
		});
	}

	@Override
	public int getItemCount() {
		return _data.size();
	}
}
