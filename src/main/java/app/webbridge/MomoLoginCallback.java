package app.webbridge;

import android.util.Log;

import androidx.activity.f_2;
import androidx.appcompat.app.AlertController;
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
        builder.a.d = "提醒";
        StringBuilder messageBuilder = f_2.d("發生錯誤：");
        messageBuilder.append(loginError.message);
        String sb = messageBuilder.toString();
        AlertController.AlertParams params = builder.a;
        params.f = sb;
        params.g = "確認";
        params.h = null;
        builder.a().show();
        Log.i("MOMO", "Login Failed: Msg:" + loginError.message);
        this.activity.runJavascript("javascript:setMomoClientId(null)");
    }
}
