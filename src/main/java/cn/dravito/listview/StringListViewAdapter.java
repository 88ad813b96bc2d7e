/*
 * Shows a list of strings, one per row, by writing each item into the row's textView.
 */
package cn.dravito.listview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.dravito.spas.R;

import java.util.List;

/**
 * 字符串集合条目填充
 * 
 * 
 */
public class StringListViewAdapter extends BaseListViewAdapter<String> {

	public StringListViewAdapter(Context context, List<String> data, int viewListComponent) {
		super(context, data, viewListComponent);
	}

	/**
	 * Finds textView by id on every call and shows the item at the given position unchanged.
	 */
	@Override
	public void renderItem(int position, View view) {
		TextView textView = (TextView) view.findViewById(R.id.textView);
		textView.setText(getData().get(position).toString());
	}

}
