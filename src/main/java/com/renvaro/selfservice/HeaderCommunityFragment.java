/*
 * Shows a web page in the header whose address comes from the fragment's arguments under
 * COMMUNITY_URL, or hides the web view when no address is given.
 */
package com.renvaro.selfservice;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.renvaro.common.StringUtility;

public class HeaderCommunityFragment extends Fragment {
    public static final String COMMUNITY_URL = "COMMUNITY_URL";

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_header_community, container, false);

        WebView webView = view.findViewById(R.id.header_community_webview);

        // The fragment must be created with an arguments bundle. If the key is missing, getString
        // returns null and the else branch hides the view.
        String htmlTemplate = getArguments().getString(COMMUNITY_URL);
        if (!StringUtility.isNullOrEmpty(htmlTemplate))
        {
            // JavaScript is turned on only when a page is actually loaded.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(htmlTemplate);
            webView.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            webView.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
