/*
 * Creates a department in the current group from a typed name, using two buttons. The first sends
 * only the name. The second opens DepNoDepUserListActivity to add members, passing the new
 * department's id once it exists, or just the name before that. A successful add locks the name
 * field, keeps only the add-members option, stores the returned dep_id and sets two auto-refresh
 * flags. isAddDep then makes both back navigation and a confirmed member pick finish with
 * RESULT_OK.
 */
package com.cn7782.safe.android.activity.dep;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cn7782.safe.android.CoderActivity;
import com.cn7782.safe.android.R;
import com.cn7782.safe.android.api.ApiCallBack;
import com.cn7782.safe.android.api.ApiName;
import com.cn7782.safe.android.api.DepApi;
import com.cn7782.safe.android.util.JsonUtil;
import com.cn7782.safe.android.util.ProgressDialogUtil;
import com.cn7782.safe.android.util.SharePreferenceUtil;
import com.cn7782.safe.android.util.ToastUtil;
import com.cn7782.safe.android.util.log.LogUtil;
import com.cn7782.safe.android.view.BottomSubmitBtn;

import org.json.JSONObject;

public class DepAddActivity extends CoderActivity implements ApiCallBack {

	EditText etDepName;

	BottomSubmitBtn bottom_subitbtn;

	Dialog dialog;

	/**
	 * Set once a department has been created here or members were added through the child screen;
	 * it switches back navigation to returning RESULT_OK.
	 */
	private boolean isAddDep;

	private final static int ADDUSER_REQUESTCODE = 1;
	
	/**
	 * Empty until the add call succeeds and returns an id; submit2Click uses it to choose between
	 * the two modes of the member screen.
	 */
	String dep_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.depadd);
		initViews();
		setListener();
	}

	private void initViews() {
		setTitle("新增部门");
		hideBtnRight();
		dialog = ProgressDialogUtil.getProgressDialog(this,
				R.string.submiting);
		etDepName = (EditText) findViewById(R.id.etDepName);
		bottom_subitbtn = (BottomSubmitBtn) findViewById(R.id.bottom_subitbtn);
		bottom_subitbtn.setTvSubmit1Text("新增【稍后再添加同事】");
		bottom_subitbtn.setTvSubmit2Text("新增并添加同事到该部门");
	}

	private void setListener() {
		getBtnLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}

		});
		bottom_subitbtn.setOnSubmitOnClickListener(new BottomSubmitBtn.OnSubmitOnClickListener(){
			@Override
			public void submit1Click() {
				if (validata()) {
					dialog.show();
					DepApi.adddepInfo(etDepName.getText().toString(), "",
							SharePreferenceUtil.getGroup_Id(DepAddActivity.this),
							DepAddActivity.this);
				}
			}

			@Override
			public void submit2Click() {
				if (validata()) {
					Intent intent = new Intent(DepAddActivity.this,
							DepNoDepUserListActivity.class);
					// With a saved id the member screen gets from=2 and the id (department already
					// exists); otherwise it gets from=1 and only the name.
					if (!TextUtils.isEmpty(dep_id)) {
						intent.putExtra("from", 2);
						intent.putExtra("dep_id", dep_id);
					} else {
						intent.putExtra("from", 1);
					}
					intent.putExtra("dep_name", etDepName.getText().toString());
					startActivityForResult(intent, ADDUSER_REQUESTCODE);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Once a department exists, going back reports RESULT_OK with isAddDep=true so the caller
		// knows to refresh, instead of a plain cancel.
		if (isAddDep) {
			Intent intent = new Intent();
			intent.putExtra("isAddDep", true);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	private boolean validata() {
		boolean pass = true;
		// Only an empty name is rejected; a name made only of spaces passes.
		if (TextUtils.isEmpty(etDepName.getText().toString())) {
			pass = false;
			ToastUtil.showMessage(this, "部门名称不能为空");
		}
		return pass;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed member pick closes this screen with RESULT_OK and no extras.
		if (resultCode == RESULT_OK && requestCode == ADDUSER_REQUESTCODE) {
			isAddDep = true;
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onGetResult(JSONObject response, String apiName, int errorCode) {
		// Dismissed before any checks, so the dialog closes on every outcome.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (errorCode == 0 || response == null) {
			ToastUtil.showMessage(this, R.string.error_service_tip);
			return;
		}
		LogUtil.d("response", apiName + ":" + response.toString());
		if (checkCommonReturn(response)) {
			if (apiName.equals(ApiName.Dep.ADDDEP_INFO)) {
				isAddDep = true;
				ToastUtil.showMessage(this, "添加成功");
				// Locks the name and removes the name-only button, so the same department cannot
				// be submitted twice from here.
				etDepName.setEnabled(false);
				bottom_subitbtn.hideLySubmit1();
				bottom_subitbtn.setTvSubmit2Text("添加同事到该部门");
				// Both list screens are flagged to reload on their next refresh so the new
				// department appears there.
				SharePreferenceUtil.saveBoolFlagToAutoRefresh(this, "list_frag_adddep", true);
				SharePreferenceUtil.saveBoolFlagToAutoRefresh(this, "dep_frag_adddep", true);
				try {
					// If the return-info object is missing, the exception is swallowed and dep_id
					// stays "", so the member screen opens in from=1 mode.
					dep_id = JsonUtil.getReturnInfoObject(response).optString("dep_id");
				} catch (Exception e) {
				}
			}
		} else {
			try {
				String common_return = JsonUtil.getCommonReturn(response);
				ToastUtil.showMessage(DepAddActivity.this, common_return);
			} catch (Exception e) {
			}
		}
	}
}
