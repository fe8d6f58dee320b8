/*
 * Passes a debounced click on to the fragment's Close, which takes the in-app page off the
 * parent's back stack.
 */
package com.jalridex.kbro;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class CloseClickListener extends DebouncingOnClickListener {
    public final WebViewFragment fragment;

    public CloseClickListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.Close();
    }
}
