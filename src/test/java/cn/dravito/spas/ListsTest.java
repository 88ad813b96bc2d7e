package cn.dravito.spas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dravito.listview.BaseListViewAdapter;
import cn.dravito.listview.RefreshListView;
import cn.dravito.listview.StringListViewAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ListsTest extends AppTestBase {

    /**
     * Opens a list from the main screen: the first page (3 rows), load more up to total rows,
     * pull-to-refresh back to the first page, then a tap on the second row. Returns that row.
     */
    private View checkList(int button, Class<? extends Activity> screen, int total, String key,
            String secondRowValue, int flag) throws Exception {
        MainAc main = signIn(DEMO_PHONE, DEMO_PASSWORD);
        // The user's finger is on the screen: touch mode, as a pull needs.
        ((Instrumentation) ReflectionHelpers.getField(main, "mInstrumentation")).setInTouchMode(true);
        click(main, button);
        Activity list = follow(main, screen);
        RefreshListView listView = (RefreshListView) list.findViewById(R.id.listView);
        waitFor(() -> listView.getAdapter() != null);
        HeaderViewListAdapter wrapper = (HeaderViewListAdapter) listView.getAdapter();
        BaseListViewAdapter<?> adapter = (BaseListViewAdapter<?>) wrapper.getWrappedAdapter();
        assertEquals(3, adapter.getCount());

        View footer = wrapper.getView(wrapper.getCount() - 1, null, listView);
        footer.performClick();
        waitFor(() -> adapter.getCount() == total);
        assertEquals(list.getString(R.string.no_more_data),
                ((TextView) footer.findViewById(R.id.load_more_tv)).getText().toString());

        listView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        listView.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        listView.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
        waitFor(() -> adapter.getCount() == 3);
        waitFor(() -> list.getString(R.string.get_more).equals(
                ((TextView) footer.findViewById(R.id.load_more_tv)).getText().toString()));

        View row = adapter.getView(1, null, listView);
        listView.performItemClick(row, 2, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailAc.class.getName(), detail.getComponent().getClassName());
        assertEquals(secondRowValue, detail.getStringExtra(key));
        assertEquals(flag, detail.getIntExtra("FLAG", -1));
        return row;
    }

    @Test
    public void certifiedProducts() throws Exception {
        View row = checkList(R.id.img_btn_certification, CertificationAc.class, 4, "UID", "04A1B2C3D4E502", 1);
        assertEquals("古窖", ((TextView) row.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void recommendedProducts() throws Exception {
        checkList(R.id.img_btn_recommend, CommendAc.class, 5, "ProductGuid", "P0002", 2);
    }

    @Test
    public void rebates() throws Exception {
        View row = checkList(R.id.img_btn_my_rebate, RebateAc.class, 4, "ProductGuid", "P0002", 2);
        assertEquals("返利 ￥64.00", ((TextView) row.findViewById(R.id.textView22)).getText().toString());
    }

    @Test
    public void stringListRendersEachString() {
        StringListViewAdapter adapter = new StringListViewAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList("甲", "乙"), R.layout.listview_item_layout);
        View row = adapter.getView(1, null, new ListView(RuntimeEnvironment.getApplication()));
        assertEquals("乙", ((TextView) row.findViewById(R.id.textView)).getText().toString());
    }
}
