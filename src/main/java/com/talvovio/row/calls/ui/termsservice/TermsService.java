package com.talvovio.row.calls.ui.termsservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvovio.row.calls.R;

/**
 * Shows the terms of service (extra "id" 0) and closes on back.
 */
public class TermsService extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_service);
        TextView terms = (TextView) findViewById(R.id.txt_terms);
        terms.setText(R.string.terms_of_service);
        findViewById(R.id.linear_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
