/*
 * Builds, configures and shows the app's dialogs in one call. The one-button dialog ignores both
 * the back key and outside touches, reports closing through the dismiss listener, and is returned
 * so the caller can dismiss it. The confirm dialogs can be cancelled both ways and return nothing,
 * so callers react only through the listeners passed in.
 */
package com.cyvolio.timealbum.tv.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.cyvolio.library.dialog.OneButtonDialog;
import com.cyvolio.timealbum.tv.ui.dialog.ConfirmDialog;

public class DialogUtil {
    public static final String TAG = "DialogUtil";

    /**
     * The dismiss listener fires whenever the dialog goes away, whichever path closed it.
     */
    public static OneButtonDialog showOneButtonDlg(Context context, String title, String content, String btnStr,
            DialogInterface.OnDismissListener listener) {
        OneButtonDialog oneButtonDialog = new OneButtonDialog(context);
        oneButtonDialog.setTitle(title);
        oneButtonDialog.setContent(content);
        oneButtonDialog.setBottomBtnStr(btnStr);
        oneButtonDialog.setOnDismissListener(listener);
        oneButtonDialog.setCanceledOnTouchOutside(false);
        oneButtonDialog.setCancelable(false);
        oneButtonDialog.show();
        return oneButtonDialog;
    }

    public static void showConfirmDiaglog(Context context, String title, String content, String left, String right,
            DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setLeftBtnStr(left);
        dialog.setRightBtnStr(right);
        // Back key and outside touch both cancel this dialog; this overload has no cancel
        // listener, so such a cancel reaches neither button listener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setLeftBtnListener(leftClickListener);
        dialog.setRightBtnListener(rightClickListener);
        dialog.show();
    }

    /**
     * Same as the overload above, plus cancelListener, which runs when the dialog is cancelled,
     * for example by the back key or an outside touch.
     */
    public static void showConfirmDiaglog(Context context, String title, String content, String left, String right,
            DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener,
            DialogInterface.OnCancelListener cancelListener) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setLeftBtnStr(left);
        dialog.setRightBtnStr(right);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setLeftBtnListener(leftClickListener);
        dialog.setRightBtnListener(rightClickListener);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }
}
