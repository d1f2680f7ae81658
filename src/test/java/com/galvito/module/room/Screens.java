package com.galvito.module.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lib.common.base.RBaseAdapter;

import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Screens started for a result, as Android runs them: the picker is created, and its answer goes back. */
public final class Screens {

    private Screens() {
    }

    /** The screen the caller started for a result last, created from its intent. */
    public static <T extends Activity> T opened(Activity caller, Class<T> type) {
        // Only peeks, so the start stays queued for answer() to consume; use opened() before
        // answer() for each picker.
        ShadowActivity.IntentForResult started = shadowOf(caller).peekNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so its first requests are
        // already sent.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** The picker has finished: its result goes back to the caller that started it. */
    public static void answer(Activity picker, Activity caller) {
        // Only a finished picker has a result to deliver.
        assertTrue(picker.isFinishing());
        // Consumes the start that opened() peeked at and delivers the picker's code and intent for
        // that request.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The position of the first row of an RBaseAdapter list that matches. */
    public static <T> int row(RecyclerView list, Predicate<T> matches) {
        // The list's adapter must be an RBaseAdapter whose rows are T; otherwise the cast or the
        // predicate throws.
        @SuppressWarnings("unchecked")
        List<T> rows = ((RBaseAdapter<T>) list.getAdapter()).getData();
        for (int i = 0; i < rows.size(); i++) {
            if (matches.test(rows.get(i))) {
                return i;
            }
        }
        throw new AssertionError("no such row in " + rows.size());
    }

    /** Lays the list out and taps the row at the position. */
    public static void tapRow(RecyclerView list, int position) {
        // A RecyclerView has no view holders until it is laid out. An exact 1080×4000 box lays out
        // the rows tapped here. A row outside it has no holder, and the line below throws
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
