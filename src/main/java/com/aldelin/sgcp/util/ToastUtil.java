package com.aldelin.sgcp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.service.LocationService;
import com.aldelin.sgcp.android.service.MessageService;
import com.aldelin.sgcp.bean.VersionWrapp;
import com.aldelin.sgcp.util.http.HttpClientManager;
import com.aldelin.sgcp.util.http.RequestParams;
import com.aldelin.sgcp.util.http.ResponseListener;
import com.aldelin.sgcp.util.http.UploadTask;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * 提示、对话框与常用文本工具
 */
public class ToastUtil {
	private static int actionBarHeight;

	public static void show(String text, boolean longTime) {
		showToast(text, longTime);
	}

	public static void showToast(final String text, final boolean longTime) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showToast(text, longTime);
				}
			});
			return;
		}
		Toast.makeText(GlobalApplication.getInstance(), text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int resId, boolean longTime) {
		showToast(getString(resId), longTime);
	}

	public static String getString(int resId) {
		return GlobalApplication.getInstance().getString(resId);
	}

	/**
	 * 屏幕宽高（像素），下标0为宽，1为高
	 */
	public static Integer[] getScreenSize() {
		DisplayMetrics metrics = GlobalApplication.getInstance().getResources().getDisplayMetrics();
		return new Integer[] {metrics.widthPixels, metrics.heightPixels};
	}

	public static boolean isNotEmpty(String text) {
		return !TextUtils.isEmpty(text);
	}

	/**
	 * 非空且不是"null"
	 */
	public static boolean isValid(String text) {
		return isNotEmpty(text) && !"null".equals(text);
	}

	/**
	 * 非空且不全是空白
	 */
	public static boolean hasText(String text) {
		return text != null && text.trim().length() > 0;
	}

	/**
	 * 当前登录用户的姓名
	 */
	public static String getCurrentUserName() {
		return CommonVariable.currentUser.getName();
	}

	/**
	 * 收起view所在窗口的软键盘
	 */
	public static void hideKeyboard(Activity activity, View view) {
		android.view.inputmethod.InputMethodManager im = (android.view.inputmethod.InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 左右留出屏幕宽度5%的边距（与通讯录列表行一致）
	 */
	public static void adaptView(View view) {
		int padding = (int) (getScreenSize()[0] * 0.05f + 0.5f);
		view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
	}

	public static com.aldelin.sgcp.widget.dialog.DialogWindow showProgressDialog(Activity activity) {
		com.aldelin.sgcp.widget.dialog.DialogWindow dialog = new com.aldelin.sgcp.widget.dialog.DialogWindow(activity);
		dialog.setContentView(R.layout.dialog_progress);
		((TextView) dialog.findViewById(R.id.dialog_message)).setText(R.string.progress_loading);
		dialog.show();
		return dialog;
	}

	public static void showTextToast(String text, boolean longTime) {
		showToast(text, longTime);
	}

	/**
	 * 本地缓存的字典项
	 */
	public static java.util.List<com.aldelin.sgcp.bean.PropertyDict> getPropertyDicts(String dictionaryName) {
		return new com.aldelin.sgcp.util.db.LocalDataDao(GlobalApplication.getInstance()).getDictionaryList(dictionaryName);
	}

	/**
	 * 必填项标记：边长为 size 的红色圆点
	 */
	public static android.graphics.drawable.Drawable getRequiredIcon(int size) {
		android.graphics.drawable.ShapeDrawable icon = new android.graphics.drawable.ShapeDrawable(
				new android.graphics.drawable.shapes.OvalShape());
		icon.getPaint().setColor(android.graphics.Color.RED);
		icon.setIntrinsicWidth(size);
		icon.setIntrinsicHeight(size);
		icon.setBounds(0, 0, size, size);
		return icon;
	}

	public static void setActionBarHeight(int height) {
		actionBarHeight = height;
	}

	public static int getActionBarHeight() {
		return actionBarHeight;
	}

	/**
	 * 按名称查找 drawable 资源，找不到时为 0
	 */
	public static int getDrawableId(String name) {
		GlobalApplication app = GlobalApplication.getInstance();
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}

	public static int getStatusBarHeight() {
		android.content.res.Resources res = GlobalApplication.getInstance().getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static void showResToast(int resId, boolean longTime) {
		showToast(resId, longTime);
	}

	public static android.graphics.drawable.Drawable createRequiredIcon(int size) {
		return getRequiredIcon(size);
	}

	public static com.aldelin.sgcp.widget.dialog.DialogWindow showLoadingDialog(Activity activity) {
		return showProgressDialog(activity);
	}

	/**
	 * 窗口获得焦点后记下标题栏高度：内容区顶部减去状态栏高度
	 */
	public static void adjustWindow(Activity activity) {
		int[] location = new int[2];
		activity.findViewById(android.R.id.content).getLocationInWindow(location);
		setActionBarHeight(Math.max(0, location[1] - getStatusBarHeight()));
	}

	/**
	 * 在 anchor 下方弹出一次性的操作提示（背景为 backgroundRes），点击即关闭
	 */
	public static void showHint(final View anchor, int backgroundRes, Context context, String text) {
		TextView hint = new TextView(context);
		hint.setText(text);
		hint.setTextColor(android.graphics.Color.WHITE);
		hint.setBackgroundResource(backgroundRes);
		hint.setPadding(16, 8, 16, 8);
		final android.widget.PopupWindow popup = new android.widget.PopupWindow(hint,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
		hint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		anchor.post(new Runnable() {
			@Override
			public void run() {
				if (anchor.getWindowToken() != null) {
					popup.showAsDropDown(anchor);
				}
			}
		});
	}

	public static void showHintPopup(View anchor, int backgroundRes, Activity activity, String text) {
		showHint(anchor, backgroundRes, activity, text);
	}

	/**
	 * 退出登录：清除帐号、令牌与当前用户，停止推送与定位服务
	 */
	public static void logout(Context context) {
		UserCache.loginOut();
		CommonVariable.token = null;
		CommonVariable.currentUser = null;
		context.stopService(new Intent(context, MessageService.class));
		context.stopService(new Intent(context, LocationService.class));
	}

	/**
	 * Keeps an AlertDialog open after a button click (closable false) or lets it close.
	 */
	public static void setDialogClosable(boolean closable, DialogInterface dialog) {
		try {
			Field field = Dialog.class.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, closable);
		} catch (Exception e) {
			NullConsumer.consume(e);
		}
	}

	public static Dialog createLoadingDialog(Context context) {
		return createProgressDialog(context);
	}

	public static Dialog createProgressDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		View view = View.inflate(context, R.layout.dialog_progress, null);
		((TextView) view.findViewById(R.id.dialog_message)).setText(R.string.progress_loading);
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * 检查新版本，结果以提示显示
	 */
	public static void checkUpdate(final Activity activity) {
		HttpClientManager.getInstance(activity).addRequest(new UploadTask(activity,
				HttpClientManager.peekInstance().getHttpClient(), activity.getString(R.string.action_app_version_get),
				RequestParams.toNameValuePairs(RequestParams.buildSignedParams(activity)), null, false, true,
				new ResponseListener() {
					@Override
					public void onReceive(String rawData, int... codes) {
						VersionWrapp<?> wrapp = new Gson().fromJson(rawData, VersionWrapp.class);
						showOnMain(wrapp == null ? rawData : wrapp.getRepMsg());
					}

					@Override
					public void onFail(String rawData, int... codes) {
						showOnMain(rawData);
					}
				}, 0));
	}

	private static void showOnMain(final String text) {
		MainThreads.handler.post(new Runnable() {
			@Override
			public void run() {
				showToast(text, false);
			}
		});
	}

	public static String getFallbackDeviceNumber() {
		return UUID.randomUUID().toString();
	}

	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getPhoneImei(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return String.valueOf(manager.getDeviceId());
		} catch (Exception e) {
			NullConsumer.consume(e);
			return null;
		}
	}

	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void show(int resId, boolean longTime) {
		showToast(resId, longTime);
	}

	public static void showToastRes(int resId, boolean longTime) {
		showToast(resId, longTime);
	}

	public static String formatDate(java.util.Date date, String pattern) {
		return new java.text.SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 表单检验方法（FormBinder按名称反射调用）：全是数字
	 */
	public static boolean isNumeric(String text) {
		return text != null && text.matches("\\d+");
	}

	/**
	 * 含有标点或特殊符号
	 */
	public static boolean containsSpecialChars(String text) {
		return text != null && java.util.regex.Pattern
				.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\]").matcher(text).find();
	}

	/**
	 * 15位或18位居民身份证号（18位时校验末位），不合格时提示
	 */
	public static boolean isValidIdCard(String text) {
		boolean valid = text != null && text.matches("\\d{15}|\\d{17}[\\dXx]");
		if (valid && text.length() == 18) {
			int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (text.charAt(i) - '0') * weights[i];
			}
			valid = "10X98765432".charAt(sum % 11) == Character.toUpperCase(text.charAt(17));
		}
		if (!valid) {
			showToast("请填写正确的身份证号码！", false);
		}
		return valid;
	}

	/**
	 * 必填时为必填标记，否则为同样大小的空白
	 */
	public static android.graphics.drawable.Drawable getRequiredIconDrawable(int size, boolean required) {
		if (required) {
			return getRequiredIcon(size);
		}
		android.graphics.drawable.ColorDrawable blank = new android.graphics.drawable.ColorDrawable(0);
		blank.setBounds(0, 0, size, size);
		return blank;
	}

	/**
	 * 本地缓存的字典项（按字典名）
	 */
	public static java.util.List<com.aldelin.sgcp.bean.PropertyDict> parseDictionary(String dictionaryName) {
		return getPropertyDicts(dictionaryName);
	}

	public static java.util.List<com.aldelin.sgcp.bean.PropertyDict> queryDicts(String dictionaryName) {
		return getPropertyDicts(dictionaryName);
	}

	public static boolean arrayContains(CharSequence text, String[] array) {
		return java.util.Arrays.asList(array).contains(text.toString());
	}

	public static void animateCheckBox(android.widget.CheckBox checkBox) {
		animateView(checkBox);
	}

	/**
	 * 轻微放大后复原
	 */
	public static void animateView(View view) {
		android.view.animation.ScaleAnimation scale = new android.view.animation.ScaleAnimation(1.3f, 1f, 1.3f, 1f,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(200);
		view.startAnimation(scale);
	}

	/**
	 * 全屏查看本地图片（ViewImageActivity，可缩放、拖动）
	 */
	public static void openImage(String path, Context context) {
		android.content.Intent intent = new android.content.Intent(context, com.aldelin.sgcp.android.activity.ViewImageActivity.class);
		intent.putExtra("view_image_data", path);
		intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void previewImage(String path, Context context) {
		openImage(path, context);
	}
}
