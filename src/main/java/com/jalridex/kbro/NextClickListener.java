/*
 * Passes a debounced click on to the fragment's Next, so the page steps one entry forward in its
 * history when it can.
 */
package com.jalridex.kbro;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class NextClickListener extends DebouncingOnClickListener {
    public final WebViewFragment fragment;

    public NextClickListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.Next();
    }
}
