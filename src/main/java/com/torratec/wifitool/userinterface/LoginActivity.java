/*
 * Signs the user in against the API and stores the returned session data, or skips the form when a
 * stored auth token is already present. The button handler checks that both trimmed fields are
 * non-empty, then loginApi posts them through Retrofit. On a code 200 reply it saves the token,
 * email and account id through SharedPreferenceManager before opening MainActivity. writeLogToFile
 * is a separate static helper that starts logcat writing into a file on external storage.
 */
package com.torratec.wifitool.userinterface;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torratec.wifitool.R;
import com.torratec.wifitool.modelRequests.RequestLogin;
import com.torratec.wifitool.models.Login;
import com.torratec.wifitool.services.ApiClient;
import com.torratec.wifitool.services.ApiInterface;
import com.torratec.wifitool.services.SharedPreferenceManager;
import com.torratec.wifitool.utils.Utility;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private Button btLogin;
    private EditText etUsername, etPassword;
    private TextView tvVersion;
    private Context ctx;

    /**
     * Deletes any earlier log file and creates an empty one in the external storage root. It then
     * starts a logcat process with -f so that the log is written into that file. Runtime.exec does
     * not wait for the process, and errors are only printed.
     */
    public static void writeLogToFile(Context context) {
        String path = Environment.getExternalStorageDirectory().getPath();
        String filename = "WIFI_TOOL_LOGS.txt";
        File outputFile = new File(path, filename);

        try {
            if (outputFile.exists())
                outputFile.delete();

            if (!outputFile.exists()) {
                try {
                    outputFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String command = "logcat -f " + outputFile.getAbsolutePath();

        try {
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        this.ctx = this;

        // Any non-empty stored token counts as logged in: MainActivity is opened and this screen
        // finished, so the form views below are never looked up.
        if (SharedPreferenceManager.getAuthToken(this) != null && !SharedPreferenceManager.getAuthToken(this).isEmpty()) {
            Intent intent = new Intent(ctx, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            etUsername = findViewById(R.id.et_username);
            etPassword = findViewById(R.id.et_password);
            tvVersion = findViewById(R.id.tv_version);
            tvVersion.setText(getText(R.string.lbl_version)+" 1.1");
            btLogin = findViewById(R.id.bt_login);


            btLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The username is checked first, so when both fields are empty only the
                    // username gets the error and the focus.
                    if (TextUtils.isEmpty(etUsername.getText().toString().trim())) {
                        etUsername.setError(ctx.getResources().getString(R.string.str_please_enter_username));
                        etUsername.requestFocus();
                    } else if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
                        etPassword.setError(ctx.getResources().getString(R.string.str_please_enter_password));
                        etPassword.requestFocus();
                    } else {
                        loginApi();
                    }
                }
            });
        }
    }

    private void loginApi() {
        // When Utility reports no connection, no request is made and no dialog is shown here.
        if (Utility.isConnectingToInternet(this, ctx)) {
            final ProgressDialog progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage("Loading");
            // Not cancelable, so the dialog stays until one of the callbacks below dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            RequestLogin requestLogin = new RequestLogin();
            requestLogin.setUsername(etUsername.getText().toString().trim());
            requestLogin.setPassword(etPassword.getText().toString().trim());

            // The trimmed username and password go in the request body; the two strings before it
            // are passed as the other arguments of getLogin.
            Call<Login> loginCall = ApiClient.getClient().create(ApiInterface.class).getLogin("test_key", "application/json", requestLogin);
            loginCall.enqueue(new Callback<Login>() {
                @Override
                public void onResponse(Call<Login> call, Response<Login> response) {
                    // Retrofit delivers these callbacks on the main thread on Android, so the
                    // dialog and views can be touched here.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    // Login succeeds only when both the HTTP status and the code inside the body
                    // are 200. A missing body, or either code being different, ends in the same
                    // toast.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            if (response.body().getCode() == 200) {
                                SharedPreferenceManager.setAuthToken(ctx, response.body().getAuthToken());
                                SharedPreferenceManager.setEmail(ctx, response.body().getEmail());
                                SharedPreferenceManager.setConsumerAccountId(ctx, response.body().getConsumerAccountId());
                                SharedPreferenceManager.setIsLoggedIn(ctx, true);
                                Intent i = new Intent(ctx, MainActivity.class);
                                // CLEAR_TOP with NEW_TASK, plus finish(), takes the login screen
                                // off the stack, so back from MainActivity does not return to it.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                finish();
                            } else {
                                Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<Login> call, Throwable t) {
                    // Network and parsing failures land here; the dialog is dismissed and the
                    // error logged before the toast.
                    progressDialog.dismiss();
                    Log.e("error", t.toString());
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.str_something_went_wrong), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
