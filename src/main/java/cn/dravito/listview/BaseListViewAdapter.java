/*
 * Adapter base that holds a list and fills rows from it. getView inflates the row layout
 * viewListComponent only when there is no view to reuse, then calls renderItem to fill the row.
 * refreshData swaps in a whole new list and tells the list view to redraw.
 */
package cn.dravito.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表条目填充基类：viewListComponent 为条目布局，子类在 renderItem 中填充条目
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected int viewListComponent;
	private List<T> data;

	public BaseListViewAdapter(Context context, List<T> data, int viewListComponent) {
		this.mContext = context;
		this.data = data;
		this.viewListComponent = viewListComponent;
	}

	public List<T> getData() {
		return data;
	}

	public abstract void renderItem(int position, View view);

	public void refreshData(List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused convertView still shows the previous row's values, so renderItem must set every
		// field it uses.
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(viewListComponent, parent, false);
		renderItem(position, view);
		return view;
	}
}
