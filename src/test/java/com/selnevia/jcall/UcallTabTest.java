/*
 * Tests a three-tab UcallTab after an exact 308 by 56 px measure and layout. Each selection, by
 * tapping a tab's button or by selectTab, must swap the selected and plain alphas and slide the
 * indicator to the tab's left edge. The listener records each change as "previous>index".
 */
package com.selnevia.jcall;

import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UcallTabTest {
    final UcallTab tab = new UcallTab(RuntimeEnvironment.getApplication());
    final List<String> selections = new ArrayList<>();

    /** Where the indicator ends up once its slide is over. */
    float indicatorX() {
        // With no animation attached, the indicator is read where it stands; otherwise the slide's
        // end state is computed rather than waited for.
        Animation slide = tab.indicator.getAnimation();
        if (slide == null) {
            return tab.indicator.getTranslationX();
        }
        Transformation end = new Transformation();
        // Reading at time 0 and then at 10000 ms takes the transformation from its start to ten
        // seconds on; MTRANS_X of its matrix is the horizontal offset.
        slide.getTransformation(0, end);
        slide.getTransformation(10000, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    void assertSelected(int index) {
        // Idling the main looper for 500 ms lets posted and timed work run before the alphas are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (int i = 0; i < tab.items.size(); i++) {
            UcallTab.UcallTabItem item = tab.items.get(i);
            // This is 1 for the chosen tab and 0 for the rest; the plain image and label must show
            // the complement, so exactly one of each pair is visible.
            float selected = i == index ? 1 : 0;
            assertEquals(selected, item.selectedImageView.getAlpha(), 0);
            assertEquals(selected, item.selectedTv.getAlpha(), 0);
            assertEquals(1 - selected, item.imageView.getAlpha(), 0);
            assertEquals(1 - selected, item.tv.getAlpha(), 0);
        }
        // For index 2 the indicator must sit at 200, the left edge of the third 100-px tab.
        assertEquals(index * 100, indicatorX(), 0);
    }

    @Test
    public void tabsShareTheWidthAndTheIndicatorFollowsTapsAndSelectTab() {
        tab.addItem(R.string.tab_starred, R.drawable.ic_favorite, R.drawable.ic_favorite_ac);
        tab.addItem(R.string.tab_group, R.drawable.ic_group, R.drawable.ic_group_ac);
        tab.addItem(R.string.tab_telephone, R.drawable.ic_call, R.drawable.ic_call_ac);
        tab.setOnTabSelectedListener((index, prev) -> selections.add(prev + ">" + index));
        // 4 px margins on each side leave 300 px for three tabs.
        tab.measure(View.MeasureSpec.makeMeasureSpec(308, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(56, View.MeasureSpec.EXACTLY));
        tab.layout(0, 0, 308, 56);
        for (UcallTab.UcallTabItem item : tab.items) {
            assertEquals(100, item.getView().getWidth());
        }
        assertSelected(0);
        assertEquals(100, tab.indicator.getLayoutParams().width);

        tab.items.get(2).button.performClick();
        assertSelected(2);
        tab.selectTab(1);
        assertSelected(1);
        assertEquals(List.of("0>2", "2>1"), selections);
    }
}
