package com.talvotra.perfectpitchtraining;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * ダイアログ表示のユーティリティ
 */
public class AlertDialogUtil {

    /**
     * Makes the dialog from the builder and shows it, unless the activity is already finishing
     * (a dialog can't be shown on a window that is going away).
     */
    public static void showAlertDialog(Activity activity, AlertDialog.Builder alertDialogBuilder) {
        if (activity.isFinishing()) {
            return;
        }
        alertDialogBuilder.create().show();
    }
}
