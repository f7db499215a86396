/*
 * Shows the stored username, password and balance on a profile screen, and closes it from either
 * button. onCreate tints the status bar on Lollipop and later. It then reads all three values from
 * CustomPreferences once and writes them into the views. Text typed into the password field is
 * never read back or saved, so the cancel and OK layouts both just finish the activity.
 */
package com.talvovio.row.calls.ui.myprofile;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;

public class Account extends Activity {

    TextView usernameView;
    TextView passwordLabel;
    TextView balanceView;
    EditText passwordEdit;
    ImageView passwordToggle;
    /**
     * Created in onCreate and read only there, so the shown values are what the preferences held
     * when the screen opened.
     */
    CustomPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);
        // Themes - Status bar color changing code
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// finally change the color
            // setStatusBarColor exists only from API 21, hence the version check; the status bar
            // color is applied together with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorStatus));
        }
        // initialise preference class
        preferences = new CustomPreferences(this);
        // initialise views
        usernameView = (TextView)findViewById(R.id.text_username);
        passwordLabel = (TextView)findViewById(R.id.text_password);
        balanceView = (TextView)findViewById(R.id.text_balance);
        passwordEdit = (EditText)findViewById(R.id.edt_password);
        passwordToggle = (ImageView)findViewById(R.id.image_passwordview);

        // Each label is plain concatenation with the stored value; for example a balance of 5.0
        // reads "balance 5.0".
        usernameView.setText( "username " + preferences.getUserName());
        passwordLabel.setText( "password ");
        passwordEdit.setText(preferences.getPassword());
        balanceView.setText( "balance " + preferences.getBalance());

        // initialise layout
        LinearLayout cancelLayout = (LinearLayout)findViewById(R.id.layout_cancel);
        LinearLayout okLayout = (LinearLayout)findViewById(R.id.layout_ok);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // OK behaves the same as cancel, because nothing edited on this screen is collected.
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
