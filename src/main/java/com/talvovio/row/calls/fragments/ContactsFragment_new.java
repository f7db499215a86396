/*
 * Shows the device's phone-number rows as a searchable list, lets the user change a shown number
 * in the contacts provider, and starts calls through the home screen. When the contacts permission
 * is held, onCreateView starts a cursor loader over the phone data table. onLoadFinished turns the
 * sorted rows into ContactDetails entries in the shared Home.contactDetailsArrayList and attaches
 * a new ContactsAdapter built on that same list. Each change in the search box calls the adapter's
 * filter, which refills that list from the adapter's full copy. The static instance and
 * contactsAdapter fields, and the static HDSupport and Home fields written here, hold state
 * outside any one fragment object.
 */
package com.talvovio.row.calls.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talvovio.row.calls.ContactDetailsSupport.ContactDetails;
import com.talvovio.row.calls.R;
import com.talvovio.row.calls.tinkerSupport.HDSupport;
import com.talvovio.row.calls.utils.InternetConnection;
import com.talvovio.row.calls.ui.home.Home;
import com.talvovio.row.calls.utils.CustomDisplay;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static android.Manifest.permission.WRITE_CONTACTS;

/**
 * Fragment that is also the loader callback, so the cursor from the contacts provider arrives in
 * onLoadFinished on this same object.
 */
