package com.aldelin.sgcp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldelin.juguang.msgpush.sdk.util.ThreadUtil;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.util.http.UploadTask;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test helpers that do the host's part: start the screens the app asks for and read what they show.
 */
public class Screens {

	/** Runs the main looper for the given time, so delayed posts and finished requests are delivered. */
	public static void idle(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds (background requests deliver to it), at most 10 s. */
	public static void waitUntil(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			idle(100);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The app's own HTTP clients: a thread inside one of them has a request out. */
	private static final List<String> HTTP_CLIENTS = Arrays.asList(UploadTask.class.getName(),
			"com.aldelin.juguang.msgpush.sdk.util.HttpUtil", "app.voip.JsonHttpClient");

	/**
	 * Waits until every request the app has sent is answered and its answer handled: no AsyncTask (page loads,
	 * downloads) or task of the push SDK's pool (call messages, push bindings) runs or waits, no thread is inside
	 * one of the app's HTTP clients, and the main looper has nothing due. Tests share one JVM, so each ends with
	 * this: no answer reaches the next test.
	 */
	public static void settle() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ThreadPoolExecutor pushTasks = pushTasks();
		waitUntil(() -> isIdle(tasks) && isIdle(pushTasks) && !requestOut()
				&& Shadows.shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static boolean isIdle(ThreadPoolExecutor pool) {
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/** ThreadUtil's pool, which the push SDK hands its requests to before they reach a client. */
	private static ThreadPoolExecutor pushTasks() {
		try {
			Field pool = ThreadUtil.class.getDeclaredField("EXECUTOR");
			pool.setAccessible(true);
			return (ThreadPoolExecutor) pool.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean requestOut() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (HTTP_CLIENTS.contains(frame.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** Creates, starts and resumes the activity the app last asked for, or returns null. */
	public static Activity next(Activity from) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds the workbench's module names to names; returns the icon of the module named tap, if any. */
	public static View workbench(Activity main, List<String> names, String tap) {
		ListView regions = main.findViewById(R.id.work_bench_region);
		View found = null;
		for (int i = 0; i < regions.getAdapter().getCount(); i++) {
			GridView grid = regions.getAdapter().getView(i, null, regions).findViewById(R.id.work_bench_moudles);
			ListAdapter modules = grid.getAdapter();
			for (int j = 0; j < modules.getCount(); j++) {
				String name = ((Moudle) modules.getItem(j)).getName();
				names.add(name);
				if (name.equals(tap)) {
					found = modules.getView(j, null, grid).findViewById(R.id.moudle_icon1);
				}
			}
		}
		return found;
	}

	/** The icon of the workbench module of that name */
	public static View module(Activity main, String name) {
		View icon = workbench(main, new ArrayList<String>(), name);
		if (icon == null) {
			throw new AssertionError("no module " + name);
		}
		return icon;
	}

	/** The dialog the app opened last, once one is open. */
	public static Dialog lastDialog() {
		waitUntil(() -> !DialogBuilder.getOpenDialogs().isEmpty());
		return DialogBuilder.getOpenDialogs().get(DialogBuilder.getOpenDialogs().size() - 1);
	}

	/** The activity, its title, and the texts and hints of its visible views, one a line. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder();
		out.append("[").append(activity.getClass().getSimpleName()).append("] ").append(activity.getTitle()).append('\n');
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString();
			String hint = text.getHint() == null ? "" : text.getHint().toString();
			if (!shown.isEmpty() || !hint.isEmpty()) {
				out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(shown);
				if (!hint.isEmpty()) {
					out.append(" (").append(hint).append(')');
				}
				out.append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	/** The first-run guide's last page, the one whose tap leaves the guide, or null on another screen. */
	public static View guideLastPage(Activity screen) {
		View content = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		if (!(content instanceof ViewPager)) {
			return null;
		}
		ViewPager pager = (ViewPager) content;
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}
}
