/*
 * Exercises the certified, recommended and rebate lists with one shared scenario, plus the plain
 * string adapter. checkList signs in, opens a list, and stores the activity, list view, wrapped
 * adapter and footer in fields. footerText, pullToRefresh and awaitBackground read those fields,
 * so checkList must run before them. Paging is driven by the footer's click and a simulated pull;
 * background tasks are awaited by reflection and UI updates by polling. The last row checks both
 * view recycling and the intent that opens the product detail.
 */
package cn.dravito.spas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dravito.beans.RebatePager;
import cn.dravito.listview.BaseListViewAdapter;
import cn.dravito.listview.RefreshListView;
import cn.dravito.listview.StringListViewAdapter;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ListsTest extends AppTestBase {

    /**
     * Set by checkList and read by the helpers; these fields stay null until checkList has run.
     */
    private Activity list;
    private RefreshListView listView;
    private BaseListViewAdapter<?> adapter;
    private View footer;

    private String footerText() {
        return ((TextView) footer.findViewById(R.id.load_more_tv)).getText().toString();
    }

    /** Waits for the screen's task in that field to finish its background work. */
    private void awaitBackground(String taskField) throws Exception {
        ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(list, taskField)).get(10, TimeUnit.SECONDS);
    }

    private static ImageView picture(View row) {
        return (ImageView) row.findViewById(R.id.imageView1);
    }

    /**
     * Sends a down at y 10, a move to y 400 and an up there, 10 ms apart. This is a 390-pixel
     * downward drag from the top, which makes the list refresh.
     */
    private void pullToRefresh() {
        listView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        listView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        listView.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    /**
     * Opens a list from the main screen: the first page (3 rows), load more up to total rows,
     * pull-to-refresh back to the first page, then a tap on the second row, shown in the recycled
     * first row. Returns that row.
     */
    private View checkList(int button, Class<? extends Activity> screen, int total, String key,
            String secondRowValue, int flag) throws Exception {
        MainAc main = signIn(DEMO_PHONE, DEMO_PASSWORD);
        // The user's finger is on the screen: touch mode, as a pull needs.
        ((Instrumentation) ReflectionHelpers.getField(main, "mInstrumentation")).setInTouchMode(true);
        click(main, button);
        list = follow(main, screen);
        listView = (RefreshListView) list.findViewById(R.id.listView);
        waitFor(() -> listView.getAdapter() != null);
        HeaderViewListAdapter wrapper = (HeaderViewListAdapter) listView.getAdapter();
        // The list view wraps the adapter together with its header and footer, so the row counts
        // below come from the inner adapter, which holds only data rows.
        adapter = (BaseListViewAdapter<?>) wrapper.getWrappedAdapter();
        assertEquals(3, adapter.getCount());

        // The footer is the wrapper's last item, and clicking it asks for the next page.
        footer = wrapper.getView(wrapper.getCount() - 1, null, listView);
        footer.performClick();
        // The rows are fetched in the background; the adapter's rows change on the UI thread only.
        awaitBackground("mLoadMoreAsynTask");
        assertEquals(3, adapter.getCount());
        // Each list's stub data has total rows, so one load-more fetches all of them and the
        // footer switches to no_more_data.
        waitFor(() -> adapter.getCount() == total);
        assertEquals(list.getString(R.string.no_more_data), footerText());

        // Refresh replaces the loaded rows with the first page again and brings back the footer's
        // get_more text.
        pullToRefresh();
        waitFor(() -> adapter.getCount() == 3);
        waitFor(() -> list.getString(R.string.get_more).equals(footerText()));

        // Row 0 has a picture. Row 1 is built into row 0's recycled view and must have none, so
        // the adapter has to clear the old picture.
        View first = adapter.getView(0, null, listView);
        assertNotNull(picture(first).getDrawable());
        View row = adapter.getView(1, first, listView);
        assertNull(picture(row).getDrawable());
        // The list position counts the header, so position 2 is adapter row 1, the row just built.
        listView.performItemClick(row, 2, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailAc.class.getName(), detail.getComponent().getClassName());
        assertEquals(secondRowValue, detail.getStringExtra(key));
        assertEquals(flag, detail.getIntExtra("FLAG", -1));
        return row;
    }

    @Test
    public void certifiedProducts() throws Exception {
        // Certified products open the detail by UID with flag 1, while the recommended and rebate
        // lists pass ProductGuid with flag 2.
        View row = checkList(R.id.img_btn_certification, CertificationAc.class, 4, "UID", "04A1B2C3D4E502", 1);
        assertEquals("古窖", ((TextView) row.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void recommendedProducts() throws Exception {
        checkList(R.id.img_btn_recommend, CommendAc.class, 5, "ProductGuid", "P0002", 2);
    }

    @Test
    public void rebates() throws Exception {
        // The rebate row shows its amount with its prefix text.
        View row = checkList(R.id.img_btn_my_rebate, RebateAc.class, 4, "ProductGuid", "P0002", 2);
        assertEquals("返利 ￥64.00", ((TextView) row.findViewById(R.id.textView22)).getText().toString());

        // A failed refresh keeps the rows shown and their paging: load-more still brings the rest.
        String url = RebatePager.API_URL;
        // Pointing the static API_URL at a missing endpoint makes the next refresh fail.
        RebatePager.API_URL = url.replace("RetrieveRebate", "Missing");
        pullToRefresh();
        awaitBackground("mRefreshAsynTask");
        // The failed refresh posts its result to the main thread, and idling runs it before the
        // rows are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, adapter.getCount());
        assertEquals(list.getString(R.string.get_more), footerText());
        // The URL is restored before load-more, so fetching the remaining row succeeds and the
        // count reaches 4.
        RebatePager.API_URL = url;
        footer.performClick();
        waitFor(() -> adapter.getCount() == 4);
    }

    @Test
    public void stringListRendersEachString() {
        // The adapter needs only a context, a list and a row layout; no screen or sign-in is
        // involved.
        StringListViewAdapter adapter = new StringListViewAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList("甲", "乙"), R.layout.listview_item_layout);
        View row = adapter.getView(1, null, new ListView(RuntimeEnvironment.getApplication()));
        assertEquals("乙", ((TextView) row.findViewById(R.id.textView)).getText().toString());
    }
}
