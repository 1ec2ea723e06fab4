/*
 * Robolectric tests drive MarqueeView and SelectorLayout directly, with no screen around them. The
 * marquee test binds a three-item adapter, gives the view a fixed size, advances one position,
 * then checks the listener calls and that a changed item is shown again. The selector test asks
 * for a child that has no id and checks that the id-7 child is selected instead and the id-less
 * child is hidden.
 */
package com.welvibex.core.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Core widgets that no screen of the app uses yet. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void marqueeMovesForwardTellsItsListenersAndShowsChangedItems() {
        // The adapter reads this array on each bind, so changing texts[1] later changes what
        // onBindView puts into a child.
        final String[] texts = {"a", "b", "c"};
        MarqueeView marquee = new MarqueeView(mContext);
        marquee.setAdapter(new MarqueeView.MarqueeAdapter() {
            public int getItemCount() { return texts.length; }
            public View onCreateView(ViewGroup parent) { return new TextView(parent.getContext()); }
            public void onBindView(View itemView, int position) { ((TextView) itemView).setText(texts[position]); }
        });
        // Measure and layout give the marquee a 300x100 size before any position is moved.
        marquee.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        marquee.layout(0, 0, 300, 100);
        final List<String> heard = new ArrayList<>();
        marquee.addOnPositionChangeListener(new MarqueeView.OnPositionChangeListener() {
            public void onScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            public void onSelected(int position) { heard.add("selected " + position); }
            public void onScrollStateChanged(int state) { heard.add("state " + state); }
        });

        marquee.nextPosition();
        assertEquals(1, marquee.getCurrentPosition());
        // The exact list fixes the order: selecting position 1 is reported before the settling
        // state, and no other onSelected or onScrollStateChanged call happens.
        assertEquals(Arrays.asList("selected 1", "state " + MarqueeView.SCROLL_STATE_SETTLING), heard);

        texts[1] = "B";
        marquee.getAdapter().notifyDataSetChanged();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < marquee.getChildCount(); i++) {
            shown.add(((TextView) marquee.getChildAt(i)).getText().toString());
        }
        // Only checks that some child shows "B", not which one, so it holds however many children
        // the marquee keeps.
        assertTrue(shown.toString(), shown.contains("B"));
    }

    @Test
    public void selectorNeverSelectsOrShowsAChildWithoutId() {
        SelectorLayout selector = new SelectorLayout(mContext);
        View noId = new View(mContext);
        View first = new View(mContext);
        first.setId(7);
        selector.addView(noId);
        selector.addView(first);

        // Index 0 is the id-less child.
        selector.setSelected(0);

        assertEquals(7, selector.getSelected());
        assertEquals(View.GONE, noId.getVisibility());
    }
}
