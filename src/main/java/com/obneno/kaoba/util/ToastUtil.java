/*
 * Shows short toasts on the application context and reuses one Toast, so each new message replaces
 * the text of the one already showing.
 */
package com.obneno.kaoba.util;

import android.widget.Toast;

import com.obneno.kaoba.App;

public class ToastUtil {

    private static Toast toast;

    public static void ToastDebugMessage(String msg) {
    }

    public static void toastMessage(String msg) {
        if (toast == null)
            toast = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT);
        else
            toast.setText(msg);
        toast.show();
    }
}
