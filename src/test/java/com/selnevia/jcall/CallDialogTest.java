package com.selnevia.jcall;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallDialogTest extends AppCase {
    ListView starredNumbers() throws Exception {
        Host.loadSampleData();
        MainFragment main = startMain(null).mainFragment;
        main.tab.selectTab(MainFragment.TAB_STAR);
        return numbers(tap(main.listView, 1));
    }

    static void press(ListView numbers, int row, int button) {
        numbers.getAdapter().getView(row, null, numbers).findViewById(button).performClick();
    }

    @Test
    public void aNormalCallDialsTheNumberAndUcallDialsItsUcallForm() throws Exception {
        ListView numbers = starredNumbers();

        press(numbers, 0, R.id.normalCallButton);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0398765432", call.getDataString());
        press(numbers, 1, R.id.ucallButton);
        assertEquals("tel:006308022223333", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void withoutTheCallPermissionNothingIsDialled() throws Exception {
        ListView numbers = starredNumbers();
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);

        press(numbers, 0, R.id.normalCallButton);
        press(numbers, 1, R.id.ucallButton);

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
