package com.cyvolio.library.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the app's dialogs. It only fixes the constructors; subclasses build their own
 * views, and nothing here touches the window or its cancel flags.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
