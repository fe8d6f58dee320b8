/*
 * Handles a failed login by showing an alert with the error's message on the activity and logging
 * it. It then calls setMomoClientId(null) in the page through runJavascript, so the page gets an
 * answer even though no client id came back.
 */
package app.webbridge;

import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import momocallback.LoginCallback;
import momocallback.LoginResult;

import com.jalridex.kbro.MainActivity;

public final class MomoLoginCallback implements LoginCallback {
    public final MainActivity activity;

    public MomoLoginCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onLoginFailed(LoginResult.LoginError loginError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("提醒");
        StringBuilder messageBuilder = new StringBuilder("發生錯誤：");
        messageBuilder.append(loginError.message);
        String sb = messageBuilder.toString();
        builder.setMessage(sb);
        builder.setPositiveButton("確認", null);
        builder.create().show();
        Log.i("MOMO", "Login Failed: Msg:" + loginError.message);
        // The null id closes the flow that WebAppInterface.getMomoClientId started, which itself
        // only reports whether login could be started.
        this.activity.runJavascript("javascript:setMomoClientId(null)");
    }
}
