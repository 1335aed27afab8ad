/*
 * Signs the rider in. onCreate styles the screen from Global, wires the login button to login(),
 * and wires the forgot link to open ForgotPassword. login checks the fields and posts
 * deliveryBoyLogin with the device's position, push token and identity. On status "1" it copies
 * the answer's data into Global.loginResponseMap and sets Global.deliveryBoyId from it before
 * HomeActivity starts. The progress dialog is shown before the post and dismissed first in both
 * callbacks.
 */
package android.deliveryboy.com.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.deliveryboy.com.R;
import android.deliveryboy.com.fragments.ForgotPassword;
import android.deliveryboy.com.utils.ApiCallback;
import android.deliveryboy.com.utils.DProgressDialog;
import android.deliveryboy.com.utils.Global;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Email and password login. Sends deliveryBoyLogin with the same params as the silent login on the
 * splash screen (without checkLogin), stores the credentials for that silent login and opens
 * HomeActivity.
 */
public class Login extends AppCompatActivity {
    AQuery aQuery;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Global.darker(Global.ToolbarBGColor, 0.7f));
        }
        // Built once and reused; login shows it before the request, and both callback paths
        // dismiss it.
        dialog = DProgressDialog.progressDialog(Login.this, Global.loaderMsg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Global.ToolbarBGColor);
        TextView toolbarTv = (TextView) toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText(Global.appName);
        toolbarTv.setTextColor(Global.ToolbartextColor);

        aQuery = new AQuery(this);
        ((TextInputLayout) findViewById(R.id.email_t)).setHint(Global.pageLanguageSetting.optString("Dd_Email"));
        ((TextInputLayout) findViewById(R.id.password_t)).setHint(Global.pageLanguageSetting.optString("DD_Password"));
        aQuery.id(R.id.login).getButton().setBackgroundColor(Global.firstBtnBgColor);
        aQuery.id(R.id.login).getButton().setTextColor(Global.firstBtnBgColorTextcolor);
        aQuery.id(R.id.login).text(Global.pageLanguageSetting.optString("Dd_Login"));
        aQuery.id(R.id.login).clicked(v -> login());
        aQuery.id(R.id.forgot).text(Global.fPass);
        aQuery.id(R.id.forgot).clicked(v -> startActivity(new Intent(Login.this, ForgotPassword.class)));
    }

    private void login() {
        final String email = aQuery.id(R.id.email).getText().toString().trim();
        final String pass = aQuery.id(R.id.password).getText().toString().trim();
        // A single toast covers either empty field, and a whitespace-only field counts as empty
        // after the trim.
        if (email.length() < 1 || pass.length() < 1) {
            Toast.makeText(Login.this, Global.pageLanguageSetting.optString("Dd_INVALID_EMAIL_PASS_VALID"), Toast.LENGTH_SHORT).show();
            return;
        }
        Global.hideKeyBoard(findViewById(android.R.id.content), Login.this);
        dialog.show();
        HashMap<String, String> param = new HashMap<>();
        param.put("method", "deliveryBoyLogin");
        param.put("appId", Global.appId);
        param.put("pageId", Global.pageIdentifire);
        // These are the strings GPSTracker last wrote into Global; they stay "" until a location
        // fix arrives.
        param.put("lat", Global.userLatitude);
        param.put("long", Global.userLongitude);
        param.put("email", email);
        param.put("password", pass);
        param.put("deviceType", "android");
        param.put("deviceToken", Global.deviceToken);
        // getDeviceName avoids repeating the maker: manufacturer "M" with model "X1" gives "M X1",
        // and model "M X1" stays "M X1".
        param.put("deviceName", Global.getDeviceName());
        // ANDROID_ID from Settings.Secure identifies the device to the server next to deviceName.
        param.put("deviceId", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        param.put("lang", Global.lang);
        Global.makeHTTPRequest(Global.DURL, param, Login.this, new ApiCallback<String>() {
            @Override
            public void success(String result) {
                dialog.dismiss();
                try {
                    JSONObject response = new JSONObject(result);
                    // Only status "1" is success; anything else, including a missing status, shows
                    // the server's msg and stays on this screen.
                    if (response.optString("status").equals("1")) {
                        // getJSONObject throws when data is absent or not an object, so even a
                        // status "1" answer then ends in the catch with the serverError dialog.
                        JSONObject data = response.getJSONObject("data");
                        // Every key is copied as a string through optString, so nested objects or
                        // arrays land as their JSON text; the map is not cleared here, so keys
                        // from an earlier login that this answer lacks remain.
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Global.loginResponseMap.put(key, data.optString(key));
                        }
                        // The trimmed email and password are saved; ChangePassword later
                        // overwrites "pass" under the same name.
                        SharedPreferences.Editor editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
                        editor.putString("email", email);
                        editor.putString("pass", pass);
                        editor.apply();
                        // Read back from the map just filled; an answer without a deliveryBoyId
                        // key makes the get return null.
                        Global.deliveryBoyId = Global.loginResponseMap.get("deliveryBoyId");
                        Intent i = new Intent(Login.this, HomeActivity.class);
                        i.putExtra("fromNotification", "0");
                        startActivity(i);
                        // Finishing removes Login from the back stack, so pressing back in
                        // HomeActivity does not return here.
                        finish();
                    } else {
                        Global.customDialog(Login.this, response.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Global.customDialog(Login.this, Global.serverError);
                }
            }

            @Override
            public void failure(String error) {
                dialog.dismiss();
                Global.showRequestFailure(Login.this, error);
            }
        });
    }
}
