/*
 * Shows a short toast from a string resource, or a message dialog whose confirm button has no
 * listener and just closes it. The dialog needs an Activity context.
 */
package cn.dravito.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import cn.dravito.spas.R;

/**
 * 界面提示工具
 */
public class UIHelper {

	public static void ToastMessage(Context context, int msgId) {
		Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
	}

	public static void DialgMessage(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton(R.string.confirm, null).create().show();
	}
}
