/*
 * Keeps at most one progress dialog for the whole app through a single shared instance. show first
 * dismisses any dialog it still holds, then builds a new one on the given context. hide only
 * conceals the current dialog and keeps the reference for a later dismiss.
 */
package com.mobile.androidapprecharge;

import android.app.ProgressDialog;
import android.content.Context;

/** The app's one progress dialog. */
public class LoadingDialog {
    private static final LoadingDialog INSTANCE = new LoadingDialog();
    private ProgressDialog dialog;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String title, boolean cancelable) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(context.getString(com.bcpdigital.app.R.string.title_pleasewait));
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void hide() {
        if (dialog != null) dialog.hide();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss(); // a hidden dialog still holds its window
        dialog = null;
    }
}
