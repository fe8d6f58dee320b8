/*
 * Passes a debounced click on to the fragment's Back, so the page steps one entry back in its
 * history when it can.
 */
package com.jalridex.kbro;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public final class BackClickListener extends DebouncingOnClickListener {
    public final WebViewFragment fragment;

    public BackClickListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.Back();
    }
}
