/*
 * Replaces com.tbruyelle.rxpermissions.RxPermissions (RxPermissions 0.x for RxJava 1), which Maven Central
 * does not serve. Only the members the app calls: getInstance(Context).request(String...).
 * Permissions already held answer true at once; otherwise Android is asked through the activity's
 * ActivityResultRegistry and the answer (all granted) is emitted once.
 */
package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {

	private static final AtomicInteger sNextKey = new AtomicInteger();

	private final Context mContext;

	private RxPermissions(Context context) {
		mContext = context;
	}

	public static RxPermissions getInstance(Context context) {
		return new RxPermissions(context);
	}

	public boolean isGranted(String permission) {
		return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** Emits true when every permission is granted, false otherwise. */
	public Observable<Boolean> request(final String... permissions) {
		boolean all = true;
		for (String p : permissions) {
			all &= isGranted(p);
		}
		ComponentActivity activity = findActivity(mContext);
		if (all || activity == null) {
			return Observable.just(all);
		}
		final PublishSubject<Boolean> subject = PublishSubject.create();
		final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
		ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry().register(
				"rxpermissions#" + sNextKey.getAndIncrement(),
				new ActivityResultContracts.RequestMultiplePermissions(),
				(Map<String, Boolean> result) -> {
					boolean granted = !result.isEmpty();
					for (String p : permissions) {
						granted &= Boolean.TRUE.equals(result.get(p)) || isGranted(p);
					}
					holder[0].unregister();
					subject.onNext(granted);
					subject.onCompleted();
				});
		holder[0] = launcher;
		// subscribe before asking, so the answer is never missed
		return subject.doOnSubscribe(() -> launcher.launch(permissions)).take(1);
	}

	private static ComponentActivity findActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof ComponentActivity) {
				return (ComponentActivity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
