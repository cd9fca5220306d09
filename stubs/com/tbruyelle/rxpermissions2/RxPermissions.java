package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

/**
 * Stand-in for RxPermissions, which no registry serves: a small working replacement with the one
 * call the app makes. requestEach asks the system for the permissions not yet held, through the
 * activity's result registry, then emits one Permission for each one asked for and completes.
 */
public class RxPermissions {

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    missing.add(permission);
                }
            }
            // An empty permission list only completes in this stub, emitting nothing, while
            // RxPermissions throws IllegalArgumentException when given no permissions.
            if (missing.isEmpty()) {
                emitEach(emitter, permissions);
                return;
            }
            List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>(1);
            launcher.add(activity.getActivityResultRegistry().register(
                    "rx_permissions_" + NEXT_KEY.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        launcher.get(0).unregister();
                        emitEach(emitter, permissions);
                    }));
            launcher.get(0).launch(missing.toArray(new String[0]));
        });
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void emitEach(ObservableEmitter<Permission> emitter, String[] permissions) {
        for (String permission : permissions) {
            boolean granted = isGranted(permission);
            emitter.onNext(new Permission(permission, granted,
                    !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)));
        }
        emitter.onComplete();
    }
}
