/*
 * One process-wide instance, made lazily under a lock, keeps every request still waiting in a
 * shared list. All requests go out with the same request code, so an answer is matched to the
 * waiting requests by permission name alone. A request whose permissions are all present already
 * is answered with onGranted() at once, before the method returns, and is never added to the list.
 */
package com.anthonycr.grant;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Replacement for the Grant runtime-permission helper, over ContextCompat/ActivityCompat.
 * A name that is not a field value of android.Manifest.permission (e.g. a permission group)
 * counts as granted. Missing permissions are asked for with ActivityCompat.requestPermissions;
 * the answer arrives only through notifyPermissionsChange, which the activity calls from
 * onRequestPermissionsResult.
 */
public class PermissionsManager {

    private static final int REQUEST_CODE = 1;
    private static PermissionsManager instance;

    private final Set<String> knownPermissions = new HashSet<>();
    private final List<Pending> pending = new ArrayList<>();

    private static class Pending {
        final PermissionsResultAction action;
        final Set<String> waiting;

        Pending(PermissionsResultAction action, Set<String> waiting) {
            this.action = action;
            this.waiting = waiting;
        }
    }

    private PermissionsManager() {
        for (Field field : Manifest.permission.class.getFields()) {
            try {
                Object value = field.get(null);
                if (value instanceof String) {
                    knownPermissions.add((String) value);
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public synchronized boolean hasPermission(Context context, String permission) {
        return !knownPermissions.contains(permission)
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        Set<String> missing = new HashSet<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pending.add(new Pending(action, missing));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Resolves the pending requests with the answer: any denied permission of a request gives
     * onDenied(thatPermission); once all of a request's permissions are granted, onGranted().
     */
    public void notifyPermissionsChange(String[] permissions, int[] results) {
        List<Pending> resolved = new ArrayList<>();
        List<String> deniedOf = new ArrayList<>();
        synchronized (this) {
            Iterator<Pending> iterator = pending.iterator();
            while (iterator.hasNext()) {
                Pending request = iterator.next();
                String denied = null;
                for (int i = 0; i < permissions.length && i < results.length; i++) {
                    if (!request.waiting.contains(permissions[i])) {
                        continue;
                    }
                    if (results[i] == PackageManager.PERMISSION_GRANTED) {
                        request.waiting.remove(permissions[i]);
                    } else {
                        denied = permissions[i];
                        break;
                    }
                }
                if (denied != null || request.waiting.isEmpty()) {
                    iterator.remove();
                    resolved.add(request);
                    deniedOf.add(denied);
                }
            }
        }
        // Answered outside the loop, so an action may start a new request.
        for (int i = 0; i < resolved.size(); i++) {
            if (deniedOf.get(i) != null) {
                resolved.get(i).action.onDenied(deniedOf.get(i));
            } else {
                resolved.get(i).action.onGranted();
            }
        }
    }
}
