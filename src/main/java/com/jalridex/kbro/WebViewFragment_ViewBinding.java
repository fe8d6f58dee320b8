/*
 * ButterKnife binder for WebViewFragment. The constructor finds the fragment's views by id, stores
 * them in its fields and attaches click listeners for Back, Next and Close. unbind reverses this
 * once. findRequiredView throws when an id is missing, naming the field or method in its message.
 */
package com.jalridex.kbro;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cg.portal.R;

public class WebViewFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses it to detect a second call.
     */
    private WebViewFragment target;

    public WebViewFragment_ViewBinding(WebViewFragment fragment, View view) {
        target = fragment;
        fragment.mBack = Utils.findRequiredView(view, R.id.Back, "field 'mBack' and method 'Back'");
        fragment.mBack.setOnClickListener(new BackClickListener(fragment));

        fragment.mNext = Utils.findRequiredView(view, R.id.Next, "field 'mNext' and method 'Next'");
        fragment.mNext.setOnClickListener(new NextClickListener(fragment));

        fragment.mTitle = Utils.findRequiredViewAsType(view, R.id.Title, "field 'mTitle'", TextView.class);
        fragment.mWebView = Utils.findRequiredViewAsType(view, R.id.WebView, "field 'mWebView'", WebView.class);

        // The Close view is not kept in a field, so unbind leaves its listener attached.
        Utils.findRequiredView(view, R.id.Close, "method 'Close'").setOnClickListener(new CloseClickListener(fragment));
    }

    @Override
    public void unbind() {
        WebViewFragment fragment = target;
        // A second unbind throws IllegalStateException instead of clearing again.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        // Listeners are removed before the fields are nulled, since the views are reached through
        // those fields.
        fragment.mBack.setOnClickListener(null);
        fragment.mNext.setOnClickListener(null);
        fragment.mBack = null;
        fragment.mNext = null;
        fragment.mTitle = null;
        fragment.mWebView = null;
    }
}
