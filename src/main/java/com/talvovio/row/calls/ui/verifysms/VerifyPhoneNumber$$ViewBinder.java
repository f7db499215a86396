/*
 * Connects the OTP text field of a VerifyPhoneNumber to its onSMSTextChanged handler. bind looks
 * up the field and adds a TextWatcher whose afterTextChanged passes the Editable on, while the
 * other two callbacks do nothing. unbind has nothing to release.
 */
package com.talvovio.row.calls.ui.verifysms;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talvovio.row.calls.R;

public class VerifyPhoneNumber$$ViewBinder<T extends com.talvovio.row.calls.ui.verifysms.VerifyPhoneNumber> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string appears in ButterKnife's error if the layout lacks this view id.
    view = finder.findRequiredView(source, R.id.edittext_otp, "method 'onSMSTextChanged'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Runs after every edit, including the reformatting that the handler writes back into the
        // field.
        target.onSMSTextChanged(editable);
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
