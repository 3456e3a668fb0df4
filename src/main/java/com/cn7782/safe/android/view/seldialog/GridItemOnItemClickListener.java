/*
 * Passes a clicked grid item and the dialog showing it to outside code.
 */
package com.cn7782.safe.android.view.seldialog;

import android.app.Dialog;

/**
* OnItemClick事件, 将onitemClick事件传递到外层
*/
public interface GridItemOnItemClickListener {
	public void onItemOnclicListener(GridFunItem gridFunItem,Dialog dialog);

	
}
