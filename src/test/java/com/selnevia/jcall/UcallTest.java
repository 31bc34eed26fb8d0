package com.selnevia.jcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;

import com.selnevia.jcall.net.APIErrorException;
import com.selnevia.jcall.net.NullParameterException;
import com.selnevia.jcall.net.UcallClient;
import com.selnevia.jcall.net.UcallClientConfiguration;
import com.selnevia.jcall.net.resolver.GetPhoneNumberResolver;
import com.selnevia.jcall.util.Utils;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.UcallApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UcallTest extends AppCase {
    final List<Object[]> statuses = new ArrayList<>();
    /**
     * Stores each callback as a two-element array, status first and exception second; the
     * exception is null when a status came through.
     */
    final UcallClient.OnGotPhoneNumberStatusListener record = (status, e) -> statuses.add(new Object[]{status, e});

    @Before
    public void startApi() throws Exception {
        UcallApiServer.start();
    }

    AlertDialog authorizationDialog() throws Exception {
        // The dialog appears only after the asynchronous check answers, so Host.waitFor idles the
        // main looper in 10 ms steps until one exists, failing after ten seconds.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aTelUriFillsTheDialPadAndTheCallLogTypeOpensHistory() throws Exception {
        setLineNumber("09011112222");
        MainFragment dial = startMain(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0312345678"))).mainFragment;
        assertEquals(MainFragment.TAB_DIAL, dial.lastSelectedIndex);
        assertEquals(View.VISIBLE, dial.dialView.getVisibility());
        // The number arrives as 0312345678 in the tel: URI and is shown grouped as 03 1234 5678.
        assertEquals("03 1234 5678", dial.dial.number.getText().toString());
        assertEquals("No contract", shadowOf(authorizationDialog()).getTitle());

        // Clears the recorded dialog; without this, the wait for the second activity's dialog
        // would return at once with the first one.
        ShadowAlertDialog.reset();
        MainFragment history = startMain(new Intent(Intent.ACTION_VIEW).setType(CallLog.Calls.CONTENT_TYPE)).mainFragment;
        assertEquals(MainFragment.TAB_HISTORY, history.lastSelectedIndex);
        assertSame(history.historyAdapter, history.listView.getAdapter());
        assertEquals("No contract", shadowOf(authorizationDialog()).getTitle());
    }

    @Test
    public void withoutAContractTheEndButtonClosesTheApp() throws Exception {
        // The line number is given in +81 form here, and the test still expects the no-contract
        // message.
        setLineNumber("+819011112222");
        MainActivity main = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:117")));
        AlertDialog dialog = authorizationDialog();

        assertEquals("This phone number has no ucall contract.", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor(main::isFinishing);
    }

    @Test
    public void anErrorAnswerShowsTheServersMessageAndClosesTheApp() throws Exception {
        // This test sets no line number and expects the dialog titled Error to carry the server's
        // own message.
        MainActivity main = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:117")));
        AlertDialog dialog = authorizationDialog();

        assertEquals("Error", shadowOf(dialog).getTitle());
        assertEquals("The phone number is missing or not a phone number.", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.waitFor(main::isFinishing);
    }

    @Test
    public void aBadStatusOrNoConnectionIsReportedAsSuch() throws Exception {
        // Both requests run asynchronously: the first goes to a path answered with 404, the second
        // to port 1 on the local host, which the test expects to fail to connect.
        new UcallClient(new UcallClientConfiguration("https://api.service.example/missing/")).getPhoneNumberStatus("09011112222", record);
        new UcallClient(new UcallClientConfiguration("https://127.0.0.1:1/")).getPhoneNumberStatus("09011112222", record);
        Host.waitFor(() -> statuses.size() == 2);

        assertEquals("The server answered with HTTP status 404.", Utils.getWebAPIErrorMessage(app, (Exception) statuses.get(0)[1]));
        assertEquals("Could not communicate with the server.", Utils.getWebAPIErrorMessage(app, (Exception) statuses.get(1)[1]));
    }

    @Test
    public void eachAnswerGivesOneStatusAndFaultsComeAsExceptions() {
        // onSucceeded is fed raw answer bodies directly, so each callback lands synchronously and
        // no waiting is needed.
        GetPhoneNumberResolver resolver = new GetPhoneNumberResolver(record);
        resolver.onSucceeded("{\"status_code\":2}");
        resolver.onSucceeded("{\"error\":{\"error_code\":\"E9\",\"error_msg\":\"Busy\"}}");
        // A list entry with a null field must come back as NullParameterException; a body with
        // neither status_code nor error must come back as a JSONException.
        resolver.onSucceeded("{\"status_code\":1,\"list\":[{\"a\":null}]}");
        resolver.onSucceeded("{\"status\":1}");

        assertEquals(4, statuses.size());
        assertEquals(2, statuses.get(0)[0]);
        assertNull(statuses.get(0)[1]);
        // The error object's error_msg becomes the displayed message, and its error_code is kept
        // on the exception.
        assertEquals("Busy", Utils.getWebAPIErrorMessage(app, (APIErrorException) statuses.get(1)[1]));
        assertEquals("E9", ((APIErrorException) statuses.get(1)[1]).errorCode);
        assertTrue(statuses.get(2)[1] instanceof NullParameterException);
        assertTrue(statuses.get(3)[1] instanceof JSONException);
    }

    @Test
    public void status1AuthorizesAtOnceAndStatus2ShowsTheSecondNoContractDialog() {
        // A bare Activity is enough for UcallAuthorizer to show its dialog; each result reaches
        // the listener field as a Boolean.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        UcallAuthorizer authorizer = new UcallAuthorizer(activity);
        authorizer.listener = results::add;

        authorizer.onGotPhoneNumberStatus(1, null);
        assertEquals(List.of(true), results);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Status 2 yields false only after the dialog's negative button is pressed; the looper is
        // idled so any work the click posts runs before the results are read.
        authorizer.onGotPhoneNumberStatus(2, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Contract not active", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of(true, false), results);
    }
}
