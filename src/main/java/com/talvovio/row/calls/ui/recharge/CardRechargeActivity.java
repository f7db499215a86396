/*
 * Shows a recharge screen that colours the status bar on newer Android versions, makes the back
 * image act like the system back key, and fills the fragment_holder container with an
 * AddCreditsFragment. The fragment is added only on a fresh start, so a recreated screen does not
 * get a second copy.
 */
package com.talvovio.row.calls.ui.recharge;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvovio.row.calls.R;
import com.talvovio.row.calls.fragments.AddCreditsFragment;

public class CardRechargeActivity extends Activity{

    private ImageView backImage;

    private FrameLayout fragmentHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_recharge);

        // setStatusBarColor exists only from API 21, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }

        backImage = (ImageView)findViewById(R.id.img_back);
        fragmentHolder = (FrameLayout)findViewById(R.id.fragment_holder);


        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment transaction is never put on the back stack, so this back press
                // closes the activity rather than popping the fragment.
                onBackPressed();
            }
        });

        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null)
            inflateAddCreditsFragment();
    }

    private void inflateAddCreditsFragment(){
        AddCreditsFragment fragment = new AddCreditsFragment();

        FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        // add rather than replace stacks fragments, so this must run once per fresh start, which
        // the savedInstanceState check ensures.
        ft.add(R.id.fragment_holder,fragment);

        ft.commit();
    }
}
