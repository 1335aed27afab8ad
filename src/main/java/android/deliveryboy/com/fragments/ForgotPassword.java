/*
 * Activity for password reset. It colours the status bar and toolbar from Global values, then,
 * when online, themes the reset button and email field and binds the button to ForgotPass by
 * method name. ForgotPass checks the email, shows the progress dialog created in onCreate and
 * posts forgotDeliveryBoyPassword with the email, the user's coordinates and the language. The
 * parsed response goes to LoginWebservice, which closes the dialog and either reports the server
 * message and moves to HomeActivity or shows the error.
 */
package android.deliveryboy.com.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.deliveryboy.com.R;
import android.deliveryboy.com.activity.HomeActivity;
import android.deliveryboy.com.utils.ApiCallback;
import android.deliveryboy.com.utils.DProgressDialog;
import android.deliveryboy.com.utils.Global;
import android.deliveryboy.com.utils.InternetConnection;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {
    AQuery aQuery;
    Dialog dialog;
    Toolbar toolbar;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        // Status bar colouring needs Lollipop; the bar is set to Global.darker of the toolbar
        // colour with factor 0.7f.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Global.darker(Global.ToolbarBGColor,0.7f));
        }
        // Created once here and shown by ForgotPass, so ForgotPass relies on onCreate having run
        // first.
        dialog = DProgressDialog.progressDialog(ForgotPassword.this, Global.loaderMsg);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // If the language lookup throws, the toolbar keeps its layout title.
        try {
            TextView toolbar_tv = (TextView) toolbar.findViewById(R.id.toolbar_tv);
            toolbar_tv.setText(Global.pageLanguageSetting.optString("forgot_password_mcom"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView toolbar_tv_TV = (TextView) toolbar.findViewById(R.id.toolbar_tv);
        toolbar_tv_TV.setTextColor(Global.ToolbartextColor);
        toolbar.setBackgroundColor(Global.ToolbarBGColor);
        ImageView backNavigation = (ImageView) toolbar.findViewById(R.id.actionBarImage);
        backNavigation.setVisibility(View.VISIBLE);
        Glide.with(ForgotPassword.this).load(Global.ToolbarBackNavIcon).into(backNavigation);
        // The back icon just closes this activity.
        backNavigation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When the device is offline at start, only the no-internet alert is shown, and aQuery and
        // the reset button are left unset.
        if (!InternetConnection.isInternetOn(this)) {
            Global.showAlertDialogNoInternet(this);
        } else {
            aQuery = new AQuery(this);
            if (!InternetConnection.isInternetOn(this)) {
                Global.showAlertDialogNoInternet(this);
            } else {
                (aQuery.id(R.id.reset)).getButton().setBackgroundColor(Global.firstBtnBgColor);
                (aQuery.id(R.id.reset)).getButton().setTextColor(Global.firstBtnBgColorTextcolor);
                try {
                    (aQuery.id(R.id.reset)).getButton().setText(Global.pageLanguageSetting.optString("forum_submit"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    (aQuery.id(R.id.email_id)).getEditText().setHint(Global.pageLanguageSetting.optString("Dd_Email"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // AQuery's clicked(handler, method) finds the named method on the handler by
                // reflection, so renaming ForgotPass or making it non-public breaks the button.
                aQuery.id(R.id.reset).clicked(this, "ForgotPass");
            }
        }
    }

    /**
     * Rejects input that is empty or has no "@". For example, "user.example.com" shows the toast,
     * while "a@b" passes.
     */
    public void ForgotPass() {
        if (aQuery.id(R.id.email_id).getText().toString().length() < 1 || !aQuery.id(R.id.email_id).getText().toString().contains("@")) {
            Toast.makeText(ForgotPassword.this, Global.pageLanguageSetting.optString("Dd_INVALID_EMAIL_PASS_VALID"), Toast.LENGTH_SHORT).show();
        } else {
            dialog.show();
            ApiCallback callback = new ApiCallback<String>() {
                @Override
                public void success(String result) {
                    try {
                        // A response that is not valid JSON goes to LoginWebservice as null, which
                        // closes the progress dialog and shows the server error.
                        JSONObject response = new JSONObject(result);
                        LoginWebservice(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoginWebservice(null);
                    }
                }

                // Closes the dialog, then shows the no-internet alert for a ConnectException
                // message, and the server error with the raw text otherwise.
                @Override
                public void failure(String result) {
                    dialog.dismiss();
                    try {
                        if (result.contains("ConnectException")) {
                            Global.showAlertDialogNoInternet(ForgotPassword.this);
                        } else {
                            Global.customDialog(ForgotPassword.this, Global.serverError + "\n" + result);
                        }
                    } catch (Exception e2) {
                        Global.customDialog(ForgotPassword.this, result);
                    }
                }
            };
            Map<String, String> param = new HashMap<>();
            param.put("method", "forgotDeliveryBoyPassword");
            param.put("appId", Global.appId);
            param.put("pageId", Global.pageIdentifire);
            // The email is read from the field again at send time; it is the same text that was
            // just checked.
            param.put("email", aQuery.id(R.id.email_id).getText().toString());
            param.put("lat", Global.userLatitude);
            param.put("long", Global.userLongitude);
            param.put("lang", Global.lang);
            Global.makeHTTPRequest(Global.DURL, param, ForgotPassword.this, callback);
        }
    }

    /**
     * Handles the parsed reset response; a null argument means the response could not be parsed.
     */
    public void LoginWebservice(JSONObject json) {
        dialog.dismiss();
        if (json != null) {
            try {
                // On status "1", getJSONObject("data") throws unless data is a JSON object, and
                // the catch then skips both the message and the move to HomeActivity. So a
                // successful result needs status "1" and an object under data.
                if (json.optString("status").equals("1")) {
                    json.getJSONObject("data");
                    Global.customDialog(ForgotPassword.this, json.optString("msg"));
                    // Opens HomeActivity with fromNotification set to "0" and finishes this screen
                    // so that Back does not return to it.
                    Intent i = new Intent(ForgotPassword.this, HomeActivity.class);
                    i.putExtra("fromNotification", "0");
                    startActivity(i);
                    finish();
                } else {
                    Global.customDialog(ForgotPassword.this, json.optString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Global.customDialog(ForgotPassword.this, Global.serverError);
        }
    }
}
