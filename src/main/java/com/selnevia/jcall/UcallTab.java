/*
 * Custom tab bar: a FrameLayout holding a sliding indicator view behind a horizontal LinearLayout
 * of equal-width tab items. Each item has a normal and a selected icon/title pair that are
 * cross-faded. addItem creates the indicator, the container and the Handler on the first call.
 * onLayout computes the item size and posts updateIndicatorLayout, which sizes and places the
 * indicator and only then marks the view initialized. A tap, or selectTab, runs onClick, which
 * slides the indicator from the old index to the new one, fades the items, updates selectedIndex
 * and notifies the listener with the new and previous index.
 */
package com.selnevia.jcall;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevia.jcall.util.Utils;

import java.util.ArrayList;

public class UcallTab extends FrameLayout implements View.OnClickListener,  View.OnTouchListener {

    private static final int LAYOUT_MP = LayoutParams.MATCH_PARENT;
    private static final int LAYOUT_WC = LayoutParams.WRAP_CONTENT;
    private static final int ANIMATION_DURATION = 200;
    private static final int SELECTION_DELAY = 250;

    public interface OnTabSelectedListener
    {
        void onTabSelected(int index, int prev);
    }

    /**
     * One tab: the inflated view stacks two icons and two titles, so selection is shown by fading
     * between them rather than by swapping resources.
     */
    public class UcallTabItem
    {
        Context context;
        public int title;
        public int icon;
        public int selectedIcon;
        View view;
        ImageView imageView;
        ImageView selectedImageView;
        TextView tv;
        TextView selectedTv;
        Button button;

        public UcallTabItem(Context context, int title, int icon, int selectedIcon, int index) {
            this.context = context;
            this.title = title;
            this.icon = icon;
            this.selectedIcon = selectedIcon;

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.tab_item, null);
            // Width 0 with weight 1 makes every tab share the container width equally, which
            // matches the itemWidth computed in onLayout.
            view.setLayoutParams(new LinearLayout.LayoutParams(0, LAYOUT_MP, 1.0f));

            tv = view.findViewById(R.id.title);
            tv.setText(title);
            selectedTv = view.findViewById(R.id.titleSelected);
            selectedTv.setText(title);

            imageView = view.findViewById(R.id.icon);
            imageView.setImageResource(icon);
            selectedImageView = view.findViewById(R.id.iconSelected);
            selectedImageView.setImageResource(selectedIcon);

            button = view.findViewById(R.id.button);
            button.setOnClickListener(UcallTab.this);
            button.setOnTouchListener(UcallTab.this);
            // The tab's index is stored in the button tag, and onClick reads it back to find the
            // item, so tags must match positions in items.
            button.setTag(index);
        }

        /**
         * Starts from fixed alphas rather than the current ones, so calling it on an item that is
         * already selected replays the fade.
         */
        public void selected() {
            imageView.setAlpha(1.0f);
            imageView.animate().alpha(0).setDuration(ANIMATION_DURATION).start();
            selectedImageView.setAlpha(0.0f);
            selectedImageView.animate().alpha(1.0f).setDuration(ANIMATION_DURATION).start();
            tv.setAlpha(1.0f);
            tv.animate().alpha(0).setDuration(ANIMATION_DURATION).start();
            selectedTv.setAlpha(0.0f);
            selectedTv.animate().alpha(1.0f).setDuration(ANIMATION_DURATION).start();
        }

        public void unselected() {
            imageView.setAlpha(0.0f);
            imageView.animate().alpha(1.0f).setDuration(ANIMATION_DURATION).start();
            selectedImageView.setAlpha(1.0f);
            selectedImageView.animate().alpha(0).setDuration(ANIMATION_DURATION).start();
            tv.setAlpha(0.0f);
            tv.animate().alpha(1.0f).setDuration(ANIMATION_DURATION).start();
            selectedTv.setAlpha(1.0f);
            selectedTv.animate().alpha(0).setDuration(ANIMATION_DURATION).start();
        }

