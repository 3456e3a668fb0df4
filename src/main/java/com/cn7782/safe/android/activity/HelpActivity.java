/*
 * Shows a help page in a WebView inside the base screen, with JavaScript enabled and caching
 * turned off so each visit fetches the page again. A loading layout stays visible while the page
 * loads and is hidden once progress reaches 100.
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

public class HelpActivity extends CoderActivity {

	WebView wvContent;

	private LinearLayout ly_pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.help);
		initViews();
	}

	private void initViews() {
		setTitle("使用帮助");

		wvContent = (WebView) findViewById(R.id.wvContent);
		ly_pd=(LinearLayout) 	findViewById(R.id.ly_pd);
		String helpUrl = "http://www.app-manual.example//phone/help/1.html";
		wvContent.loadUrl(helpUrl);
		wvContent.clearCache(true);
		wvContent.setFocusable(false);
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wvContent.setScrollBarStyle(0);
		wvContent.refreshDrawableState();
		wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// Only the back button is used on this screen, so the right title button is hidden.
		hideBtnRight();
		getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		wvContent.setWebChromeClient(new WebChromeClient(){
		      @Override
		      public void onProgressChanged(WebView view, int newProgress) {
		         // Progress below 100 shows the loading layout again, so a reload or a followed
		         // link brings it back.
		         if(newProgress==100){
		          ly_pd.setVisibility(View.GONE);
		         }else{
		          ly_pd.setVisibility(View.VISIBLE);}
		         
		         }
		   
		      });
	}
	
}
