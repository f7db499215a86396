/*
 * Shows a login form for a service code, username and password. Holding the eye icon shows the
 * password as plain text. Tapping OK checks connectivity, then checks the three fields in order,
 * and once all are filled stores them in CustomPreferences and starts a ServiceApiCredentials
 * request for the trimmed service code. The fields and progress bar are public static, so code
 * outside this activity can reach the views the latest onCreate bound.
 */
package com.talvovio.row.calls.ui.login;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.Service.ServiceApiCredentials;
import com.talvovio.row.calls.tinkerLibs.hdLibPreferences;
import com.talvovio.row.calls.tinkerSupport.CustomPreferences;
import com.talvovio.row.calls.utils.InternetConnection;

public class Login extends AppCompatActivity {
    CustomPreferences customPreferences;
    hdLibPreferences hdPreferences;
    Button loginButton;
    ImageView passwordToggleView;
    /**
     * These static references are reassigned on every onCreate, so they always point at the views
     * of the most recently created Login.
     */
    public static EditText username,password,servicecode;
    public static ProgressBar pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorStatus));
        }

        customPreferences = new CustomPreferences(this);
        username = (EditText) findViewById(R.id.edt_username);
        password = (EditText) findViewById(R.id.edt_password);
        servicecode = (EditText) findViewById(R.id.edt_servicecode);
        passwordToggleView = (ImageView) findViewById( R.id.image_passwordview);
        loginButton = (Button) findViewById(R.id.button_ok);
        pid = (ProgressBar) findViewById(R.id.progress_login);
        hdPreferences = hdLibPreferences.instance();

        // Show the password in plain text while the eye icon is held down
        passwordToggleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true for every event keeps the gesture with this view; without
                // consuming ACTION_DOWN the listener would never receive the matching ACTION_UP.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN :
                        password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // Changing the input type can move the caret, so it is put back at the end
                        // of the text each time.
                        password.setSelection(password.length());
                        break;
                    case MotionEvent.ACTION_UP :
                        // Releasing the icon restores the masked text class and password
                        // variation.
                        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        password.setSelection(password.length());
                        break;
                }
                return true;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked on every tap, before any field is validated.
                InternetConnection cd = new InternetConnection(Login.this);
                Boolean isInternetPresent = cd.isConnectingToInternet();
                // Fields are checked in a fixed order (service code, username, password), and only
                // the first empty one gets an error; with all three blank, only the service code
                // shows one. Whitespace-only input counts as empty because of trim().
                if (isInternetPresent) {
                    if (servicecode.getText().toString().trim().equals("")) {
                        servicecode.setError("Please enter op code");
                    } else {
                        if (username.getText().toString().trim().equals("")) {
                            username.setError("Please enter username");
                        } else {
                            if (password.getText().toString().trim().equals("")) {
                                password.setError("Please enter password");
                            } else {
                                // The progress bar is made visible before the request starts, and
                                // this class never hides it again.
                                pid.setVisibility(View.VISIBLE);
                                customPreferences.setServiceCode(servicecode.getText().toString().trim());
                                customPreferences.setUserName(username.getText().toString().trim());
                                // The password is stored untrimmed, while its emptiness check used
                                // the trimmed text; "  " is rejected, but " abc " is saved with
                                // its spaces.
                                customPreferences.setAuthKey(password.getText().toString());
                                // The account number is always set to "1" on login.
                                customPreferences.setAccountNumber("1");
                                new ServiceApiCredentials(Login.this, servicecode.getText().toString().trim()).getServiceCredentials();
                            }
                        }
                    }
                } else {
                    // With no connection, nothing is validated or stored; only this toast appears.
                    Toast.makeText(Login.this, "Oops! something went wrong. We couldn't connect to Oyster network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
