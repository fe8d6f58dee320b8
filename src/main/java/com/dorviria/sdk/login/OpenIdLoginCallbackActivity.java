/*
 * Forwards the redirect URI it was launched with to OpenIdActivity, whose onNewIntent interprets
 * it. It uses NEW_TASK and CLEAR_TOP so that activities stacked above OpenIdActivity are cleared,
 * then finishes itself.
 */
package com.dorviria.sdk.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

public final class OpenIdLoginCallbackActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = new Intent(this, OpenIdActivity.class);
        Intent sourceIntent = getIntent();
        Intrinsics.checkNotNull(sourceIntent, "intent");
        intent.setData(sourceIntent.getData());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
