/*
 * Fills a RecyclerView in a bare activity through an anonymous RBaseAdapter over three strings,
 * taps the second row, and checks that the item click listener ran once with the adapter, that
 * row's holder and position 1.
 */
package com.lib.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A tap on a row reaches the adapter's listener with the row's position and holder. */
@RunWith(RobolectricTestRunner.class)
public class RBaseAdapterTest {

    @Test
    public void itemClickGivesPositionAndHolder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);

        // Each row inflates item_code_value and writes the string at its position from mList, the
        // adapter's data, into tv_name.
        RBaseAdapter<String> adapter = new RBaseAdapter<String>() {
            @Override
            public RViewHolder onCreateRViewHolder(ViewGroup parent, int viewType) {
                return new RViewHolder(R.layout.item_code_value, parent);
            }

            @Override
            public void onBindRViewHolder(RViewHolder holder, int position, int viewType) {
                holder.setText(R.id.tv_name, mList.get(position));
            }
        };
        adapter.setData(Arrays.asList("业主", "家人", "租客"));
        List<Object[]> clicks = new ArrayList<>();
        // Each click records parent, holder and position; the clicked view argument is not kept.
        adapter.setOnItemClickListener((parent, holder, view, position) -> clicks.add(new Object[]{parent, holder, position}));
        recyclerView.setAdapter(adapter);
        // Idling the main looper lets the RecyclerView lay out its rows, so the child views exist
        // before the tap.
        shadowOf(Looper.getMainLooper()).idle();

        // Child 1 is the second laid-out row, which is list position 1 because all rows start from
        // the top.
        recyclerView.getChildAt(1).performClick();
        assertEquals(1, clicks.size());
        assertSame(adapter, clicks.get(0)[0]);
        assertEquals(1, clicks.get(0)[2]);
        // The recorded holder shows the second string, proving it is the tapped row's holder and
        // not another one.
        assertEquals("家人", ((TextView) ((RViewHolder) clicks.get(0)[1]).getView(R.id.tv_name)).getText().toString());
    }
}