        public View getView() {
            return view;
        }
    }

    int marginDp;
    int marginPx;
    final ArrayList<UcallTabItem> items = new ArrayList<>();
    OnTabSelectedListener listener;
    LinearLayout tabItemsContainer;
    View indicator;
    int itemWidth;
    int itemHeight;
    /**
     * Index of the current tab, starting at 0; it still holds the old index while moveIndicator
     * runs, which uses it as the animation start.
     */
    int selectedIndex;
    /**
     * False until the first post-layout indicator update; moveIndicator does nothing before then.
     */
    boolean isViewInitialized;

    Handler handler;

    Runnable indicatorLayoutRunnable;

    public UcallTab(Context context) {
        super(context);
        initMargin(context);
    }

    public UcallTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMargin(context);
    }

    public UcallTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMargin(context);
    }

    void initMargin(Context context)
    {
        marginDp = 4;
        // The same inset is applied on both sides of the item container and the indicator, so the
        // two stay aligned.
        marginPx = (int) Utils.convertDpToPixel(marginDp, context);
    }

    @Override
    public void onClick(View v) {
        // Only tab buttons reach here; their tag holds their index.
        int index = (int)v.getTag();
        UcallTabItem item = items.get(index);

        // moveIndicator must run before selectedIndex is updated, because it reads the old index
        // as its start position.
        moveIndicator(index);
        tabBackgroundMove(index);

        int prev = selectedIndex;
        selectedIndex = index;
        // Re-selecting the current tab skips unselected(), but moveIndicator may already have
        // replayed selected(), and the listener still fires with index equal to prev.
        if(index != prev) {
            items.get(prev).unselected();
        }

        if(listener != null) {
            listener.onTabSelected(index, prev);
        }
    }

    public void moveIndicator(final int i)
    {
        if(!isViewInitialized)
            return;
        // Offsets are whole multiples of itemWidth from the container's left margin; for example,
        // moving from tab 0 to tab 2 with itemWidth 120 animates from 0 to 240px.
        int fromX = selectedIndex * itemWidth;
        int toX = i * itemWidth;
        float fromY = indicator.getTop();
        float toY = fromY;
        Animation anim = new TranslateAnimation(fromX, toX, fromY, toY);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(ANIMATION_DURATION);
        // fillAfter keeps the indicator drawn at the destination once the animation ends.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The property translation set by updateIndicatorLayout is cleared first, so the
        // animation's absolute offsets are not added on top of it.
        indicator.setTranslationX(0);
        indicator.startAnimation(anim);
        items.get(i).selected();
    }

    public void tabBackgroundMove(int i) {
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Programmatic selection takes the same path as a tap, including the listener callback.
     */
    public void selectTab(int index) {
        onClick(items.get(index).button);
    }

    public UcallTabItem addItem(int title, int icon, int selectedIcon)
    {
        // The first item triggers one-time creation of the Handler, the hidden indicator and the
        // item container; the indicator is added first so it is drawn beneath the tabs.
        if(items.size() == 0) {
            handler = new Handler();
            indicatorLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    updateIndicatorLayout();
                }
            };
            indicator = new View(getContext());
            indicator.setBackgroundResource(R.drawable.tab_selected_bg);
            indicator.setVisibility(GONE);
            addView(indicator);

            tabItemsContainer = new LinearLayout(getContext());
            LayoutParams params = new LayoutParams(LAYOUT_MP, LAYOUT_MP);
            params.gravity = Gravity.TOP | Gravity.START;
            params.setMargins(marginPx, 0, marginPx, 0);
            tabItemsContainer.setLayoutParams(params);
            addView(tabItemsContainer);
        }

        // The current size becomes the new item's index.
        UcallTabItem item = new UcallTabItem(getContext(), title, icon, selectedIcon, items.size());
        items.add(item);
        tabItemsContainer.addView(item.getView());
        return item;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs only when the bounds change; the width is split evenly after removing both margins.
        // For example, 500px wide with 8px margins and 4 items gives (500-16)/4 = 121px per item.
        if(changed && items.size() > 0) {
            itemWidth = (right - left - marginPx * 2) / items.size();
            itemHeight = bottom - top;
            // The indicator params are changed in a posted runnable rather than inside this layout
            // pass, so that setting them does not request a new layout in the middle of the
            // current one.
            handler.post(indicatorLayoutRunnable);
            if(items.size() > 0) {
                items.get(selectedIndex).selected();
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    void updateIndicatorLayout() {
        // This relies on the indicator having FrameLayout params, which it received from addView
        // into this FrameLayout.
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.START;
        params.setMargins(marginPx, 0, marginPx, 0);
        params.width = itemWidth;
        params.height = itemHeight;
        indicator.setLayoutParams(params);
        // Places the indicator directly under the selected tab without animation.
        indicator.setTranslationX(itemWidth * selectedIndex);
        indicator.setVisibility(VISIBLE);
        isViewInitialized = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the button still receives its clicks.
        return false;
    }
}
