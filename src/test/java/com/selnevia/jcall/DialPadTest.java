package com.selnevia.jcall;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialPadTest extends AppCase {
    MainFragment main;

    void press(int... keys) {
        for (int key : keys) {
            main.dialView.findViewById(key).performClick();
        }
    }

    String number() {
        return main.dial.number.getText().toString();
    }

    @Test
    public void keysBuildAGroupedNumberWithItsContactAndTheCallKeyOffersIt() throws Exception {
        Host.loadSampleData();
        main = startMain(null).mainFragment;
        main.tab.selectTab(MainFragment.TAB_DIAL);
        assertEquals(View.VISIBLE, main.dialView.getVisibility());

        press(R.id.dialKey0, R.id.dialKey3, R.id.dialKey1, R.id.dialKey2, R.id.dialKey3, R.id.dialKey4,
                R.id.dialKey5, R.id.dialKey6, R.id.dialKey7, R.id.dialKey8);
        assertEquals("03 1234 5678", number());
        assertEquals("鈴木 一郎", main.dial.name.getText().toString());
        press(R.id.dialKeyDelete);
        assertEquals("03 1234 567", number());
        assertEquals("", main.dial.name.getText().toString());

        main.dialView.findViewById(R.id.dialKeyDelete).performLongClick();
        assertEquals("", number());
        press(R.id.dialKeyCall);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        main.dialView.findViewById(R.id.dialKey0).performLongClick();
        press(R.id.dialKey8, R.id.dialKey1, R.id.dialKey9, R.id.dialKeyStar, R.id.dialKeySquare);
        assertEquals("+819*#", number());
        press(R.id.dialKeyCall);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(before);
        assertEquals("Call", shadowOf(dialog).getTitle());
        assertEquals(List.of("+819*# | Call | ucall"), rows(numbers(dialog)));
    }

    @Test
    public void typedTextThatIsNoNumberIsRefused() throws Exception {
        main = startMain(null).mainFragment;
        main.tab.selectTab(MainFragment.TAB_DIAL);

        main.dial.number.setText("03-1234-5678");
        assertEquals("03 1234 5678", number());
        main.dial.number.setText("03-1234-567x");
        assertEquals("03 1234 5678", number());
    }
}
