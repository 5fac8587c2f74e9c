package com.chinamobile.mcloud.sdk.backup.contacts.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Permission helper for androidx Activities and Fragments. Results are filtered so that
 * READ_CONTACTS counts as denied whenever a contacts query returns no cursor or throws, even if
 * the system reports it granted.
 */
public class EasyPermissions {

    private static final String TAG = "EasyPermissions";

    /**
     * Callback interface to receive the results of {@code EasyPermissions.requestPermissions()}
     * calls.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }


    /**
     * Check that the caller is compatible with this library.
     *
     * @param object the receiver of this request. Must be an Activity or a Fragment implementing
     *               {@link PermissionCallbacks}.
     */
    private static void checkCallingObjectSuitability(@Nullable Object object) {
        // Make sure Object is an Activity or Fragment
        boolean isActivity = object instanceof Activity;
        // This is the androidx Fragment, so a platform android.app.Fragment fails the check. A
        // null object fails both tests and gets the first exception.
        boolean isSupportFragment = object instanceof Fragment;

        if (!(isSupportFragment || isActivity)) {
            throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
        }

        // Checked after the type test. The PermissionCallbacks casts in callers rely on both
        // checks having passed.
        if (!(object instanceof PermissionCallbacks)) {
            throw new IllegalArgumentException("Caller must implement PermissionCallbacks.");
        }

    }

    /**
     * Check if the calling context has a set of permissions.
     *
     * @param context the calling context.
     * @param perms   one ore more permissions, such as {@link Manifest.permission#CAMERA}.
     * @return true if all permissions are already granted and none of them is blocked, false
     * otherwise.
     * @see Manifest.permission
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... perms) {
        // An empty perms array passes both this loop and the filter, so the result is true.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // Even when the system reports READ_CONTACTS granted, a failed contacts query makes this
        // false.
        return filterForbidPermission(context, perms).size() <= 0;
    }

    // Returns true if the contacts can't be read even though the permission may be granted.
    private static boolean checkReadContacts(Context context) {
        Cursor cursor = null;
        try {
            Uri uri = RawContacts.CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            // With a null projection and selection this queries all raw contacts. Only whether a
            // cursor comes back is used.
            cursor = resolver.query(uri, null, null, null, null);
            return cursor == null;
        } catch (Exception e) {
            // Any exception, such as a SecurityException from the provider, falls through to
            // return true and counts as blocked.
            Logger.w(TAG, "Class:EasyPermissions-----Method:filter\n" + e.getMessage());
        } finally {
            // Runs even after the return inside the try block, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }


    public static boolean isCancelFinish(Activity context) {
        return true;
    }


    /**
     * Function to act on the result of permission request. Call this function from
     * {@code onRequestPermissionsResult()} inside your class to register the results of permission
     * request. Client must implement {@link PermissionCallbacks} to receive the results via
     * callbacks.
     *
     * @param requestCode  requestCode received in {@code onRequestPermissionsResult()}
     * @param permissions  permissions received in {@code onRequestPermissionsResult()}
     * @param grantResults grantResults received in {@code grantResults()}
     * @param object       {@link Activity} or {@link Fragment} inheriting class should implement
     *                     {@link PermissionCallbacks}.
     * @see PermissionCallbacks
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, @NonNull Object object) {
        // Throws IllegalArgumentException before any callback if the object is not a suitable
        // Activity or Fragment.
        checkCallingObjectSuitability(object);

        PermissionCallbacks callbacks = (PermissionCallbacks) object;

        // Make a collection of granted and denied permissions from the request.
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        // grantResults must be at least as long as permissions, or this throws
        // ArrayIndexOutOfBoundsException. Empty arrays produce no callbacks and run no annotated
        // methods.
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];

            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }
        // Must run before the callbacks. It moves READ_CONTACTS from granted to denied when
        // contacts cannot be read, so callers see it as denied.
        filter(granted, denied, object);

        // Report granted permissions, if any.
        if (!granted.isEmpty()) {
            // Granted is reported before denied, and both can fire for one request.
            callbacks.onPermissionsGranted(requestCode, granted);
        }

        // Report denied permissions, if any.
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }

        // If 100% successful, call annotated methods
        if (!granted.isEmpty() && denied.isEmpty()) {
            runAnnotatedMethods(object, requestCode);
        }
    }

    /**
     * For a detached Fragment getContext returns null, so nothing is moved. Moved permissions are
     * appended to the end of denied, and remove drops only the first matching entry.
     */
    private static void filter(ArrayList<String> granted, ArrayList<String> denied, Object object) {
        Context ctx = null;
        if (object instanceof Activity) {
            ctx = ((Activity) object).getApplicationContext();
        } else if (object instanceof Fragment) {
            ctx = ((Fragment) object).getContext();
        } else {
            return;
        }
        List<String> list = filterForbidPermission(ctx, granted);
        for (String p : list) {
            granted.remove(p);
            denied.add(p);
        }
    }

