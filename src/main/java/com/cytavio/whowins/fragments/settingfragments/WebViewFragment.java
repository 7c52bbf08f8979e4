/*
 * Shows a web page inside the settings screens, chosen by a PageType passed through the fragment
 * arguments. newInstance stores the enum as a serializable argument, onCreate reads it back, and
 * onCreateView loads the matching page into a WebView with JavaScript enabled. The FAQ and terms
 * pages use fixed addresses, while GIFTS reads giftUrl from the hosting activity, so that type
 * needs a HomeDetails host. MyWebViewClient keeps link navigation inside the WebView and toggles a
 * loading panel around each page load.
 */
package com.cytavio.whowins.fragments.settingfragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.cytavio.whowins.R;
import com.cytavio.whowins.activities.HomeDetails;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WebViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebViewFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "pageType";
    private WebView webView;
    private PageType pageType;
    private RelativeLayout rlLoadingPanel;

    public WebViewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param pageType the page to show.
     * @return A new instance of fragment WebViewFragment.
     */
    public static WebViewFragment newInstance(PageType pageType) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        // Passing the type as an argument lets it survive recreation of the fragment, which goes
        // through the empty constructor.
        args.putSerializable(ARG_PARAM1, pageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, pageType stays null, none of the branches in onCreateView match, and
        // nothing is loaded.
        if (getArguments() != null) {
            pageType = (PageType) getArguments().get(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) rootView.findViewById(R.id.wvHtml);
        webView.setWebViewClient(new MyWebViewClient());
        rlLoadingPanel = (RelativeLayout) rootView.findViewById(R.id.rlLoadingPanel);
        // The panel starts hidden; onPageStarted shows it and onPageFinished hides it again.
        rlLoadingPanel.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        if (pageType == PageType.FAQ) {
            webView.loadUrl("http://sportspredict.example/faq.html");
        } else if (pageType == PageType.TERMS_CONDITIONS) {
            webView.loadUrl("http://sportspredict.example/termsandconditions.html");
        } else if (pageType == PageType.GIFTS) {
            // The cast throws ClassCastException if the fragment is hosted by any activity other
            // than HomeDetails.
            webView.loadUrl(((HomeDetails) getActivity()).giftUrl);
        }

        return rootView;
    }

    private class MyWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keep navigation inside this WebView
            view.loadUrl(url);
            // Returning true tells the WebView the URL was handled here, after it has been loaded
            // into this same view.
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            rlLoadingPanel.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            rlLoadingPanel.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }

    public enum PageType {
        FAQ, TERMS_CONDITIONS, GIFTS;
    }

}