@SuppressLint("DefaultLocale")
public class ContactsFragment_new extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * noContactsLayout is shown when the permission check fails and hidden once loading starts;
     * clearSearchLayout is the clear button, visible only while the search text is non-empty.
     */
    LinearLayout noContactsLayout , clearSearchLayout;
    private AdView mAdView;
    Button gotoSettingsButton;
    /**
     * Holds the last raw result of checkPermission, so it is only meaningful after that method has
     * run.
     */
    int permissionResult;
    /**
     * Set from the first grant result in onRequestPermissionsResult.
     */
    boolean permissionGranted;
    /**
     * Request code that onRequestPermissionsResult matches; results under any other code are
     * ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    private RecyclerView recyclerView;
    /**
     * Static so the search listener and the clear button can reach the current adapter; it stays
     * null until a load yields at least one row.
     */
    public static ContactsAdapter contactsAdapter;
    /**
     * Column names read from each cursor row in onLoadFinished; the loader asks for all columns,
     * so the photo thumbnail column is present alongside the phone columns.
     */
    String displayNameColumn = ContactsContract.Contacts.DISPLAY_NAME;
    String phoneDataColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
    String photoUriColumn = ContactsContract.Contacts.PHOTO_THUMBNAIL_URI;
    String contactIdColumn = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    /**
     * Phone number of the row read just before, used to skip repeated adjacent numbers.
     */
    String previousPhone = "";
    private static ContactsFragment_new instance;

    /**
     * Column subset for the phone table.
     */
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER};

    /**
     * Placeholder drawables picked by position when a contact has no photo; all six entries are
     * the same drawable, so every pick gives the same avatar.
     */
    @NonNull
    private static List<Integer> materialColors = Arrays.asList(
            R.drawable.contact_avatar,
            R.drawable.contact_avatar,
            R.drawable.contact_avatar,
            R.drawable.contact_avatar,
            R.drawable.contact_avatar,
            R.drawable.contact_avatar
    );

    /**
     * Lazily creates one shared fragment; onResume later replaces it with whichever fragment
     * object was resumed last.
     */
    public static final ContactsFragment_new instance() {
        if (instance == null) {
            instance = new ContactsFragment_new();
        }
        return instance;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_contact, container, false);
        // Resets the static HDSupport.offset to zero each time this view is built.
        HDSupport.offset = 0;
        noContactsLayout = (LinearLayout)v.findViewById(R.id.txt_contact_Not);
        gotoSettingsButton = (Button) v.findViewById(R.id.btn_goto_settings);

        // load the data through the LoaderManager so that data
        // is loaded on a separate thread
        if (CheckPermission()) {
            try {
                // Uses the activity's loader manager with id 1; if a loader with that id already
                // exists, it is reused and its last cursor is delivered again instead of starting
                // a new query.
                getActivity().getSupportLoaderManager().initLoader(1, null, this);
                noContactsLayout.setVisibility(View.GONE);
            }catch (Exception e){}
        }
        else{
            // Without the permission the list is never loaded, so the empty-state layout with the
            // settings button is shown in its place.
            noContactsLayout.setVisibility(View.VISIBLE);
        }

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // The banner requests an ad once per view creation; every listener callback is empty, so
        // load failures leave the banner blank without other effect.
        mAdView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        // Marks the contact layout as active in shared HDSupport state, next to the search box and
        // search view references stored there for use outside this method.
        HDSupport.layoutContact = true;

        HDSupport.edt_searchContact = (EditText) v.findViewById(R.id.edt_search_contact);
        HDSupport.searchView = (LinearLayout) v.findViewById(R.id.searchView);
        clearSearchLayout = (LinearLayout) v.findViewById(R.id.linear_clearSearch);

        // Opens this app's system details page, where the user can grant the contacts permission
        // by hand; the package name is built into a package: URI.
        gotoSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        // Returns false so the touch still reaches the EditText for normal focus and caret
        // handling after the caret is made visible.
        HDSupport.edt_searchContact.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                HDSupport.edt_searchContact.setCursorVisible(true);
                return false;
            }
        });

        HDSupport.edt_searchContact.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                // Shows the clear button only while there is search text; for example, typing "a"
                // shows it and deleting that letter hides it again.
                if (s.length() > 0) {
                    clearSearchLayout.setVisibility(View.VISIBLE);
                } else {
                    clearSearchLayout.setVisibility(View.GONE);
                }
                // Sets the shared Home.contactFragment flag on every text change.
                Home.contactFragment = true;
                // The adapter is static and may still be null before the first non-empty load; the
                // empty catch then drops the filter call instead of failing.
                try {
                    contactsAdapter.filter(String.valueOf(s));
                }catch (Exception e){}
            }

            public void afterTextChanged(Editable s) {
            }
        });

        clearSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (HDSupport.edt_searchContact.length() > 0) {
                        // Setting empty text also fires the text watcher, which hides this button
                        // and refilters; the explicit filter("") after it restores the full list
                        // again.
                        HDSupport.edt_searchContact.setText("");
                        contactsAdapter.filter("");
                        hideSoftKeyboard();
                    }
                } catch (Exception e) {

                }
            }
        });

        // Both scroll callbacks only defer to the base class, so scrolling has no extra effect
        // here.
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
        return v;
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
    public void onResume() {
        // Records the resumed object as the shared instance, so instance() returns the fragment
        // that is on screen.
        instance = this;
        super.onResume();
        // Hides the soft keyboard for whatever view holds focus when the fragment returns to the
        // front; with no focused view nothing is done.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Nullable
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle args) {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Null projection and selection return every column of every phone row; sorting on
        // upper(display name) makes the order ignore case, so "adam" and "Bob" come out as adam
        // then Bob.
        return new CursorLoader(getContext(), uri, null, null, null, "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, @NonNull Cursor cursor) {
        // The shared list is emptied first, so each load rebuilds it from scratch rather than
        // adding to old entries.
        Home.contactDetailsArrayList.clear();
        Uri imageUri = null;
        // A reused cursor may already sit past its end after an earlier delivery, so it is rewound
        // to before the first row before iterating.
        cursor.moveToPosition(-1);
        // Reset so the first row of this load is never compared with the last number of a previous
        // load.
        previousPhone = "";
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(displayNameColumn));
            String phone = cursor.getString(cursor.getColumnIndex(phoneDataColumn));
            String photoThumbUri = cursor.getString(cursor.getColumnIndex(photoUriColumn));
            String contactId = cursor.getString(cursor.getColumnIndex(contactIdColumn));
            // A missing thumbnail clears imageUri so a photo from the previous row is not carried
            // over; if parsing throws, the previous row's value is kept.
            if (photoThumbUri != null) {
                try {
                    imageUri = Uri.parse(photoThumbUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                imageUri = null;
            }

                // Drops a row only when its number equals the one directly before it; in sorted
                // rows Ann 555, Ann 555, Bob 555, Bob 777 only Ann 555 and Bob 777 are kept, so
                // equal numbers that are not adjacent both stay.
                if (!phone.equals(previousPhone)) {
                    ContactDetails contactDetails = new ContactDetails();

                    contactDetails.setName(name);
                    contactDetails.setPhone(phone);
                    contactDetails.setId(contactId);
                    contactDetails.setCheckedBox(false);
                    contactDetails.setContactImageUrl(imageUri);
                    Home.contactDetailsArrayList.add(contactDetails);
                }

            // Updated for every row, including skipped ones, so a run of three equal numbers still
            // yields one entry.
            previousPhone = phone;
        }

        // When the list ends up empty, the adapter and layout manager are left as they were, so
        // the previous adapter (or none) stays attached and is told that its list was cleared.
        if (Home.contactDetailsArrayList.size() != 0) {
            // set the adapter with a vertical LinearLayoutManager
            contactsAdapter = new ContactsAdapter(Home.contactDetailsArrayList);
            // A new vertical layout manager and adapter are set on each non-empty load, so the
            // list scrolls back to the top after every reload.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // Fixed size lets RecyclerView skip re-measuring itself when items change; up to 20
            // off-screen item views are kept for fast rebinding.
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            recyclerView.setAdapter(contactsAdapter);
        } else if (contactsAdapter != null) {
            // Tells an adapter that is already attached that its backing list, the same shared
            // list cleared above, now has no rows.
            contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Uses the support-library permission check for the contacts write permission and stores the
     * raw result in permissionResult.
     */
    private boolean checkPermission() {
        permissionResult = ContextCompat.checkSelfPermission(getContext(), WRITE_CONTACTS);
        return permissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the activity to show the system permission prompt; the result is matched by
     * PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{WRITE_CONTACTS}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Handles the contacts permission answer: a grant starts the loader, a denial shows one of two
     * dialogs, and an empty result array, which comes when the request is interrupted, does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (permissionGranted) {
                        // Starts the same loader id as onCreateView, so the list fills right after
                        // the grant without rebuilding the view.
                        getActivity().getSupportLoaderManager().initLoader(1, null, this);
                    } else {
                        // Runtime permissions and rationale only exist from Android 6.0, so on
                        // older versions a denial shows nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // True when the user denied without choosing never to be asked again,
                            // so asking once more can still show the system prompt.
                            if (shouldShowRequestPermissionRationale(WRITE_CONTACTS)) {
                                final Dialog dialog = new Dialog(getContext());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.permission_infoalert);

                                TextView txt_message = (TextView) dialog.findViewById(R.id.body);
                                Button btn_Submit = (Button) dialog.findViewById(R.id.submit_butn);
                                txt_message.setText(getResources().getString(R.string.PermissionDes));
                                btn_Submit.setText(getResources().getString(R.string.ok));
                                btn_Submit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog is cancelled before asking again, so the
                                        // system prompt is not stacked behind it.
                                        dialog.cancel();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{WRITE_CONTACTS},
                                                    PERMISSION_REQUEST_CODE);
                                        }
                                    }
                                });
                                dialog.show();
                            } else { // send the user to the app settings
                                // Reached when the system will no longer prompt, so only the app
                                // settings page can grant the permission.
                                final Dialog dialog = new Dialog(getContext());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.permission_infoalert);

                                TextView txt_message = (TextView) dialog.findViewById(R.id.body);
                                Button btn_Submit = (Button) dialog.findViewById(R.id.submit_butn);
                                txt_message.setText(getResources().getString(R.string.PermissionDes));
                                btn_Submit.setText(getResources().getString(R.string.settings_capital));
                                btn_Submit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // Builds a package: URI naming this app so the settings
                                        // screen opens on this app's own page.
                                        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                        intent.setData(uri);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Grants read and write access on the settings URI to the
                                        // package that started this activity, before the settings
                                        // page is opened.
                                        getActivity().grantUriPermission(getActivity().getCallingPackage(),
                                                uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        getContext().startActivity(intent);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows a dialog that cannot be cancelled by back or outside touch, so the user must press OK,
     * which runs okListener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("", null)
                .create()
                .show();
    }

    /**
     * Always returns false, meaning this fragment never handles the back key itself.
     */
    public boolean onBackPressed() {
        return false;
    }
    /**
     * Hides the keyboard using the focused view's window token; without a focused view there is no
     * token and nothing happens.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Permission check used when the view is built; it succeeds if either the caller or this app
     * holds the contacts write permission.
     */
    private boolean CheckPermission() {
        int result = getContext().checkCallingOrSelfPermission(WRITE_CONTACTS);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Adapter over a list it shares with its creator: _data is the list it was given and is what
     * gets shown, while arraylist is a full copy taken once at construction and used to refill
     * _data when filtering.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {

        /**
         * The exact list passed in, so clearing or refilling it through filter also changes
         * Home.contactDetailsArrayList.
         */
        public List<ContactDetails> _data;

        /**
         * Snapshot of all entries at construction; entries loaded later are not in it, so
         * filtering only ever shows rows present when the adapter was created.
         */
        private ArrayList<ContactDetails> arraylist;

        /**
         * Copies the given entries into arraylist before any filtering can clear _data.
         */
        public ContactsAdapter(List<ContactDetails> Data) {
            _data = Data;
            this.arraylist = new ArrayList<ContactDetails>();
            this.arraylist.addAll(_data);
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_contact, parent, false);

            return new MyViewHolder(itemView);
        }

        /**
         * Binds one contact row: name, number, avatar, and listeners for expanding, editing and
         * calling; listeners are rebuilt on each bind because rows are reused for other positions.
         */
        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

            // Rows are recycled, so the expanded area is collapsed on every bind to avoid showing
            // another contact's open state.
            holder.contactListLayout.setVisibility(View.GONE);
            final ContactDetails obj = _data.get(position);

            // A display name equal to the number means the contact has no separate name, so the
            // row shows "Unnamed" instead of repeating the number.
            if (obj.getName().equals(obj.getPhone())){
                holder.txtView.setText("Unnamed");
            }else {
                holder.txtView.setText(obj.getName());
            }

            holder.txt_number.setText(obj.getPhone());

            // Resets the background to white on each bind so a reused row does not keep another
            // row's color.
            holder.mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));

            // Tapping the expanded area opens a full-screen dialog showing the contact's photo and
            // name, with the number in an editable field.
            holder.contactListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_edit_contact);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorStatus));
                    }
                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dialog_bg));
                    // Fills the whole screen; on Android 5.0 and later the dialog also draws its
                    // own status bar background in the app's status color.
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                    ImageView image_avatar = (ImageView) dialog.findViewById(R.id.image_avatar);
                    final TextView text_name = (TextView) dialog.findViewById(R.id.text_name);
                    final EditText edittext_phonrNumber = (EditText) dialog.findViewById(R.id.edittext_phonrNumber);
                    LinearLayout layout_cancel = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
                    LinearLayout layout_Ok = (LinearLayout) dialog.findViewById(R.id.layout_Ok);

                    // Loads the contact photo through Picasso, falling back to the default avatar
                    // if the load fails.
                    if (obj.getContactImageUrl() != null) {
                        Picasso.with(getContext())
                                .load(obj.getContactImageUrl())
                                .error(R.drawable.contact_avatar)
                                .into(image_avatar);
                    } else {
                        image_avatar.setImageResource(R.drawable.contact_avatar);
                    }

                    text_name.setText(obj.getName());
                    edittext_phonrNumber.setText(obj.getPhone());

                    layout_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Saving closes the dialog first; an empty or blank number saves nothing and
                    // leaves the contact as it was.
                    layout_Ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (edittext_phonrNumber.getText().toString().trim().length() > 0) {
                                try {
                                    ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

                                    // Matches the contact's phone data row that holds the shown
                                    // number, so its other numbers stay as they are.
                                    String where = ContactsContract.Data.CONTACT_ID +
                                            " = ? AND " +
                                            ContactsContract.Data.MIMETYPE +
                                            " = ? AND " +
                                            ContactsContract.CommonDataKinds.Phone.NUMBER +
                                            " = ?";

                                    // Selection values in the same order as the placeholders:
                                    // contact id, the phone row type, and the number currently
                                    // shown, for example a contact with id 42 whose row holds 555
                                    // gets only that row changed.
                                    String[] params = new String[]{
                                            obj.getId(),
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                                            obj.getPhone()};

                                    ContentProviderOperation op =
                                            ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                                    .withSelection(where, params)
                                                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, edittext_phonrNumber.getText().toString().trim())
                                                    .build();
                                    operationList.add(op);

                                    // Runs the single update as a batch on the contacts provider;
                                    // writing here needs the contacts write permission, and a
                                    // failure throws into the catch below.
                                    getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Nothing was saved, so the row keeps the old number.
                                    return;
                                }
                                // Updates the in-memory entry and the visible row without
                                // reloading, then collapses the expanded area.
                                obj.setPhone(edittext_phonrNumber.getText().toString());
                                holder.txt_number.setText(obj.getPhone());
                                holder.contactListLayout.setVisibility(View.GONE);

                                View view = getActivity().getCurrentFocus();
                                if (view != null) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            }
                        }
                    });
                    dialog.show();


                }
            });

            // Contact avatar, falling back to a placeholder drawable
            try {
                // Shows the contact photo when there is a URI, or else a placeholder picked by
                // position; with six entries, position 13 picks index 13 % 6 = 1.
                if (obj.getContactImageUrl() != null) {
                    Picasso.with(getContext())
                            .load(obj.getContactImageUrl())
                            .into(holder.avatarImage);
                } else {
                    Picasso.with(getContext())
                            .load(materialColors.get(position % materialColors.size()))
                            .into(holder.avatarImage);
                }
            } catch (OutOfMemoryError e) {
                holder.avatarImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.contact_avatar));
                e.printStackTrace();
            }

            // Toggles the expanded area on tap, except for rows whose number is "111" or whose
            // name is "Example Helpdesk", which never expand.
            holder.expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!holder.txt_number.getText().toString().equalsIgnoreCase("111")) {
                        if (!holder.txtView.getText().toString().equalsIgnoreCase("Example Helpdesk")) {
                            if (holder.contactListLayout.getVisibility() == View.GONE) {
                                holder.contactListLayout.setVisibility(View.VISIBLE);

                            } else {
                                holder.contactListLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

            // Starts a call only when the internet check passes; otherwise an error popup is shown
            // and no call is made.
            holder.callView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (new InternetConnection(getContext()).isConnectingToInternet()) {
                        Home.callFromHome = false;
                        HDSupport.callfromDialerFragment = false;
                        String contactImage = "";
                        // Passes an empty string when the contact has no photo, so the home screen
                        // always gets a non-null image string.
                        if (_data.get(position).getContactImageUrl() == null) {
                            contactImage = "";
                        } else {
                            contactImage = _data.get(position).getContactImageUrl().toString();
                        }
                        // Uses the position captured at bind time, so the contact read from _data
                        // is the one at that index when the tap happens.
                        Home.instance().setAddressGoToDialerAndCall(_data.get(position).getPhone(), _data.get(position).getName(), contactImage);
                    } else {
                        new CustomDisplay(getContext(), getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                }
            });

        }

        /**
         * Counts the filtered list, so the list shrinks and grows with each filter call.
         */
        @Override
        public int getItemCount() {
            return _data.size();
        }

        /**
         * Holds the views of one contact row, looked up once when the row is created rather than
         * on every bind.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView txtView;
            public TextView txt_number;
            ImageView avatarImage;
            LinearLayout contactListLayout;
            RelativeLayout expandView, callView, mainLayout;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                txtView = (TextView) itemView.findViewById(R.id.name);
                txt_number = (TextView) itemView.findViewById(R.id.no);
                avatarImage = (ImageView) itemView.findViewById(R.id.pic);
                contactListLayout = (LinearLayout) itemView.findViewById(R.id.contact_list);
                expandView = (RelativeLayout) itemView.findViewById(R.id.layoutExpandView);
                callView = (RelativeLayout) itemView.findViewById(R.id.layoutCallView);
                mainLayout = (RelativeLayout) itemView.findViewById(R.id.realtiveLayout_Mainid);

            }
        }

        /**
         * Rebuilds the shown list from the full copy: empty text restores every entry, other text
         * keeps names containing it in any case, for example "An" keeps Anna and Brian but drops
         * Zoe.
         */
        public void filter(String text) {
            // Lowercases with the device locale so the match ignores case; names are lowercased
            // the same way below.
            text = text.toLowerCase(Locale.getDefault());
            // Clearing the shared list before refilling means no entry appears twice when filter
            // runs repeatedly.
            _data.clear();
            if (text.length() == 0) {
                _data.addAll(arraylist);
            } else {
                for (ContactDetails contacts : arraylist) {
                    if (contacts.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                        _data.add(contacts);
                    }
                }
            }
            // Tells the RecyclerView the whole list may have changed, since entries are both
            // removed and added.
            notifyDataSetChanged();
        }
    }

}
