/*
 * Verifies a phone number by SMS code, then uploads the cart it was given and opens M_PROFILE. A
 * click on sjh_yzm_tv requests a code, starts a once-a-second countdown and registers an SMS
 * observer that copies a six-digit code into the empty code field. A click on sjh_yz_tv runs
 * YZTask in the background: it sends the code, phone, ICCID and IMEI, and on success fetches user
 * info into the app-wide constants and rewrites and uploads list_json. The countdown state `time`
 * is shared between the Timer thread and the click handler, and views are only changed through
 * `handler`.
 */
package com.m.buyfujin.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.m.buyfujin.MfujinApplication;
import com.m.buyfujin.R;
import com.m.buyfujin.entity.M_INFORMATION;
import com.m.buyfujin.entity.M_YHXXReturn;
import com.m.buyfujin.entity.YZM_RETURN;
import com.m.buyfujin.task.PortTask;
import com.m.buyfujin.utils.MTool;
import com.m.buyfujin.utils.M_HELPER;
import com.m.buyfujin.utils.MfConstants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录页面
 * 
 */
public class M_PHONE extends Activity {
	// UI
	private ImageButton backBtn;
	private TextView titleView;

	private EditText sjh_et;
	private EditText sjh_yzm_et;
	private TextView sjh_yzm_tv;
	private TextView sjh_yz_tv;
	private RelativeLayout top_rl;

	/**
	 * Seconds left before another code may be requested; the click handler sets it and only the
	 * Timer thread counts it down.
	 */
	private int time;
	private Timer timer;

	private Boolean flag_bz = true;
	/**
	 * Cart JSON from the intent; YZTask rewrites it in the background and the rewritten text is
	 * what gets passed to M_PROFILE.
	 */
	private String list_json;
	private String shop_id;
	private String shop_name;
	// 短信内容
	private SmsContent content;
	/**
	 * Lets the anonymous callbacks and SmsContent reach the content resolver without qualifying
	 * the outer instance.
	 */
	private Activity activity = this;

