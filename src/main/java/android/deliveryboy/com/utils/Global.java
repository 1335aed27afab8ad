package android.deliveryboy.com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.deliveryboy.com.R;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.api.GoogleApiClient;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's shared state (manifest, page settings, login, the order in hand) and the helpers every
 * screen uses.
 */
public class Global {

    // The manifest (Manifast.php or the asset) and the page settings (Page.php).
    public static JSONObject jsonObject = new JSONObject();
    public static JSONObject pageLanguageSetting = new JSONObject();
    public static JSONObject pageStyleAndNavigation = new JSONObject();
    public static HashMap<String, String> pageResponseMap = new HashMap<>();
    // The deliveryBoyLogin answer's data.
    public static HashMap<String, String> loginResponseMap = new HashMap<>();

    public static String appId = "", prevVersion = "", pageIdentifire = "", URL = "", DURL = "", appName = "", lang = "",
            currencyFormat = "", mapkey = "", units = "", publishKey = "", subscribeKey = "", deviceToken = "",
            deliveryBoyId = "", userLatitude = "", userLongitude = "";
    // Language texts; OK has a word before the page settings load.
    public static String OK = "OK", serverError = "", loaderMsg = "", registerFoodcourt = "", fPass = "", ddOrderDetail = "";
    // The order in hand (from a push, or resumed from the current deliveries).
    public static String notification_message = "", notification_orderId = "", notification_price = "",
            notification_pickupLocation = "", notification_dropLocation = "", distanceToTravel = "", orderStatus = "",
            senderName = "", recieverName = "", senderMobileNumber = "", recieverMobileNumber = "",
            notificationPaymentLabel = "", notificationPaymentMethod = "", vehicle_type = "", pubnubChannel = "";

    public static int ToolbarBGColor = Color.BLACK, ToolbartextColor = Color.WHITE, ToolbarIconcolor = Color.WHITE,
            firstBtnBgColor = Color.BLACK, firstBtnBgColorTextcolor = Color.WHITE,
            secondBtnBgColor = Color.GRAY, secondBtnBgColorTextcolor = Color.WHITE;
    public static String ToolbarBackNavIcon = "";

    public static boolean isFromAdmin = false, isFromCurr = false;
    public static GPSTracker gps;
    public static GoogleApiClient mGoogleApiClient;

    private static final String PUSH_PREFS = "push", PROPERTY_REG_ID = "registration_id";

    /**
     * Posts params form-encoded off the main thread; the callback runs on the main thread with the
     * body, or on failure with the body of a non-2xx answer or the exception's toString().
     */
    public static void makeHTTPRequest(String url, Map<String, String> params, Context context, final ApiCallback<String> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        OkHttpRequestClient.post(url, params, callback, main::post);
    }

    /** Blocking GET returning the body; must not run on the main thread. */
    public static String makeHTTP_GETRequest(String url) {
        return OkHttpRequestClient.readMapUrlAPI(url);
    }

