/*
 * Gates use of the app on a stored policy agreement. startAgreement reports true at once when the
 * preference is already set; otherwise it opens UserDataPolicyAgreementActivity for a result. The
 * owning activity must forward its onActivityResult to handleActivityResult, which saves the
 * agreement on RESULT_OK and reports the outcome. showActivity opens the same screen for viewing
 * only and expects no result.
 */
package com.selnevia.jcall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

class UserDataPolicyAgreementHelper
{
    private Context context;
    private Activity activity;

    /**
     * Request code that handleActivityResult matches; other codes are ignored, so the host
     * activity can share its result handler.
     */
    private static final int REQUEST_CODE = 99;

    interface OnAgreementResultListener {
        void onAgreementResult(boolean isAgreed);
    }

    OnAgreementResultListener listener;

    UserDataPolicyAgreementHelper(Activity activity) {
        this.activity = activity;
        context = activity;
    }

    /**
     * A missing preference means the user has not yet agreed.
     */
    boolean isAgreed() {
        SharedPreferences prefs = context.getSharedPreferences("UserDataPolicyAgreement", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_agreed", false);
    }

    private void setIsAgreed(boolean isAgreed) {
        SharedPreferences prefs = context.getSharedPreferences("UserDataPolicyAgreement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_agreed", isAgreed);
        editor.apply();
        editor.commit();
    }

    void startAgreement(OnAgreementResultListener listener) {
        // Stored for the later handleActivityResult call and replaced on each start.
        this.listener = listener;

        if(isAgreed()) {
            callOnAgreementResult(true);

        } else {
            Intent intent = new Intent(context, UserDataPolicyAgreementActivity.class);
            intent.putExtra("is_need_agreement", true);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Any other result code, such as RESULT_CANCELED, reaches neither branch, so the listener is
     * not called at all.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode) {
            case REQUEST_CODE:
                if(resultCode == Activity.RESULT_OK) {
                    // The agreement is saved before the listener is notified, so the listener
                    // already sees isAgreed() as true.
                    setIsAgreed(true);
                    callOnAgreementResult(true);

                } else if(resultCode == Activity.RESULT_FIRST_USER + 1) {
                    callOnAgreementResult(false);
                }
                break;
        }
    }

    private void callOnAgreementResult(boolean isAgreed) {
        if(listener != null) {
            listener.onAgreementResult(isAgreed);
        }
    }

    void showActivity() {
        Intent intent = new Intent(context, UserDataPolicyAgreementActivity.class);
        intent.putExtra("is_need_agreement", false);
        activity.startActivity(intent);
    }

}
