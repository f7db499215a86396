/*
 * Displays the recent-call list held in LauncherActivity.mCallLogData in a RecyclerView, together
 * with an ad banner, an empty-state message and a clear-all control. onCreateView builds the
 * screen, and onResume rebuilds the adapter from the same shared list every time the fragment
 * resumes. The inner adapter keeps a reference to that list rather than a copy. Deleting one row
 * or clearing everything therefore removes entries from the shared list first, then deletes the
 * matching rows through CallLogDatabaseHelper. Each row can start a call through Home, and its
 * time is shown in 12-hour form by strAmPm.
 */
package com.talvovio.row.calls.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talvovio.row.calls.R;
import com.talvovio.row.calls.adapters.items.RecentCallLogModel;
import com.talvovio.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.talvovio.row.calls.tinkerSupport.CommonMethods;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.ui.home.Home;
import com.talvovio.row.calls.ui.launcher.LauncherActivity;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class RecentCallLog extends Fragment {

	RecyclerView recyclerView;
	LinearLayout clearLogView;
    RelativeLayout bottomLayout;
    /**
     * Static, so the adapter's delete handlers and deleteAll can reach it. It always points at the
     * view from the most recently created instance of this fragment.
     */
    public static RelativeLayout emptyLogMessage;
    private AdView mAdView;

	/**
	 * Static and replaced on every onResume. deleteAll notifies whichever adapter was assigned
	 * last. This is always set by the time the clear control can act, because onResume runs after
	 * onCreateView, and the click handler ignores an empty list.
	 */
	public static RecentCallLogAdapter recentCallLogAdapter;
	/**
	 * Six entries, all the same drawable. A row with no thumbnail picks entry position % 6, so
	 * position 8 gets index 2.
	 */
	@NonNull
	private static List<Integer> materialColors = Arrays.asList(R.drawable.contact_avatar, R.drawable.contact_avatar, R.drawable.contact_avatar, R.drawable.contact_avatar, R.drawable.contact_avatar, R.drawable.contact_avatar);

	public RecentCallLog() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_recent_call_log, container, false);

		// Resets a shared counter in HDSupport to 0 each time this view is inflated.
		HDSupport.offset =0;
		emptyLogMessage = (RelativeLayout) view.findViewById(R.id.txtErrorMgs);

		clearLogView = (LinearLayout) view.findViewById(R.id.imageview_clearLog);
        bottomLayout = (RelativeLayout)view.findViewById(R.id.relative_bottom);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_recent_call);
		mAdView=(AdView)view.findViewById(R.id.adView);
		AdRequest adRequest=new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		hideSoftKeyboard();
		emptyLogMessage.setVisibility(View.GONE);


		clearLogView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the confirmation dialog only when there is something to clear. With an
				// empty list the tap does nothing.
				if(LauncherActivity.mCallLogData.size() > 0){
                    deleteAll();
				}
			}
		});
		// If the shared list is empty, the message is shown and the list and bottom bar are
		// hidden. In that case no adapter is created here, and onResume supplies one.
		if (LauncherActivity.mCallLogData.size() == 0) {
            emptyLogMessage.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
		} else {
			recentCallLogAdapter = new RecentCallLogAdapter(LauncherActivity.mCallLogData);
			recyclerView.setAdapter(recentCallLogAdapter);
            bottomLayout.setVisibility(View.VISIBLE);
		}
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		return view;
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same keyboard-hiding step as hideSoftKeyboard. It is repeated because focus can change
		// while the fragment is paused.
		View focusedView = getActivity().getCurrentFocus();
		if (focusedView != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		// A new adapter is built over the current contents of mCallLogData on every resume.
		// Anything another screen added or removed while this one was paused therefore appears
		// without an explicit refresh.
		recentCallLogAdapter = new RecentCallLogAdapter(LauncherActivity.mCallLogData);
		recyclerView.setAdapter(recentCallLogAdapter);
		synchronized (recyclerView){
			recyclerView.notify();
		}
		// Visibility is recomputed in both directions here, unlike onCreateView. A list that was
		// empty before and now has entries makes the list and bottom bar visible again.
		if (LauncherActivity.mCallLogData.size() == 0) {
            emptyLogMessage.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);

		} else {

            emptyLogMessage.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

		}
	}


	/**
	 * Binds RecentCallLogModel entries to two row layouts. _data is the same List object passed
	 * in, so removing from it also changes LauncherActivity.mCallLogData.
	 */
	public class RecentCallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		public  List<RecentCallLogModel> _data;


		public RecentCallLogAdapter(List<RecentCallLogModel> dataLst) {
			this._data = dataLst;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// Type 2 inflates item_calllog_head with its header text. Type 1 and any unknown type
			// inflate the plain adapter_calllog row.
			RecyclerView.ViewHolder viewHolder = null;

				switch (viewType) {
					case 1: {
						View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_calllog, parent, false);
						viewHolder = new MyViewHolder(view);
						break;
					}
					case 2: {
						View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calllog_head, parent, false);
						viewHolder = new MyViewHolderHead(view);
						break;
					}

					default: {
						View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_calllog, parent, false);
						viewHolder = new MyViewHolder(view);
						break;
					}
				}
			return viewHolder;
		}
		@Override
		public int getItemViewType(int position) {
			// An entry whose isBlDate() is true gets the plain row (type 1). Every other entry
			// gets the row with a date header (type 2).
			if (_data.get(position).isBlDate()) {
				return 1;

			} else {
				return 2;
			}

		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

			final RecentCallLogModel model = _data.get(position);
			// The holder's own view type is used to choose the cast. The holder was created by
			// onCreateViewHolder for that same type, so the cast matches.
			int viewType = holder.getItemViewType();
			switch (viewType) {
				case 1:
					final MyViewHolder viewHolder = (MyViewHolder) holder;

					// An empty name, or a name identical to the number, shows the number instead.
					// For example, name "5551234" with number "5551234" displays "5551234".
					if (model.getCall_Name().equals("") || model.getCall_Name().equals(model.getCall_phoneNumber())) {
						viewHolder.contactName.setText(model.getCall_phoneNumber());
					} else {
						viewHolder.contactName.setText(model.getCall_Name());
					}
					try {
						// A non-blank thumbnail string is loaded with Picasso. A null or
						// whitespace-only one falls back to the avatar list, indexed by row
						// position.
						if (model.getThumb() != null && model.getThumb().trim().length() > 0) {
							Picasso.with(getContext()).load(model.getThumb()).into(viewHolder.contactPic);
						} else {
							Picasso.with(getContext()).load(materialColors.get(position % materialColors.size())).into(viewHolder.contactPic);
						}
					} catch (OutOfMemoryError e) {
						viewHolder.contactPic.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.contact_avatar));
						e.printStackTrace();
					}

					// A duration of "00:00" (matched ignoring case) marks the call as not
					// connected and shows the canceled icon. For example, a log time of "14:05"
					// with that duration reads "02:05 pm, 00:00 Min", assuming customFormat pads
					// to two digits.
					if (model.getCall_duration().equalsIgnoreCase("00:00")) {
						viewHolder.callTypeImage.setImageResource(R.drawable.call_canceled);
						viewHolder.textDate.setText(strAmPm(model.getCallDaylog()) + ", 00:00 Min");
					} else {
						viewHolder.callTypeImage.setImageResource(R.drawable.sent_call);
						viewHolder.textDate.setText(strAmPm(model.getCallDaylog()) + ", " + model.getCall_duration() + " Min");
					}

					// Each tap on the expand area flips the delete control between shown and gone.
					// The delete control's visibility is tied to the reused row view, not to the
					// data item.
					viewHolder.expandLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (viewHolder.deleteLayout.getVisibility() == View.GONE) {
								viewHolder.deleteLayout.setVisibility(View.VISIBLE);
							} else {
								viewHolder.deleteLayout.setVisibility(View.GONE);
							}
						}
					});

					viewHolder.callLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clears the dialer flag before handing number, name and thumbnail to
							// the Home instance, which starts the call.
							HDSupport.callfromDialerFragment = false;
							Home.instance().setAddressGoToDialerAndCall(model.getCall_phoneNumber(), model.getCall_Name(),
									model.getThumb());
						}
					});
					viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds a full-screen, title-less confirmation dialog.
							// setStatusBarColor exists only from API 21, hence the Lollipop guard.
							final Dialog dialog = new Dialog(getActivity());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.dialog_delete_calllog);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
								dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatus));
							}
							dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dialog_bg));
							dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

							LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
							LinearLayout okLayout = (LinearLayout) dialog.findViewById(R.id.layout_ok);

							cancelLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							okLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Removes by the position captured when this row was bound.
									// Because _data is shared, the entry also disappears from
									// LauncherActivity.mCallLogData.
									_data.remove(position);
									recentCallLogAdapter.notifyDataSetChanged();

									// When the last entry is removed, the empty message is shown
									// and the bottom bar is hidden.
									if (_data.size() <= 0) {
										emptyLogMessage.setVisibility(View.VISIBLE);
                                        bottomLayout.setVisibility(View.GONE);

									}
									// The database row is deleted by the model's call id after the
									// in-memory list is updated. The helper is closed right away.
									CallLogDatabaseHelper callLogDatabaseHelper = new CallLogDatabaseHelper(getActivity());
									callLogDatabaseHelper.deleteCalllogId(model.getCall_id());
									callLogDatabaseHelper.close();
									
								}
							});
							dialog.show();
							}
					});

					break;

				case 2:
					// The header variant binds the same fields as the plain row, and additionally
					// fills headText from getShowDate().
					final MyViewHolderHead viewHolderHead = (MyViewHolderHead) holder;
					if (model.getCall_Name().equals("") || model.getCall_Name().equals(model.getCall_phoneNumber())) {
						viewHolderHead.contactName.setText(model.getCall_phoneNumber());
					} else {
						viewHolderHead.contactName.setText(model.getCall_Name());
					}

					viewHolderHead.headText.setText(model.getShowDate());
					try {
						if (model.getThumb() != null && model.getThumb().trim().length() > 0) {
							Picasso.with(getContext()).load(model.getThumb()).into(viewHolderHead.contactPic);
						} else {

							Picasso.with(getContext()).load(materialColors.get(position % materialColors.size())).into(viewHolderHead.contactPic);
						}
					} catch (OutOfMemoryError e) {
						viewHolderHead.contactPic.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.contact_avatar));
						e.printStackTrace();
					}

					// Same rule as the plain row: "00:00" gives the canceled icon and a
					// zero-minute label. Any other value shows the sent icon with the stored
					// duration.
					if (model.getCall_duration().equalsIgnoreCase("00:00")) {
						viewHolderHead.callTypeImage.setImageResource(R.drawable.call_canceled);
						viewHolderHead.textDate.setText(strAmPm(model.getCallDaylog()) + ", 00:00 Min");
					} else {
						viewHolderHead.callTypeImage.setImageResource(R.drawable.sent_call);
						viewHolderHead.textDate.setText(strAmPm(model.getCallDaylog()) + ", " + model.getCall_duration() + " Min");
					}

					viewHolderHead.expandLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (viewHolderHead.deleteLayout.getVisibility() == View.GONE) {
								viewHolderHead.deleteLayout.setVisibility(View.VISIBLE);
							} else {
								viewHolderHead.deleteLayout.setVisibility(View.GONE);
							}
						}
					});
					viewHolderHead.callLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HDSupport.callfromDialerFragment = false;
							 Home.instance().setAddressGoToDialerAndCall(model.getCall_phoneNumber(), model.getCall_Name(),
									 model.getThumb());
						}
					});
					viewHolderHead.deleteLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Dialog dialog = new Dialog(getActivity());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.dialog_delete_calllog);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
								dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatus));
							}
							dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dialog_bg));
							dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

							LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
							LinearLayout okLayout = (LinearLayout) dialog.findViewById(R.id.layout_ok);

							cancelLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							okLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Deletion here follows the plain row: remove from the shared
									// list, refresh the adapter, show the empty state if nothing
									// is left, then delete by call id in the database.
									_data.remove(position);
									recentCallLogAdapter.notifyDataSetChanged();

									if (_data.size() <= 0) {
										emptyLogMessage.setVisibility(View.VISIBLE);
                                        bottomLayout.setVisibility(View.GONE);

									}
									CallLogDatabaseHelper callLogDatabaseHelper = new CallLogDatabaseHelper(getActivity());
									callLogDatabaseHelper.deleteCalllogId(model.getCall_id());
									callLogDatabaseHelper.close();
									
								}
							});
							dialog.show();


						}
					});

					break;

			}

		}

		@Override
		public int getItemCount() {
			// Reads the live size of the shared list. Removals show up as soon as the adapter is
			// notified.
			return _data.size();
		}


		/**
		 * Holds the views of item_calllog_head. These are the views of the plain row plus the
		 * txt_head date header.
		 */
		public class MyViewHolderHead extends RecyclerView.ViewHolder {

			TextView headText, contactName, textDate;
			ImageView contactPic, callTypeImage;
			RelativeLayout expandLayout, callLayout;
			LinearLayout deleteLayout;


			public MyViewHolderHead(@NonNull View itemView) {
				super(itemView);
				headText = (TextView) itemView.findViewById(R.id.txt_head);
				contactPic = (ImageView) itemView.findViewById(R.id.contact_pic);
				contactName = (TextView) itemView.findViewById(R.id.contact_name);
				callTypeImage = (ImageView) itemView.findViewById(R.id.image_inorout);
				textDate = (TextView) itemView.findViewById(R.id.text_date);
				expandLayout = (RelativeLayout) itemView.findViewById(R.id.layoutExpandView);
				deleteLayout = (LinearLayout) itemView.findViewById(R.id.layout_delete);
				callLayout = (RelativeLayout) itemView.findViewById(R.id.layoutCallView);
			}
		}


		/**
		 * Holds the views of adapter_calllog. These are the views the header row also has, minus
		 * the header text.
		 */
		public class MyViewHolder extends RecyclerView.ViewHolder {
			ImageView contactPic, callTypeImage;
			TextView contactName, textDate;
			RelativeLayout expandLayout, callLayout;
			LinearLayout deleteLayout;

			public MyViewHolder(@NonNull View itemView) {
				super(itemView);

				contactPic = (ImageView) itemView.findViewById(R.id.contact_pic);
				contactName = (TextView) itemView.findViewById(R.id.contact_name);
				callTypeImage = (ImageView) itemView.findViewById(R.id.image_inorout);
				textDate = (TextView) itemView.findViewById(R.id.text_date);
				expandLayout = (RelativeLayout) itemView.findViewById(R.id.layoutExpandView);
				deleteLayout = (LinearLayout) itemView.findViewById(R.id.layout_delete);
				callLayout = (RelativeLayout) itemView.findViewById(R.id.layoutCallView);

			}
		}
	}

	/**
	 * Only hides the keyboard when some view in the activity has focus, since a window token is
	 * needed to dismiss it.
	 */
	public void hideSoftKeyboard() {
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	
	/**
	 * Asks for confirmation before wiping the whole log. Cancel only dismisses the dialog.
	 */
	private void deleteAll() {

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_delete_calllog);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatus));
		}
		dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dialog_bg));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
		LinearLayout okLayout = (LinearLayout) dialog.findViewById(R.id.layout_ok);

		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		okLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Clearing the shared list also empties the adapter's _data, because both refer to
				// the same List. Notifying the adapter then leaves zero rows.
				LauncherActivity.mCallLogData.clear();
				recentCallLogAdapter.notifyDataSetChanged();
                emptyLogMessage.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);

				// The database is emptied after the screen is updated, with a short-lived helper
				// that is closed straight away.
				CallLogDatabaseHelper callLogDatabaseHelper = new CallLogDatabaseHelper(getActivity());
				callLogDatabaseHelper.deleteAll();
				callLogDatabaseHelper.close();
				
			}
		});
		dialog.show();
	}

	// Converts "HH:mm" to 12-hour time with an am/pm suffix; returns "" when it cannot be parsed.
	private String strAmPm(String str) {
		String dateToReturn = "";
		String am_pm = "";
		// Input with no colon yields a single element and returns "". For example, "abc" returns
		// "", and "ab:cd" fails parsing and also returns "".
		String arr[] = str.split(":");
		if (arr.length >= 2) {
			try {
				int hours = Integer.parseInt(arr[0]);
				int mins = Integer.parseInt(arr[1]);

				Calendar datetime = Calendar.getInstance();
				// The default Calendar is lenient, so out-of-range values roll over instead of
				// failing. For example, "25:00" becomes 1 am of the next day and formats as "01:00
				// am", given two-digit padding.
				datetime.set(Calendar.HOUR_OF_DAY, hours);
				datetime.set(Calendar.MINUTE, mins);
				// AM_PM is 0 for morning and 1 for afternoon. "14:05" sets hour of day 14, so ap
				// is 1 and the suffix is "pm".
				int ap = datetime.get(Calendar.AM_PM);
				if (ap == 0) {
					am_pm = "am";
				} else if (ap == 1) {
					am_pm = "pm";
				}
				// HOUR is the 12-hour field, running 0 to 11. Midnight and noon both read 0, which
				// is shown as "12". So "0:30" gives "12:30 am" and "12:15" gives "12:15 pm".
				int actualHour = datetime.get(Calendar.HOUR);
				String strHour = "";
				String strMin = "";
				if (actualHour == 0) {
					strHour = "12";
				} else {
					// Other hours go through CommonMethods.customFormat with the pattern "00". For
					// "14:05", HOUR is 2, and so is the value passed here.
					strHour += CommonMethods.customFormat("00", actualHour);
				}
				strMin = CommonMethods.customFormat("00", datetime.get(Calendar.MINUTE));
				dateToReturn = strHour + ":" + strMin + " " + am_pm;
			} catch (NumberFormatException e) {
				dateToReturn = "";
			}
		} else {
			dateToReturn = "";
		}
		return dateToReturn;

	}

}
