/*
 * onCreateView inflates and binds the view, then fills the title and starts the load. The Back,
 * Next and Close click listeners each hold this fragment and call the method of the same name.
 * onDestroyView releases the binding made at creation.
 */
package com.jalridex.kbro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cg.portal.R;

/**
 * An in-app web page over the portal: shows its "title" argument and loads its "url" argument.
 * Back and Next move through the page's history; Close takes the page off the back stack.
 */
public class WebViewFragment extends Fragment {
    public static int initFlag;

    public View mBack;
    public View mNext;
    public TextView mTitle;
    public WebView mWebView;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        // Fills the public view fields from the inflated layout; they stay usable until unbind
        // runs in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        // Throws when the fragment was added without arguments; a missing "title" or "url" key
        // reads as null.
        Bundle arguments = requireArguments();
        mTitle.setText(arguments.getString("title"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(arguments.getString("url"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void Back() {
        // With no earlier entry in the history, the click does nothing.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public void Next() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    public void Close() {
        // Pops the newest back-stack entry of the manager that holds this page, which closes the
        // page when it was the last one pushed.
        getParentFragmentManager().popBackStack();
    }
}
