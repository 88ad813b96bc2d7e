/*
 * Shows Rebate results in a list, one row per item. Each row gets an image, brand, name, an
 * attribute line, a price, a rebate amount and the product Guid. getView inflates a row only when
 * there is no recycled view to reuse, and it keeps the row's child views in a ViewHolder stored as
 * the view's tag. renderItem fills a given view by looking up each child again. The rebate text in
 * both methods is built from the back_rmb string resource and getRebatePrice().
 */
package cn.dravito.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dravito.domain.Rebate;
import cn.dravito.spas.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 返利集合商品条目填充
 * 
 * 
 */
public class RebateListViewAdapter extends BaseListViewAdapter<Rebate> {

	/**
	 * Hands the context, data list and row layout id to the base adapter. They are read below
	 * through mContext, getData() and viewListComponent.
	 */
	public RebateListViewAdapter(Context context, List<Rebate> data, int viewListComponent) {
		super(context, data, viewListComponent);
	}

	/**
	 * Finds each child by id on every call. The picture is set only when getProductImg() is not
	 * null, so otherwise the previous image stays.
	 */
	@Override
	public void renderItem(int position, View view) {
		ImageView productImgView = (ImageView) view.findViewById(R.id.imageView1);
		if (getData().get(position).getProduct().getProductImg() != null) {
			productImgView.setImageBitmap(getData().get(position).getProduct().getPic());
		}

		TextView brandView = (TextView) view.findViewById(R.id.textView);
		brandView.setText(getData().get(position).getProduct().getBrand());

		TextView titleView = (TextView) view.findViewById(R.id.textView2);
		titleView.setText(getData().get(position).getProduct().getProductName());

		// Each attribute becomes key, colon, value and a space, in the map's key order. For
		// example, Color=Blue gives "Color:Blue ".
		StringBuilder attrStr = new StringBuilder();
		Iterator<String> attrKeyIterator = getData().get(position).getProduct().getAttributes().keySet().iterator();
		Map<String, String> attrMap = getData().get(position).getProduct().getAttributes();
		while (attrKeyIterator.hasNext()) {
			String attrKey = attrKeyIterator.next();
			attrStr.append(attrKey).append(":").append(attrMap.get(attrKey)).append(" ");
		}

		TextView attrView = (TextView) view.findViewById(R.id.textView3);
		attrView.setText(attrStr.toString());

		TextView priceView = (TextView) view.findViewById(R.id.textView4);
		// The price follows a yen sign and a space, for example "￥ 99".
		priceView.setText("￥ " + getData().get(position).getProduct().getPrice());

		TextView rebatePriceView = (TextView) view.findViewById(R.id.textView22);
		// Fills the back_rmb format with the rebate text. A null or "null" amount arrives as
		// "0.0", and an empty string stored when parse found no "Money" is inserted as it is.
		rebatePriceView.setText(String.format(mContext.getString(R.string.back_rmb), getData().get(position).getRebatePrice()));

		TextView viewHide = (TextView) view.findViewById(R.id.textView5);
		viewHide.setText(getData().get(position).getProduct().getGuid());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;

		// Only a fresh row is inflated and searched for its children. A recycled row reuses the
		// holder from its tag, which relies on it having come from this method.
		if (convertView == null) {
			// A null parent means the list view attaches the returned row itself.
			view = LayoutInflater.from(mContext).inflate(viewListComponent, null);
			holder = new ViewHolder();
			holder.ivProduct = (ImageView) view.findViewById(R.id.imageView1);
			holder.tvBrand = (TextView) view.findViewById(R.id.textView);
			holder.tvTitle = (TextView) view.findViewById(R.id.textView2);
			holder.tvAttr = (TextView) view.findViewById(R.id.textView3);
			holder.tvPrice = (TextView) view.findViewById(R.id.textView4);
			holder.tvGuid = (TextView) view.findViewById(R.id.textView5);
			// The layout must contain textView22. If it does not, tvRebate stays null and the
			// rebate setText below throws.
			holder.tvRebate = (TextView) view.findViewById(R.id.textView22);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// The image is set when a picture exists. Otherwise it is cleared, so a recycled row does
		// not keep the previous product's picture.
		Bitmap pic = getData().get(position).getProduct().getPic();
		if (pic != null) {
			holder.ivProduct.setImageBitmap(pic);
		} else {
			holder.ivProduct.setImageDrawable(null);
		}
		holder.tvBrand.setText(getData().get(position).getProduct().getBrand());
		holder.tvTitle.setText(getData().get(position).getProduct().getProductName());

		StringBuilder attrStr = new StringBuilder();
		Iterator<String> attrKeyIterator = getData().get(position).getProduct().getAttributes().keySet().iterator();
		Map<String, String> attrMap = getData().get(position).getProduct().getAttributes();
		while (attrKeyIterator.hasNext()) {
			String attrKey = attrKeyIterator.next();
			attrStr.append(attrKey).append(":").append(attrMap.get(attrKey)).append(" ");
		}
		holder.tvAttr.setText(attrStr.toString());
		holder.tvPrice.setText("￥ " + getData().get(position).getProduct().getPrice());
		holder.tvGuid.setText(getData().get(position).getProduct().getGuid());
		// Uses the same format and the same rebate text as renderItem.
		holder.tvRebate.setText(String.format(mContext.getString(R.string.back_rmb), getData().get(position).getRebatePrice()));

		return view;
	}

	/**
	 * Caches the seven child views of one row, including the rebate text, so that recycling skips
	 * repeated lookups.
	 */
	class ViewHolder {
		ImageView ivProduct;
		TextView tvBrand;
		TextView tvTitle;
		TextView tvAttr;
		TextView tvPrice;
		TextView tvGuid;
		TextView tvRebate;
	}

}
