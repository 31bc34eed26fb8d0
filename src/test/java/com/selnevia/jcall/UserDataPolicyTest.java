/*
 * Checks the user data policy agreement. MainActivity, when not yet agreed, starts
 * UserDataPolicyAgreementActivity for a result. firstStart and answer carry that request and its
 * result between the two activities by hand, since Robolectric does not launch started activities
 * itself. Agreeing keeps main open and is remembered, and declining with back closes main. Opened
 * from the menu, the policy screen is view-only.
 */
package com.selnevia.jcall;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDataPolicyTest extends AppCase {
    MainActivity main;
    ShadowActivity.IntentForResult request;

    UserDataPolicyAgreementActivity firstStart() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's request for the policy screen is captured so its intent can build that
        // screen and later receive its result.
        request = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(UserDataPolicyAgreementActivity.class, request.intent).setup().get();
    }

    void answer(Activity policy) {
        // Hands the policy screen's result code and data back to main as the answer to the
        // captured request.
        shadowOf(main).receiveResult(request.intent, shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());
    }

    @Test
    public void agreeingNeedsTheTickAndIsRememberedForLaterStarts() {
        UserDataPolicyAgreementActivity policy = firstStart();
        Button ok = policy.findViewById(R.id.okButton);
        CheckBox box = policy.findViewById(R.id.agreeCheckBox);

        assertFalse(ok.isEnabled());
        // Each click toggles the box, and OK follows it: enabled when ticked, disabled again when
        // cleared.
        box.performClick();
        assertTrue(ok.isEnabled());
        box.performClick();
        assertFalse(ok.isEnabled());
        box.performClick();
        ok.performClick();
        answer(policy);

        assertFalse(main.isFinishing());
        assertTrue(new UserDataPolicyAgreementHelper(main).isAgreed());
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once agreed, a new MainActivity starts no policy request.
        assertNull(shadowOf(later).getNextStartedActivityForResult());
    }

    @Test
    public void backDeclinesAndClosesTheApp() {
        UserDataPolicyAgreementActivity policy = firstStart();

        policy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(policy);

        assertTrue(main.isFinishing());
        assertFalse(new UserDataPolicyAgreementHelper(main).isAgreed());
    }

    @Test
    public void theMenuItemShowsThePolicyOnly() throws Exception {
        main = startMain(null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_policy));
        // The intent main starts from the menu builds a policy screen without the agreement
        // controls.
        Intent shown = shadowOf(main).getNextStartedActivity();
        UserDataPolicyAgreementActivity policy = Robolectric.buildActivity(UserDataPolicyAgreementActivity.class, shown).setup().get();

        assertEquals(View.GONE, policy.findViewById(R.id.agreeCheckBox).getVisibility());
        assertEquals(View.GONE, policy.findViewById(R.id.needAgreeLabel).getVisibility());
        assertTrue(policy.findViewById(R.id.okButton).isEnabled());
        // The up button (android.R.id.home) closes the screen.
        policy.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(policy.isFinishing());
    }
}
