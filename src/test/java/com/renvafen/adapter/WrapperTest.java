/*
 * Robolectric test that layers a LoadMoreWrapper over an EmptyWrapper over a plain string adapter
 * and drives a RecyclerView through empty, filled, refilled and no-more states. After each data
 * change it forces a layout, then checks the child count, which view is which, and how many times
 * load-more fired.
 */
package com.renvafen.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvafen.adapter.recyclerview.CommonAdapter;
import com.renvafen.adapter.recyclerview.base.ViewHolder;
import com.renvafen.adapter.recyclerview.wrapper.EmptyWrapper;
import com.renvafen.adapter.recyclerview.wrapper.LoadMoreWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WrapperTest {

    /**
     * Binds each string into text1 of a platform row layout.
     */
    static class TextAdapter extends CommonAdapter<String> {
        TextAdapter(Context context, List<String> data) {
            super(context, data, android.R.layout.simple_list_item_1);
        }

        @Override
        protected void convertView(ViewHolder holder, String s, int position) {
            holder.setText(android.R.id.text1, s);
        }
    }

    /**
     * Counts doLoadMore calls across the whole test.
     */
    private int loads;

    /**
     * An exact 480 x 2000 size fits every row at once; idling the main looper runs posted work
     * before the assertions.
     */
    private void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyAndLoadMoreSwitchAsTheListFills() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(rv);
        TextAdapter adapter = new TextAdapter(activity, new ArrayList<String>());
        final List<View> emptyViews = new ArrayList<>();
        EmptyWrapper empty = new EmptyWrapper(activity, adapter) {
            @Override
            protected void convertEmptyView(View emptyView) {
                emptyViews.add(emptyView);
            }
        };
        // Each state uses a different platform layout so it can be told apart: the empty view has
        // text2, the loading footer is a CheckedTextView, and the no-more footer is a
        // LinearLayout.
        empty.setEmptyView(android.R.layout.simple_list_item_2);
        // It wraps the empty wrapper, not the raw adapter, so the footer logic sees the empty
        // wrapper's count.
        LoadMoreWrapper loadMore = new LoadMoreWrapper(activity, empty, rv)
                .setLoadMoreView(android.R.layout.simple_list_item_checked)
                .setEmptyMoreView(android.R.layout.activity_list_item)
                .setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
                    @Override
                    public void doLoadMore() {
                        loads++;
                    }
                });
        rv.setAdapter(loadMore);
        layout(rv);
        // empty list: only the empty view, no footer and no load
        assertEquals(1, rv.getChildCount());
        // The only child is the empty view, recognised by its text2.
        assertNotNull(rv.getChildAt(0).findViewById(android.R.id.text2));
        // convertEmptyView ran exactly once for the single empty bind.
        assertEquals(1, emptyViews.size());
        assertEquals(0, loads);

        adapter.addAll(Arrays.asList("a", "b", "c"));
        layout(rv);
        // rows plus the loading footer, which asked for the next page once
        assertEquals(4, rv.getChildCount());
        // The first child is now a plain row, with no text2.
        assertNull(rv.getChildAt(0).findViewById(android.R.id.text2));
        // After three rows, index 3 is the loading footer.
        assertEquals(android.widget.CheckedTextView.class, rv.getChildAt(3).getClass());
        assertEquals(1, loads);

        // a rebind without new rows asks for nothing; the next page's rows arm it again
        loadMore.notifyDataSetChanged();
        layout(rv);
        // A rebind with no new rows leaves the count at 1.
        assertEquals(1, loads);
        adapter.add("d");
        layout(rv);
        // Adding "d" lets the footer fire once more, bringing the count to 2.
        assertEquals(2, loads);

        // no more data: the no-more footer, no further loads
        loadMore.showLoadMode(1);
        layout(rv);
        // Four rows plus the no-more footer make five children.
        assertEquals(5, rv.getChildCount());
        assertEquals(android.widget.LinearLayout.class, rv.getChildAt(4).getClass());
        assertEquals(2, loads);
    }
}