    /**
     * Only READ_CONTACTS is probed, so other permissions never count as blocked. A null context or
     * list yields an empty list. Each READ_CONTACTS entry runs its own query.
     */
    private static List<String> filterForbidPermission(Context context, List<String> perms) {
        List<String> fbd = new ArrayList<>();
        if(context == null || perms == null) {
            return fbd;
        }
        for (String perm : perms) {
            if (Manifest.permission.READ_CONTACTS.equals(perm)) {
                if (checkReadContacts(context)) {
                    fbd.add(perm);
                }
            }
        }
        return fbd;
    }

    private static List<String> filterForbidPermission(Context context, String... perms) {
        return filterForbidPermission(context, Arrays.asList(perms));
    }

    /**
     * Request a set of permissions.
     *
     * @param object      Activity or Fragment requesting permissions. Should implement {@link
     *                    PermissionCallbacks}.
     * @param rationale   a message explaining why the application needs this set of permissions.
     * @param requestCode request code to track this request.
     * @param perms       a set of permissions to be requested.
     * @see Manifest.permission
     */
    public static void requestPermissions(@NonNull Object object, @NonNull String rationale,
                                          int requestCode, @NonNull String... perms) {
        requestPermissions(object, rationale, android.R.string.ok, android.R.string.cancel, requestCode, perms);
    }

    /**
     * Request a set of permissions.
     *
     * @see #requestPermissions(Object, String, int, String...)
     */
    public static void requestPermissions(@NonNull Object object, @NonNull String rationale,
                                          @StringRes int positiveButton, @StringRes int negativeButton,
                                          int requestCode, @NonNull String... perms) {
        // Throws before any system request if the caller is unsuitable.
        checkCallingObjectSuitability(object);

        PermissionCallbacks callbacks = (PermissionCallbacks) object;

        boolean showRationale = false;
        for (String perm : perms) {
            showRationale = showRationale || shouldShowRequestPermissionRationale(object, perm);
        }

        executePermissionsRequest(object, perms, requestCode);
    }


    /**
     * Handle executing the permission request for multiple permissions depending on the caller's
     * object type.
     *
     * @param object      Activity or Fragment requesting permissions.
     * @param perms       a set of permissions to be requested.
     * @param requestCode request code to track this request.
     */
    static void executePermissionsRequest(Object object, @NonNull String[] perms, int requestCode) {
        // Checked again because PermissionRequestCallback.submit calls this directly, bypassing
        // requestPermissions.
        checkCallingObjectSuitability(object);

        if (object instanceof Activity) {
            // The result arrives in the Activity's or Fragment's onRequestPermissionsResult, which
            // is expected to forward it to onRequestPermissionsResult here.
            ActivityCompat.requestPermissions((Activity) object, perms, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(perms, requestCode);
        }
    }

    /**
     * Find all methods annotated with {@link AfterPermissionGranted} on a class, and run them if
     * they match the request code.
     *
     * @param object      the object with annotated methods.
     * @param requestCode the requestCode passed to the annotation.
     */
    private static void runAnnotatedMethods(@NonNull Object object, int requestCode) {
        Class clazz = object.getClass();
        // getDeclaredMethods covers only the runtime class itself, not its superclasses, and
        // returns methods in no fixed order.
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.isAnnotationPresent(AfterPermissionGranted.class)) {
                // Check for annotated methods with matching request code.
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                if (ann.value() == requestCode) {
                    // Method must be void so that we can invoke it
                    if (method.getParameterTypes().length > 0) {
                        throw new RuntimeException( "Cannot execute non-void method " + method.getName());
                    }

                    try {
                        // Make method accessible if private
                        if (!method.isAccessible()) {
                            method.setAccessible(true);
                        }

                        // An exception thrown inside the method is logged through
                        // InvocationTargetException and not passed back to the caller.
                        method.invoke(object);
                    } catch (IllegalAccessException e) {
                        Logger.e(TAG,"runDefaultMethod:IllegalAccessException", e);
                    } catch (InvocationTargetException e) {
                        Logger.e(TAG,"runDefaultMethod:InvocationTargetException", e);
                    }
                }
            }
        }

    }

    /**
     * Check whether a rationale should be shown for the given permission.
     *
     * @param object Activity or Fragment requesting permissions
     * @return the result of {@link
     * ActivityCompat#shouldShowRequestPermissionRationale(Activity, String)} for an Activity or of
     * {@link Fragment#shouldShowRequestPermissionRationale(String)} for a Fragment, false otherwise.
     */
    public static boolean shouldShowRequestPermissionRationale(@NonNull Object object,
                                                               @NonNull String perm) {
        if (object instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) object, perm);
        } else if (object instanceof Fragment) {
            return ((Fragment) object).shouldShowRequestPermissionRationale(perm);
        }

        return false;
    }


    /**
     * Return the {@link android.app.Activity} from the receiver, which may be an {@link Activity}
     * or Fragment.
     */
    @Nullable
    private static Activity getActivity(@NonNull Object object) {
        if (object instanceof Activity) {
            return ((Activity) object);
        } else if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        } else {
            return null;
        }
    }
}
