/*
 * Stand-in for RxPermissions for RxJava 1 (com.tbruyelle.rxpermissions, not served): request() asks
 * the activity for the permissions not yet granted, through a headless fragment that receives the
 * answer, and emits once whether all of them are granted. Call it on the main thread.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
            }
            if (missing.isEmpty()) return Observable.just(true);
            FragmentManager fm = mActivity.getFragmentManager();
            PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new PermissionsFragment();
                fm.beginTransaction().add(fragment, TAG).commitNow();
            }
            return fragment.request(missing.toArray(new String[0]));
        });
    }

    /** Headless fragment that owns the permission requests, so their results come back to it. */
    public static class PermissionsFragment extends Fragment {
        private final List<PublishSubject<Boolean>> mPending = new ArrayList<>();

        Observable<Boolean> request(String[] permissions) {
            PublishSubject<Boolean> subject = PublishSubject.create();
            mPending.add(subject);
            requestPermissions(permissions, mPending.size() - 1);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode < 0 || requestCode >= mPending.size() || mPending.get(requestCode) == null) return;
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> subject = mPending.set(requestCode, null);
            subject.onNext(granted);
            subject.onCompleted();
        }
    }
}
