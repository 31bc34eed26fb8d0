/*
 * Turns a phone-number status reported by UcallClient into an authorization result for an
 * OnFinishAuthorizingListener. A status of 1 reports success at once. Statuses 0 and 2, and any
 * exception, show a non-cancelable dialog whose only button reports failure. The listener field is
 * read on every path, so it must be set before onGotPhoneNumberStatus runs.
 */
package com.selnevia.jcall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.selnevia.jcall.net.UcallClient;
import com.selnevia.jcall.util.Utils;

public class UcallAuthorizer implements UcallClient.OnGotPhoneNumberStatusListener {
    private static final String TAG = "J-CALL";

    Context context;
    OnFinishAuthorizingListener listener;

    public UcallAuthorizer(Context context) {
        this.context = context;
    }

    public void start(OnFinishAuthorizingListener listener) {
        this.listener = listener;
        String phoneNumber;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = telephonyManager.getLine1Number();
        } catch (Exception e) {
            onGotPhoneNumberStatus(0, e);
            return;
        }
        UcallClient.defaultClient().getPhoneNumberStatus(phoneNumber, this);
    }

    @Override
    public void onGotPhoneNumberStatus(int phoneNumberStatus, Exception e) {
        // An exception takes priority over the status value; a status other than 0, 1 or 2
        // produces no callback and no dialog.
        if(e != null) {
            showError(e);
        } else {
            switch (phoneNumberStatus) {
                case 0: noContract(); break;
                case 1: listener.onFinishAuthorizing(true); break;
                case 2: noContract2(); break;
            }
        }
    }

    /**
     * The message text is derived from the exception by Utils.getWebAPIErrorMessage.
     */
    void showError(Exception e) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.error)
                .setMessage(Utils.getWebAPIErrorMessage(context, e))
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFinishAuthorizing(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The two no-contract dialogs differ only in their strings; setCancelable(false) means the
     * dialog can only be closed through the end button, which reports false.
     */
    void noContract() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.no_contract_title)
                .setMessage(R.string.no_contract_message)
                .setNegativeButton(R.string.btn_end, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFinishAuthorizing(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    void noContract2() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.no_contract2_title)
                .setMessage(R.string.no_contract2_message)
                .setNegativeButton(R.string.btn_end, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFinishAuthorizing(false);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Receives true only for status 1; every error and no-contract path reports false once its
     * dialog is dismissed.
     */
    public interface OnFinishAuthorizingListener {
        void onFinishAuthorizing(boolean authorized);
    }
}