    public static void customDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(appName);
        builder.setMessage(message);
        builder.setPositiveButton(OK, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    public static void showAlertDialogNoInternet(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(appName);
        builder.setMessage(pageLanguageSetting.optString("Internet_Connectivity_Is_Not_Available"));
        builder.setIcon(R.drawable.fail);
        builder.setPositiveButton(OK, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /** A failed request: the no-internet dialog for a ConnectException, else the server error with the text. */
    public static void showRequestFailure(Context context, String error) {
        try {
            if (error.contains("ConnectException")) {
                showAlertDialogNoInternet(context);
            } else {
                customDialog(context, serverError + "\n" + error);
            }
        } catch (Exception e) {
            customDialog(context, error);
        }
    }

    /**
     * status false marks a failure (the fail icon); finish true closes the calling activity on OK.
     */
    public static void showAlertDialogInfo(final Context context, String title, String message, Boolean status, final Boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (!status) {
            builder.setIcon(R.drawable.fail);
        }
        builder.setPositiveButton(OK, (dialog, which) -> {
            dialog.dismiss();
            if (finish && context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
        builder.show();
    }

    /** view may be null (a fragment has no android.R.id.content): then the focused view is used. */
    public static void hideKeyBoard(View view, Context context) {
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getJSONFromAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The stored push token, "" when there is none. */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    public static void storeRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PUSH_PREFS, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).apply();
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER, model = Build.MODEL;
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }

    /** A timeInSec duration as display text in whole minutes ("0" is an immediate order: "0 Min"). */
    public static String calculateTime(String timeInSec) {
        try {
            long seconds = Long.parseLong(timeInSec.trim());
            return ((seconds + 59) / 60) + " Min";
        } catch (NumberFormatException e) {
            return timeInSec;
        }
    }

    /** Where the camera writes and pictures are kept (covered by the file provider's paths). */
    public static File getStorageDirectory(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /** The MediaStore _data column of a content uri, or null. */
    public static String getPath(Uri uri, Context context) {
        return dataColumn(context, uri, null, null);
    }

    /** A media document uri ("image:12") through MediaStore, or null. */
    public static String getPathnew(Uri uri, Context context) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return null;
        }
        String[] split = DocumentsContract.getDocumentId(uri).split(":");
        if (split.length < 2) {
            return null;
        }
        return dataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{split[1]});
    }

    /** A file uri's path; any other uri's content is copied to a file in the storage directory. */
    public static String getPathFile(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        File file = new File(getStorageDirectory(context), "picked.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            IOUtils.copy(in, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] fullyReadFileToBytes(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return IOUtils.toByteArray(in);
        }
    }

    /** Turns the picture upright as its EXIF orientation says (Samsung cameras store it there). */
    public static Bitmap rotateSamsungImage(String path, Bitmap bitmap) {
        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The largest centred square of the bitmap. */
    public static Bitmap CenterCrop(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    /** The colour with its red, green and blue scaled by factor (0.7 is 30% darker). */
    public static int darker(int color, float factor) {
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) * factor),
                Math.round(Color.green(color) * factor), Math.round(Color.blue(color) * factor));
    }

    /** A manifest colour text such as "#1E88E5". */
    public static int getObjColor(String color) {
        return Color.parseColor(color.trim());
    }

    /** The app's language from the manifest, else the device's. */
    public static Locale localGetDefault() {
        return lang.isEmpty() ? Locale.getDefault() : new Locale(lang);
    }

    /**
     * Forgets the session kept in memory: the login and the order in hand. The callers clear the
     * stored credentials (MY_PREFS_NAME and the default preferences) just before; the page settings
     * stay for the Login screen.
     */
    public static void clearAll() {
        loginResponseMap.clear();
        deliveryBoyId = "";
        notification_message = notification_orderId = notification_price = notification_pickupLocation = "";
        notification_dropLocation = distanceToTravel = orderStatus = senderName = recieverName = "";
        senderMobileNumber = recieverMobileNumber = notificationPaymentLabel = notificationPaymentMethod = "";
        vehicle_type = pubnubChannel = "";
        isFromAdmin = isFromCurr = false;
    }

    /** Sends the rider's availability (status "1" online, "0" offline) and position to the server. */
    public static void updateLocation(String status, String loginLogoutStatus, final Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "deliveryBoyUpdateLocation");
        map.put("appId", appId);
        map.put("pageId", pageIdentifire);
        map.put("deliveryBoyId", deliveryBoyId);
        map.put("lat", userLatitude);
        map.put("long", userLongitude);
        map.put("lang", lang);
        map.put("availibityStatus", status);
        map.put("loginLogoutStatus", loginLogoutStatus);
        makeHTTPRequest(DURL, map, context, new ApiCallback<String>() {
            @Override
            public void success(String response) {
                Log.i("updateLocation", "" + response);
            }

            @Override
            public void failure(String error) {
                showRequestFailure(context, error);
            }
        });
    }
}
