/*
 * Stand-in for the RxPermissions library (com.github.tbruyelle:rxpermissions, not served by
 * Maven Central): Android runtime permissions requested through rxjava2 observables. A headless
 * fragment asks the activity for the permissions not yet held and hands the user's answers,
 * which Android delivers to its onRequestPermissionsResult, to the waiting observables.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

/**
 * Requests runtime permissions for an activity. Permissions already held are answered at once;
 * the others are asked for in one system request and answered when the user has replied. Use it
 * on the main thread.
 */
public class RxPermissions {
	static final String TAG = "RxPermissions";
	static final int PERMISSIONS_REQUEST_CODE = 42;
	private static final Object TRIGGER = new Object();

	private final Activity activity;

	public RxPermissions(Activity activity) {
		this.activity = activity;
	}

	/**
	 * For every item upstream, requests the permissions and emits true when all of them are
	 * granted, false otherwise.
	 */
	public <T> ObservableTransformer<T, Boolean> ensure(final String... permissions) {
		return new ObservableTransformer<T, Boolean>() {
			@Override
			public ObservableSource<Boolean> apply(Observable<T> upstream) {
				return request(upstream, permissions)
						.buffer(permissions.length)
						.flatMap(new Function<List<Permission>, ObservableSource<Boolean>>() {
							@Override
							public ObservableSource<Boolean> apply(List<Permission> results) {
								if (results.isEmpty()) {
									return Observable.empty();
								}
								for (Permission p : results) {
									if (!p.granted) {
										return Observable.just(false);
									}
								}
								return Observable.just(true);
							}
						});
			}
		};
	}

	/** Requests the permissions once; emits true when all are granted, false otherwise. */
	public Observable<Boolean> request(String... permissions) {
		return Observable.just(TRIGGER).compose(this.<Object>ensure(permissions));
	}

	/** Requests the permissions once; emits one Permission per name, in the order given. */
	public Observable<Permission> requestEach(String... permissions) {
		return request(Observable.just(TRIGGER), permissions);
	}

	private Observable<Permission> request(Observable<?> trigger, final String... permissions) {
		if (permissions == null || permissions.length == 0) {
			throw new IllegalArgumentException("RxPermissions.request/requestEach requires at least one input permission");
		}
		return trigger.flatMap(new Function<Object, ObservableSource<Permission>>() {
			@Override
			public ObservableSource<Permission> apply(Object o) {
				return requestImplementation(permissions);
			}
		});
	}

	private Observable<Permission> requestImplementation(String... permissions) {
		List<Observable<Permission>> list = new ArrayList<Observable<Permission>>(permissions.length);
		List<String> unrequested = new ArrayList<String>();
		PermissionsFragment fragment = null;
		for (String permission : permissions) {
			if (isGranted(permission)) {
				list.add(Observable.just(new Permission(permission, true, false)));
				continue;
			}
			if (fragment == null) {
				fragment = getFragment();
			}
			// A permission already waiting for an answer shares that answer.
			PublishSubject<Permission> subject = fragment.subjects.get(permission);
			if (subject == null) {
				unrequested.add(permission);
				subject = PublishSubject.create();
				fragment.subjects.put(permission, subject);
			}
			list.add(subject);
		}
		if (!unrequested.isEmpty()) {
			fragment.requestPermissions(unrequested.toArray(new String[unrequested.size()]),
					PERMISSIONS_REQUEST_CODE);
		}
		return Observable.concat(Observable.fromIterable(list));
	}

	private boolean isGranted(String permission) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	private PermissionsFragment getFragment() {
		FragmentManager fragmentManager = activity.getFragmentManager();
		PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new PermissionsFragment();
			fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}
		return fragment;
	}

	/**
	 * Headless fragment that makes the system request and receives its result.
	 */
	public static class PermissionsFragment extends Fragment {
		final Map<String, PublishSubject<Permission>> subjects = new HashMap<String, PublishSubject<Permission>>();

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if (requestCode != PERMISSIONS_REQUEST_CODE) {
				return;
			}
			for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
				PublishSubject<Permission> subject = subjects.remove(permissions[i]);
				if (subject == null) {
					continue;
				}
				boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
				subject.onNext(new Permission(permissions[i], granted,
						shouldShowRequestPermissionRationale(permissions[i])));
				subject.onComplete();
			}
		}
	}
}
