/*
 * Lets the signed-in rider change their password. onCreate styles the status bar, toolbar and
 * submit button from Global's colours and language texts, then wires the submit click to
 * changePassword. changePassword checks both fields, posts the request through
 * Global.makeHTTPRequest and handles the answer in an ApiCallback. That callback runs on the main
 * thread, so it can show toasts and dialogs and finish the screen. The progress dialog built in
 * onCreate is shown before the post and dismissed on both the success and the failure path.
 */
package android.deliveryboy.com.activity;

import android.app.Dialog;
import android.deliveryboy.com.R;
import android.deliveryboy.com.utils.ApiCallback;
import android.deliveryboy.com.utils.DProgressDialog;
import android.deliveryboy.com.utils.Global;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Current and new password, sent with deliveryBoyChangePassword. On success the stored password is
 * replaced so the silent login on the splash screen keeps working.
 */
public class ChangePassword extends AppCompatActivity {
    AQuery aQuery;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        // setStatusBarColor exists only from API 21, so older devices keep the default bar; the
        // colour is the toolbar colour with each RGB channel scaled to 70% by Global.darker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Global.darker(Global.ToolbarBGColor, 0.7f));
        }
        // The loader dialog is built once and reused for every submit; changePassword shows it,
        // and each callback path dismisses it before doing anything else.
        dialog = DProgressDialog.progressDialog(ChangePassword.this, Global.loaderMsg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Global.ToolbarBGColor);
        TextView toolbarTv = (TextView) toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText(Global.pageLanguageSetting.optString("Dd_Change_Password"));
        toolbarTv.setTextColor(Global.ToolbartextColor);
        ImageView backNavigation = (ImageView) toolbar.findViewById(R.id.actionBarImage);
        Glide.with(ChangePassword.this).load(Global.ToolbarBackNavIcon).into(backNavigation);
        backNavigation.setOnClickListener(v -> finish());

        // aQuery is bound to this activity, so aQuery.id(...) finds views in its layout;
        // changePassword reads both fields through it, so it must be set before the click is
        // wired.
        aQuery = new AQuery(this);
        ((TextInputLayout) findViewById(R.id.old_password_t)).setHint(Global.pageLanguageSetting.optString("Dd_Old_Password"));
        ((TextInputLayout) findViewById(R.id.new_password_t)).setHint(Global.pageLanguageSetting.optString("Dd_New_Password"));
        aQuery.id(R.id.submit).getButton().setBackgroundColor(Global.firstBtnBgColor);
        aQuery.id(R.id.submit).getButton().setTextColor(Global.firstBtnBgColorTextcolor);
        aQuery.id(R.id.submit).text(Global.pageLanguageSetting.optString("forum_submit"));
        aQuery.id(R.id.submit).clicked(v -> changePassword());
    }

    private void changePassword() {
        // Both values are trimmed, so a field holding only spaces counts as empty, and surrounding
        // spaces are neither sent nor stored.
        String oldPassword = aQuery.id(R.id.old_password).getText().toString().trim();
        final String newPassword = aQuery.id(R.id.new_password).getText().toString().trim();
        // An empty old password stops here with "<label> <required text>" and no request; the new
        // password is checked only after this passes, so at most one toast appears.
        if (oldPassword.length() < 1) {
            Toast.makeText(this, Global.pageLanguageSetting.optString("Dd_Old_Password") + " " + Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (newPassword.length() < 1) {
            Toast.makeText(this, Global.pageLanguageSetting.optString("Dd_New_Password") + " " + Global.pageLanguageSetting.optString("DD_IS_REQ"), Toast.LENGTH_SHORT).show();
            return;
        }
        Global.hideKeyBoard(findViewById(android.R.id.content), ChangePassword.this);
        dialog.show();
        HashMap<String, String> param = new HashMap<>();
        param.put("method", "deliveryBoyChangePassword");
        param.put("appId", Global.appId);
        param.put("pageId", Global.pageIdentifire);
        param.put("deliveryBoyId", Global.deliveryBoyId);
        param.put("lang", Global.lang);
        param.put("oldPassword", oldPassword);
        param.put("newPassword", newPassword);
        // Global posts the callback through a main-looper Handler, which is why the toast, dialog
        // and finish below may touch the UI directly.
        Global.makeHTTPRequest(Global.DURL, param, ChangePassword.this, new ApiCallback<String>() {
            @Override
            public void success(String result) {
                dialog.dismiss();
                try {
                    JSONObject response = new JSONObject(result);
                    // Only status "1" counts as success; a missing status reads as "" from
                    // optString and falls to the else branch, which shows the server's msg.
                    if (response.optString("status").equals("1")) {
                        // The key "pass" in MY_PREFS_NAME is the one Login writes, so the stored
                        // credentials now match the new password.
                        getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit().putString("pass", newPassword).apply();
                        Toast.makeText(ChangePassword.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Global.customDialog(ChangePassword.this, response.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Global.customDialog(ChangePassword.this, Global.serverError);
                }
            }

            @Override
            public void failure(String error) {
                dialog.dismiss();
                // showRequestFailure shows the no-internet dialog when the error contains
                // "ConnectException", otherwise serverError followed by the error text.
                Global.showRequestFailure(ChangePassword.this, error);
            }
        });
    }
}
