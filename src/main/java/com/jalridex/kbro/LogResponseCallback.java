/*
 * OkHttp callback that prints the body of a successful response to standard output. It prints a
 * stack trace for a non-2xx status or a network failure, and reports nothing back to the caller.
 */
package com.jalridex.kbro;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class LogResponseCallback implements Callback {
    @Override
    public final void onResponse(Call call, Response response) {
        try (ResponseBody responseBody = response.body()) {
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            // success
            String responseStr = response.body().string();
            System.out.println(responseStr);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        e.printStackTrace();
    }
}
