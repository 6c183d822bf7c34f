/*
 * Lets a view show or hide a waiting dialog and show toasts.
 */
package com.cyvolio.timealbum.tv.ui;

import com.cyvolio.timealbum.tv.ui.dialog.LoadingDialog;

public interface LTView {
    LoadingDialog showWaitingDialog(String msg, boolean cancel);

    void hideWaitingDialog();

    void showToast(String msg);
}
