/*
 * Shows the logged-in user's stored profile, lets them pick a new picture from the camera or a
 * gallery, and posts the edited fields back to the server as a multipart form. onCreateView fills
 * the fields from Global.loginResponseMap and wires the clicks; a picture click passes a storage
 * permission check and then runs selectImage, whose camera or gallery intent comes back in
 * onActivityResult. The "my_image" shared preference is the hand-off between steps: onCreateView
 * clears it, onActivityResult stores the chosen file path, and Update reads it to attach that
 * file's bytes. A successful response copies the returned fields back into
 * Global.loginResponseMap.
 */
package android.deliveryboy.com.old_code;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.deliveryboy.com.R;
import android.deliveryboy.com.activity.ChangePassword;
import android.deliveryboy.com.utils.CircleImageViewBorder;
import android.deliveryboy.com.utils.Global;
import android.deliveryboy.com.utils.PathUtils;
import android.deliveryboy.com.utils.networks.volley.VolleyMultipartRequest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

/**
 * Fragment whose views are filled once per onCreateView; the only state kept between callbacks is
 * in these fields, the "my_image" preference and the temp.jpg file.
 */
public class ProfileOld extends Fragment {


    /**
     * Preview of the profile picture; set by the download in onCreateView and again by each
     * decoded camera or gallery image.
     */
    CircleImageViewBorder profileImageView;
    /**
     * Folder name under Global.getStorageDirectory that holds temp.jpg, the camera output file
     * shared by selectImage and onActivityResult.
     */
    private final String VIDEO_RECORDER_FOLDER = "VideoRecorder";
    private AQuery aQuery;
    private View view;
    private FileBody imagefile;
    /**
     * Request code for both storage and camera permission requests; onRequestPermissionsResult
     * matches it to decide whether to reopen the chooser.
     */
    private final int PERMISSION_CODE = 637;
    /**
     * Blocking loader shown by Update and closed by its success, error or exception path.
     */
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _bundle) {
        view = _inflater.inflate(R.layout.profileold, _container, false);


        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        try {
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setText(Global.pageLanguageSetting.optString("dir_profile"));
            ((TextView) toolbar.findViewById(R.id.toolbar_tv)).setTextColor(Global.ToolbartextColor);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared on every view creation so Update uploads no picture unless one is chosen again
        // on this screen.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("my_image", "").apply();
        dialog = new ProgressDialog(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage(Global.loaderMsg);

        aQuery = new AQuery(getActivity(), view);

        // Header joins the two name parts with a space; the phone line below is wrapped in "( "
        // and " )".
        aQuery.id(R.id.title_tv).text(Global.loginResponseMap.get("firstName") + " " + Global.loginResponseMap.get("lastName"));
        aQuery.id(R.id.mobile_tv).text("( " + Global.loginResponseMap.get("phone") + " )");

        aQuery.id(R.id.f_name).text(Global.loginResponseMap.get("firstName"));
        aQuery.id(R.id.l_name).text(Global.loginResponseMap.get("lastName"));
        aQuery.id(R.id.email_p).text(Global.loginResponseMap.get("email"));
        aQuery.id(R.id.mobile_p).text(Global.loginResponseMap.get("phone"));

        try {
            // vehicleInformation is held as JSON text; if the key is missing requireNonNull
            // throws, and that or a parse error is swallowed, leaving the vehicle field empty.
            JSONObject jsonObject = new JSONObject(Objects.requireNonNull(Global.loginResponseMap.get("vehicleInformation")));
            aQuery.id(R.id.vehicle).text(jsonObject.optString("name"));
        } catch (Exception e) {
        }
        // The password field is filled with a fixed text, never the stored password; tapping it
        // opens ChangePassword instead of editing.
        aQuery.id(R.id.password_ed).text("ekwfhekjfhsdklfjas");
        aQuery.id(R.id.my_pro).text(Global.pageLanguageSetting.optString("My_Profile"));

        aQuery.id(R.id.priv).text(Global.pageLanguageSetting.optString("Dd_Privacy_Setting"));

        ((TextInputLayout) view.findViewById(R.id.f_name_t)).
                setHint(Global.pageLanguageSetting.optString("Dd_First_Name"));
        ((TextInputLayout) view.findViewById(R.id.l_name_t)).
                setHint(Global.pageLanguageSetting.optString("Dd_Last_Name"));
        ((TextInputLayout) view.findViewById(R.id.email_p_t)).
                setHint(Global.pageLanguageSetting.optString("Dd_Email"));
        ((TextInputLayout) view.findViewById(R.id.mobile_p_t)).
                setHint(Global.pageLanguageSetting.optString("Dd_Phone_Number"));
        ((TextInputLayout) view.findViewById(R.id.vehicle_t)).
                setHint(Global.pageLanguageSetting.optString("Dd_Select_Vehicle_Type"));
        ((TextInputLayout) view.findViewById(R.id.password_ed_t)).
                setHint(Global.pageLanguageSetting.optString("DD_Password"));

        profileImageView = (CircleImageViewBorder) view.findViewById(R.id.profile_pic);
        aQuery.id(R.id.update).getButton().setBackgroundColor(Global.firstBtnBgColor);
        aQuery.id(R.id.update).getButton().setText(Global.pageLanguageSetting.optString("forum_submit"));
        // Submit is handled only by Update; the edited text is read from the views at click time.
        aQuery.id(R.id.update).clicked(v -> Update());


        ProgressBar img_pb = (ProgressBar) view.findViewById(R.id.img_pb);

        // An empty profilePic string skips the download and just hides the spinner.
        if (Global.loginResponseMap.get("profilePic").length() > 0) {
            aQuery.ajax(Global.loginResponseMap.get("profilePic").replace("http:", "https:"), Bitmap.class, 0, new AjaxCallback<Bitmap>() {
                public void callback(String url, android.graphics.Bitmap object, AjaxStatus status) {
                    super.callback(url, object, status);
                    // Scales the image to a fixed 300x300 without filtering, whatever its aspect
                    // ratio. A failed download gives no bitmap: only the spinner is hidden.
                    if (object != null) {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(object, 300, 300, false);
                        profileImageView.setImageBitmap(scaledBitmap);
                    }
                    img_pb.setVisibility(View.GONE);
                }
            });
        } else {
            img_pb.setVisibility(View.GONE);
        }


        aQuery.id(R.id.profile_pic).clicked(v -> {
            // From API 23 storage access must be granted at runtime; without it the chooser is not
            // opened here but from onRequestPermissionsResult once the grant arrives.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                if (getActivity().checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_CODE);
                    System.out.println("if of permission");

                } else {
                    Global.hideKeyBoard(view.findViewById(android.R.id.content), getActivity());
                    System.out.println("else of permission");
                    selectImage();

                }

            } else {

                Global.hideKeyBoard(view.findViewById(android.R.id.content), getActivity());
                System.out.println("else of <22");
                selectImage();

            }
        });
        LinearLayout passwordlayout = view.findViewById(R.id.password);

        // Both the row and the field inside it open ChangePassword, so a tap anywhere on the row
        // works.
        passwordlayout.setOnClickListener(v -> {
            Global.hideKeyBoard(view.findViewById(android.R.id.content), getActivity());
            startActivity(new Intent(getActivity(), ChangePassword.class));
        });

        View editText = passwordlayout.findViewById(R.id.password_ed);
        editText.setEnabled(true);
        editText.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), ChangePassword.class));
        });
        // Returning true consumes every touch, so the field never takes focus or shows the
        // keyboard; on touch it is this ACTION_UP branch, not the click listener, that opens the
        // screen.
        editText.setOnTouchListener((v, event) -> {

            if (MotionEvent.ACTION_UP == event.getAction()) {

                Global.hideKeyBoard(view.findViewById(android.R.id.content), getActivity());
                startActivity(new Intent(getActivity(), ChangePassword.class));
            }
            return true;
        });


        return view;
    }

    /**
     * Requests with PERMISSION_CODE or 100 reach the shared check below the switch; any other code
     * is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Falls through to the shared check, which reopens the chooser when the first result
            // is granted and storage write is held; for the camera request CAMERA is first, so a
            // grant reopens the chooser rather than launching the camera.
            case PERMISSION_CODE:
                break;

            case 100:
                // Only continue once location access is granted as well
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                } else {
                    // A denial shows this message and then, after the break, the shared denial
                    // path below as well.
                    Toast.makeText(getActivity(), Global.pageLanguageSetting.optString("Dd_Permission_denied"), Toast.LENGTH_LONG).show();
                }
                break;

            default:
                return;
        }


        // Only the first result is checked, which is the first permission in the request's array.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    System.out.println("if");

                } else {
                    System.out.println("else");
                    selectImage();

                }
            }
        } else {
            Toast.makeText(getActivity(), Global.pageLanguageSetting.optString("DD_ALLOW_PERMISSION"), Toast.LENGTH_LONG).show();
            // Opens this app's system settings page through a "package:" URI built from the
            // package name, where denied permissions can be granted by hand.
            startActivity(new Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName())));
        }
    }


    /**
     * Builds a three-item chooser from localized labels and starts the camera with request code
     * 12345 or the gallery with request code 2; both results are handled in onActivityResult.
     */
    private void selectImage() {
        final CharSequence[] items = {Global.pageLanguageSetting.optString("camera_food"), Global.pageLanguageSetting.optString("gallary_food"), Global.pageLanguageSetting.optString("cancel_social_network")};


        // The folder is created up front so the camera's EXTRA_OUTPUT path exists when the capture
        // app writes to it.
        File dir = Global.getStorageDirectory(getActivity());
        File folder = new File(dir, VIDEO_RECORDER_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File photo = new File(folder.getPath(), "temp" + ".jpg");
        // Removes any earlier temp.jpg so a cancelled capture does not leave an old photo in place
        // for the next result.
        photo.delete();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, (dialog, item) -> {

            // The choice is matched by label text, so if two labels were equal the first matching
            // branch would win.
            if (items[item].equals(Global.pageLanguageSetting.optString("camera_food"))) {
                // Runtime permissions exist from API 23; below that the camera opens at once.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && getActivity().checkSelfPermission(CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The chooser closes; after the grant, onRequestPermissionsResult may reopen
                    // it and the camera item must be picked again.
                    requestPermissions(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_CODE);

                } else {
                    try {
                        Uri fileUri = null;
                        File captureDir = Global.getStorageDirectory(getActivity());
                        File captureFolder = new File(captureDir, VIDEO_RECORDER_FOLDER);
                        if (!captureFolder.exists()) {
                            captureFolder.mkdirs();
                        }
                        File captureFile = new File(captureFolder.getPath(), "temp.jpg");
                        try {
                            // The FileProvider authority is the package name plus ".provider"; if
                            // the lookup throws, the plain file URI below is used instead.
                            fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", captureFile);
                        } catch (Exception exp) {
                            Log.e("VideoRecorderActivity", "File Provider ERROR : " + exp.getMessage());
                        }

                        if (fileUri == null) {
                            fileUri = Uri.fromFile(captureFile);
                        }

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Lets the camera app read the content URI it is given; the image is
                        // written to that same temp.jpg path.
                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        startActivityForResult(cameraIntent, 12345);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (items[item].equals(Global.pageLanguageSetting.optString("gallary_food"))) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // A chooser wraps ACTION_GET_CONTENT so the user can pick any app that returns an
                // image.
                startActivityForResult(Intent.createChooser(intent, "Select File"), 2);
            } else if (items[item].equals(Global.pageLanguageSetting.optString("cancel_social_network"))) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Only RESULT_OK results are handled, so a cancelled camera or gallery leaves the preview and
     * "my_image" unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        if (resultCode == RESULT_OK) {
            // The camera wrote straight to temp.jpg, so the data intent is not read; the same path
            // is rebuilt and decoded.
            if (requestCode == 12345) {
                try {

                    File dir = Global.getStorageDirectory(getActivity());
                    File folder = new File(dir, VIDEO_RECORDER_FOLDER);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    File photo = new File(folder.getPath(), "temp" + ".jpg");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 1 decodes the full resolution; the following scale uses the
                    // bitmap's own width and height, so its size is kept.
                    options.inSampleSize = 1;
                    Bitmap bitmap = BitmapFactory.decodeFile(photo.toString(), options);
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                    // The result is passed through Global.CenterCrop before display.
                    bitmap = Global.CenterCrop(bitmap);
                    // On one manufacturer's devices the bitmap also goes through
                    // Global.rotateSamsungImage using the file path, before display.
                    if (Build.MANUFACTURER.equals("samsung")) {
                        bitmap = Global.rotateSamsungImage(photo.toString(), bitmap);
                        profileImageView.setBackgroundResource(0);
                        profileImageView.setImageBitmap(bitmap);

                    } else {
                        profileImageView.setBackgroundResource(0);
                        profileImageView.setImageBitmap(bitmap);
                    }
                    // Stored only after a successful decode; if decoding throws, the earlier
                    // value, empty or a previous pick, remains for Update.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("my_image", photo.toString()).apply();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {

                    uri = data.getData();

                    String imagePath = Global.getPath(uri, getActivity());
                    // Global.getPath is tried a second time when the first gives null and the URI
                    // does not contain the primary storage prefix.
                    if (imagePath == null && !uri.toString().contains("/storage/emulated/0/")) {
                        imagePath = Global.getPath(uri, getActivity());
                    }
                    // Each resolver is tried in turn only while the path is still null; an
                    // exception in any of them ends the chain with an empty path.
                    if (imagePath == null) {
                        try {
                            imagePath = Global.getPathnew(uri, getActivity());
                            if (imagePath == null) {
                                imagePath = Global.getPathFile(getActivity(), uri);
                                if (imagePath == null) {
                                    imagePath = Global.getPath(uri, getActivity());
                                    if (imagePath == null) {
                                        imagePath = PathUtils.getPath(getActivity(), uri);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            imagePath = "";
                        }
                    }

                    // A null path removes the key, so Update later reads the "" default and sends
                    // no picture.
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("my_image", imagePath).apply();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    // For an empty or unreadable path decodeFile returns null and the scale call
                    // throws; the catch below keeps the old preview, but "my_image" already holds
                    // the path.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                    bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                    if (Build.MANUFACTURER.equals("samsung")) {
                        bitmap = Global.rotateSamsungImage(imagePath, bitmap);
                        profileImageView.setBackgroundResource(0);
                        profileImageView.setImageBitmap(bitmap);
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("my_image", imagePath).apply();

                    } else {
                        profileImageView.setBackgroundResource(0);
                        profileImageView.setImageBitmap(bitmap);
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("my_image", imagePath).apply();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Request code 1 is checked after the branches above, so such a result would first go
            // through the gallery branch too.
            if (requestCode == 1 && resultCode == RESULT_OK) {
                uri = data.getData();

                File file = null;

                if (uri != null) {
                    file = new File(uri.getPath());
                }
                Log.d("", "File : " + file.getName());

            }

        }
    }


    /**
     * Collects the edited fields and fixed flags, attaches the chosen picture if any, and posts
     * the form to Global.DURL with Volley; the reply updates the cached login data.
     */
    private void Update() {

        try {
            dialog.show();

            Map<String, String> map = new HashMap<>();
            Map<String, VolleyMultipartRequest.DataPart> byteData = new HashMap<>();
            map.put("method", "registerDeliveryBoy");
            map.put("deliveryBoyId", Global.deliveryBoyId);
            map.put("firstName", aQuery.id(R.id.f_name).getText().toString());
            map.put("lastName", aQuery.id(R.id.l_name).getText().toString());
            map.put("phone", aQuery.id(R.id.mobile_p).getText().toString());
            map.put("email", aQuery.id(R.id.email_p).getText().toString());
            map.put("appId", Global.appId);
            map.put("pageId", Global.pageIdentifire);
            map.put("availibityStatus", "1");
            // The device is identified by the Settings.Secure ANDROID_ID string.
            map.put("deviceId", Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
            map.put("deviceType", "android");
            map.put("status", "1");
            map.put("deviceToken", Global.deviceToken);
            map.put("loginLogoutStatus", "0");
            // Coordinates are sent only when both latitude and longitude are non-empty; otherwise
            // lat and longi are left out of the form.
            if (Global.userLatitude != null && Global.userLongitude.length() > 0) {
                if (Global.userLatitude.length() > 0) {

                    map.put("lat", Global.userLatitude);
                    map.put("longi", Global.userLongitude);

                }
            }


            String my_image = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("my_image", "");
            // An empty "my_image" means no picture was picked on this screen, so only text fields
            // are sent.
            if (my_image.equals("")) {
                System.out.println("testing");
            } else {
                imagefile = new FileBody(new File(my_image));
                // The whole file is read into memory and sent as part "profilePic" with file name
                // "my_image.png" and type "image/jpeg".
                byteData.put("profilePic", new VolleyMultipartRequest.DataPart("my_image.png", Global.fullyReadFileToBytes(my_image), "image/jpeg"));
            }

            Map<String, String> realBody = new HashMap<>();
            try {
                for (String s : map.keySet()) {
                    String value = map.get(s);
                    // Each value is encoded with the platform charset and the bytes are read back
                    // as ISO-8859-1, one char per byte; for a UTF-8 default "é" (bytes C3 A9)
                    // becomes the two chars "Ã©".
                    realBody.put(s, new String(value.getBytes(), "ISO-8859-1"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Creates a new request queue for each submit, stopped once its request has finished.
            RequestQueue mRequestQueue = Volley.newRequestQueue(getActivity());
            mRequestQueue.addRequestFinishedListener(request -> mRequestQueue.stop());
            // getParams and getByteData below return the maps built above, which become the text
            // and file parts of the multipart body.
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, Global.DURL,
                    response -> {
                        String resultResponse = new String(response.data);

                        try {

                            JSONObject jsonObject;
                            // The loader is closed before parsing, so it is gone even when the
                            // reply is not valid JSON.
                            dialog.dismiss();

                            jsonObject = new JSONObject(resultResponse);

                            String status = jsonObject.optString("status");
                            // Only status "1" counts as success; any other status shows the
                            // server's msg in a dialog.
                            if (status.equals("1")) {

                                Toast.makeText(getActivity(), new JSONObject(resultResponse).optString("msg"), Toast.LENGTH_LONG).show();
                                /* Update the cached login data with the returned profile */

                                jsonObject = new JSONObject(resultResponse).getJSONObject("data");
                                Iterator<String> keys = jsonObject.keys();

                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    // optString turns each value into a string, so nested objects
                                    // or arrays are cached as their JSON text.
                                    String value = jsonObject.optString(key);
                                    Global.loginResponseMap.put(key, value);
                                }

                            } else {
                                Global.customDialog(getActivity(), new JSONObject(resultResponse).optString("msg"));
                            }

                        } catch (Exception exp) {
                            Global.customDialog(getActivity(), exp.getMessage());
                        }
                    },
                    error -> {
                        // On a network error the loader is closed and the error shown.
                        dialog.dismiss();
                        com.android.volley.NetworkResponse networkResponse = error.networkResponse;
                        Global.showRequestFailure(getActivity(), error.toString());
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    return realBody;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    return byteData;
                }
            };
            // 60 second timeout with one retry; with a multiplier of 1.0 Volley doubles the
            // timeout, so the retry gets 120 seconds.
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            mRequestQueue.add(multipartRequest);
        } catch (Exception e) {

            try {
                e.printStackTrace();

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Nothing was sent: the loader is closed and the reason shown.
            dialog.dismiss();
            Global.customDialog(getActivity(), e.getMessage());

        }

    }

    /**
     * Only logs; the fields are filled in onCreateView, so coming back from ChangePassword does
     * not refresh them.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("onResume");
    }


}
