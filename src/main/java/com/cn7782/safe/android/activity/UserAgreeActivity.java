/*
 * Shows the user agreement page in a WebView inside the shared title-bar layout. The left title
 * button acts as back and the right one is hidden. The page is loaded with caching disabled, and a
 * progress layout stays visible until loading reaches 100.
 */
package com.cn7782.safe.android.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;

public class UserAgreeActivity extends CoderActivity implements View.OnClickListener{

	private WebView wView;
	private View contentView;
	private LinearLayout ly_pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.useragree);
		contentView= getLyContentView();
		setTitle("外勤OA用户协议");
		getBtnLeft().setOnClickListener(this);
		hideBtnRight();
		String userAgreeUrl ="http://www.fieldoffice.example//phone/help/user_agree.html";
		wView = (WebView) contentView.findViewById(R.id.protocol_content_wv);
		wView.loadUrl(userAgreeUrl);
		// These cache settings, clearing the cache and using no-cache mode, are applied right
		// after loadUrl.
		wView.clearCache(true);
		wView.setFocusable(false);
		wView.getSettings().setJavaScriptEnabled(true);
		wView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wView.refreshDrawableState();
		// 图片自适应屏幕宽度
		wView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// ly_pd is looked up on the activity, not on contentView.
		ly_pd = (LinearLayout) findViewById(R.id.ly_pd);
		wView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any progress below 100 shows the indicator again, so a reload or redirect brings
				// it back.
				if (newProgress == 100) {
					ly_pd.setVisibility(View.GONE);
				} else {
					ly_pd.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_button:
			onBackPressed();
			break;

		default:
			break;
		}

	}
}