	/**
	 * ICCID and IMEI are read once in onCreate and sent with the verification request.
	 */
	private String ICCID;
	private String IMEI;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m_phone);

		context = this;
		list_json = getIntent().getStringExtra("list_json");
		shop_id = getIntent().getStringExtra("shop_id");
		shop_name = getIntent().getStringExtra("shop_name");
		flag_bz = getIntent().getBooleanExtra("flag", false);

		ICCID = MfujinApplication.getInstance().getICCID();
		IMEI = MfujinApplication.getInstance().getIMEI();

		InitView();
		InitListener();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the SMS observer and stops the countdown so neither touches this activity's
		// views after it is destroyed.
		if (content != null) {
			getContentResolver().unregisterContentObserver(content);
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	private void InitView() {

		sjh_et = (EditText) findViewById(R.id.sjh_et);
		sjh_yzm_et = (EditText) findViewById(R.id.sjh_yzm_et);
		sjh_yzm_tv = (TextView) findViewById(R.id.sjh_yzm_tv);
		sjh_yz_tv = (TextView) findViewById(R.id.sjh_yz_tv);
	}

	private void InitListener() {

		sjh_yzm_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts at 61 because the timer decrements before it posts, so the first label
				// shown is 60.
				time = 61;
				MTool.closeKeyboard(M_PHONE.this, sjh_et.getWindowToken());
				String phone_msg = sjh_et.getText().toString();
				// The countdown starts before the request is sent, so the button stays locked for
				// the full countdown even if the request fails.
				if (phone_msg.length() == 11 && MTool.isMobile(phone_msg)) {
					StartTime();
					getYZM();
				} else {
					Toast.makeText(M_PHONE.this,
							getString(R.string.phone_error_toast),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		sjh_yz_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank or whitespace-only code only shows a toast; otherwise the keyboard is
				// closed and verification starts.
				if (sjh_yzm_et.getText().toString().trim().length() == 0
						|| sjh_yzm_et.getText().toString().trim().equals("")
						|| sjh_yzm_et.getText().toString().trim() == null) {
					Toast.makeText(M_PHONE.this,
							getString(R.string.yzm_error_toast),
							Toast.LENGTH_SHORT).show();
				} else {
					MTool.closeKeyboard(M_PHONE.this,
							sjh_yzm_et.getWindowToken());
					getYZ();
				}

			}
		});

	}

	private void StartTime() {
		// Cancelling the old timer keeps two timers from decrementing `time` at once after a
		// repeated click.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();// 实例化Timer类
		// The first tick comes after one second, then one each second, on a background thread, so
		// the label is updated through `handler` rather than directly.
		timer.schedule(new TimerTask() {
			public void run() {
				// After the tick that posts "0", the next run finds zero and cancels the timer.
				if (time == 0) {
					timer.cancel();
				} else {
					time--;
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("value", time + "");
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Runs on the main thread: each tick shows the number plus a suffix and disables the button;
	 * at "0" the original label returns and the button is clickable again. Example: 61 posts 60,
	 * 59, down to 0, about one minute.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String value = msg.getData().getString("value");
			sjh_yzm_tv.setText(value
					+ getString(R.string.sjh_getyzm_again_bottom_title));
			sjh_yzm_tv.setClickable(false);
			if (value.equals("0")) {
				sjh_yzm_tv.setText(getString(R.string.sjh_getyzm_again_bt_text));
				sjh_yzm_tv.setClickable(true);
			}
		}
	};

	/**
	 * 获取验证码
	 */
	private void getYZM() {
		YZMTask yzm = new YZMTask(this, true, false,
				new PortTask.HttpCallback() {
					@Override
					public void onComplate(String str, String ExceptionCode,
							String ExceptionMessage) {
						YZM_RETURN yzm_return = JSON.parseObject(str,
								YZM_RETURN.class);
						// The old observer is dropped before a new one is registered, so only one
						// observer listens. Registration happens whatever the server answered.
						if (content != null) {
							activity.getContentResolver().unregisterContentObserver(content);
						}
						content = new SmsContent(new Handler());
						// 注册短信变化监听
						activity.getContentResolver().registerContentObserver(
								Uri.parse("content://sms/"), true, content);
						// The string "false" as ExceptionCode means the call itself failed;
						// otherwise a parsed state of false shows the server's ErrDes text.
						if ("false".equals(ExceptionCode)) {
							Toast.makeText(M_PHONE.this, ExceptionMessage,
									Toast.LENGTH_SHORT).show();
						} else if (yzm_return.getState() == false) {
							Toast.makeText(M_PHONE.this, yzm_return.ErrDes,
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		yzm.execute();

	}

	/**
	 * 验证
	 */
	private void getYZ() {
		YZTask yz = new YZTask(this, true, false,
				new PortTask.HttpCallback() {

					@Override
					public void onComplate(String str, String ExceptionCode,
							String ExceptionMessage) {
						// M_PROFILE opens only when the response parses with jsonObj true;
						// finish() takes this screen off the back stack.
						if (str != null) {
							M_INFORMATION infor = JSON.parseObject(str,
									M_INFORMATION.class);
							if (infor.jsonObj) {
								Intent profile = new Intent(M_PHONE.this,
										M_PROFILE.class);
								Boolean flag = true;
								profile.putExtra("flag", flag);
								profile.putExtra("list_json", list_json);
								profile.putExtra("shop_name",
										shop_name);
								startActivity(profile);
								finish();
							}

						}
					}
				});
		yz.execute();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Sends the same GetUserInfo request that YZTask makes after a successful check, and
		// stores phone, jf and register time in the shared constants.
		getUserTask user = new getUserTask(this, true, false,
				new PortTask.HttpCallback() {

					@Override
					public void onComplate(String str, String ExceptionCode,
							String ExceptionMessage) {
						M_YHXXReturn userinfo = JSON.parseObject(str,
								M_YHXXReturn.class);
						MfujinApplication
								.getInstance()
								.getConstants()
								.setPhone_num(
										userinfo.getJsonObj().getPhone_num());
						MfujinApplication.getInstance().getConstants()
								.setJf(userinfo.getJsonObj().getJf());
						MfujinApplication
								.getInstance()
								.getConstants()
								.setRegister_date(
										userinfo.getJsonObj()
												.getRegister_time());
					}
				});
		user.execute();
	}

	private class YZMTask extends PortTask {

		public YZMTask(Context context, boolean isShowDialog,
				boolean cancelable, HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			// Reads the phone field from the background thread at the moment the task runs.
			String[] value = new String[] { "PhoneNum="
					+ sjh_et.getText().toString(), };
			String string = M_HELPER.getInstance(context).wcfExec(
					"M_S_ZHGL", "SendCheckCode", value);
			return string;
		}
	}

	private class YZTask extends PortTask {

		public YZTask(Context context, boolean isShowDialog,
				boolean cancelable, HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			String[] value = new String[] { "CheckNUM="
					+ sjh_yzm_et.getText().toString(),
					"PhoneNum=" + sjh_et.getText().toString(),
					"ICCID=" + ICCID, "IMEI=" + IMEI, };
			String string = M_HELPER.getInstance(context).wcfExec(
					"M_S_ZHGL", "regUser", value);
			System.out.println(string);
			M_INFORMATION infor = JSON.parseObject(string, M_INFORMATION.class);
			// Only after a successful check: the login flag is set to false, user info is fetched
			// and stored, and the cart is uploaded. If the user info does not parse, "" is
			// returned to the callback.
			if (infor != null && infor.jsonObj) {
				MfujinApplication.getInstance().getConstants().setIsLogin(false);
				String[] value_userinfo = new String[] { "IMEI="
						+ MfujinApplication.getInstance().getIMEI(), };
				String string_userinfo = M_HELPER.getInstance(context)
						.wcfExec("M_S_ZHGL", "GetUserInfo",
								value_userinfo);
				System.out.println(string_userinfo);
				M_YHXXReturn userinfo = JSON.parseObject(string_userinfo,
						M_YHXXReturn.class);
				if (userinfo == null) {
					return "";
				}
				MfConstants constants = MfujinApplication.getInstance()
						.getConstants();
				constants.setPhone_num(userinfo.getJsonObj().getPhone_num());
				MfujinApplication.getInstance().getConstants()
						.setJf(userinfo.getJsonObj().getJf());
				MfujinApplication.getInstance().getConstants()
						.setRegister_date(userinfo.getJsonObj().getRegister_time());

				/**
				 * 判断购物车中是否有该商品，若有，更新购物车
				 */
				String shopid = ",\"shop_id\":\"" + shop_id + "\"";
				// Inserts empty bz and shdz fields before this shop's id; for shop_id 7,
				// `,"shop_id":"7"` becomes `,"bz":"","shdz":"","shop_id":"7"`.
				list_json = list_json
						.replace(
								shopid,
								",\"bz\":\"\",\"shdz\":\"\",\"shop_id\":\""
										+ shop_id + "\"");
				// Turns each double backslash into a backslash followed by a slash.
				list_json = list_json.replace("\\\\", "\\/");
				String[] value_update = new String[] {
						"spjjson=" + list_json,
						"sjh="
								+ MfujinApplication.getInstance()
										.getConstants().getPhone_num(), };
				// The UpdateGWC response replaces the regUser response, so the callback decides
				// whether to open M_PROFILE from the cart update's jsonObj.
				string = M_HELPER.getInstance(M_PHONE.this).wcfExec(
						"M_S_GWC", "UpdateGWC", value_update);

			}
			return string;
		}
	}

	private class getUserTask extends PortTask {

		public getUserTask(Context context, boolean isShowDialog,
				boolean cancelable, HttpCallback httpCallback) {
			super(context, isShowDialog, cancelable, httpCallback);
		}

		@Override
		protected String doInBackground(Object... params) {
			String[] value = new String[] { "IMEI="
					+ MfujinApplication.getInstance().getIMEI(), };
			String string = M_HELPER.getInstance(context).wcfExec(
					"M_S_ZHGL", "GetUserInfo", value);
			return string;
		}
	}

	/**
	 * 短信监听类
	 * 
	 */
	class SmsContent extends ContentObserver {
		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 读取收件箱中的未读短信
			cursor = activity.managedQuery(Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "read", "body" },
					"read=?", new String[] { "0" }, "_id desc");
			// Only the newest unread inbox message is read (ids descending, first row). It fills
			// the code field only when that field is blank, so a code typed by the user is kept.
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					ContentValues values = new ContentValues();
					values.put("read", "1");
					cursor.moveToNext();
					int smsbodyColumn = cursor.getColumnIndex("body");
					String smsBody = cursor.getString(smsbodyColumn);
					// 当有新短信来时，设置短信内容
					if (sjh_yzm_et.getText().toString().trim().equals("")) {
						sjh_yzm_et.setText("");
						sjh_yzm_et.setText(getDynamicPassword(smsBody));
					}

				}
			}
			// managedQuery cursors are tied to the activity's lifecycle; here they are closed by
			// hand only below API level 14.
			if (Build.VERSION.SDK_INT < 14) {
				cursor.close();
			}
		}

	}

	/**
	 * @param smsBody
	 *            : 短信内容
	 * @return dynamicPassword: 动态密码
	 */
	public static String getDynamicPassword(String smsBody) {
		String dynamicPassword = "";
		// Matches exactly six digits with no digit on either side. "Code 123456, valid 5 min"
		// yields "123456", while "1234567" yields nothing. The loop keeps the last match, and the
		// result is "" when nothing matches.
		String regEx = "(?<![0-9])([0-9]{6})(?![0-9])";
		// 正则表达式规则
		Pattern p = // 截取6位连续数字，即动态密码
		Pattern.compile(regEx);
		// 在短信内容中查找与正则表达式匹配的部分
		Matcher m = p.matcher(smsBody);

		while (m.find()) {
			System.out.print("接受短信验证码" + m.group());
			dynamicPassword = m.group();
		}

		return dynamicPassword;
	}

}
