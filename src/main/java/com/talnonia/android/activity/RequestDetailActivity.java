/*
 * Shows one recorded HTTP request, taken from a UrlHistory extra, as text. The title is the method
 * and response code, and the body lists the URL, time, request body, response code and response
 * body. Tapping the text copies all of it to the clipboard.
 */
package com.talnonia.android.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.talnonia.android.R;
import com.talnonia.android.base.BaseActivity;
import com.talnonia.android.bean.UrlHistory;
import com.talnonia.android.util.DateUtil;
import com.talnonia.android.widget.TitleBar;

public class RequestDetailActivity extends BaseActivity {

    private TextView textView;
    private TitleBar mTitleBar;
    private String logDetail;

    /**
     * The "data" key must match the one onInit reads back with getSerializableExtra.
     */
    public static void startActivity(Context context, UrlHistory urlHistory) {
        Intent intent = new Intent(context, RequestDetailActivity.class);
        intent.putExtra("data", urlHistory);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        super.initView();

        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setBackOnClickListener(v -> finish());
        textView = findViewById(R.id.textView);
        textView.setOnClickListener(view -> copyToClipBoard(logDetail));
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        UrlHistory data = (UrlHistory) getIntent().getSerializableExtra("data");
        // With no extra, only the title is set and logDetail stays unset, so the text view keeps
        // its layout content.
        if (data == null) {
            mTitleBar.setTitle("null");
            return;
        }
        // For a POST answered with 200 the title reads "POST-->200".
        String title = data.getMethod() + "-->" + data.getResponseCode();
        mTitleBar.setTitle(title);
        String url = data.getMethod() + "-->" + data.getUrl();
        // The timestamp is formatted down to milliseconds, as in "yyyy-MM-dd HH:mm:ss:SSS".
        String requestTime = "\nrequest time-->" + DateUtil.parseDate(data.getTime(), "yyyy-MM-dd HH:mm:ss:SSS");
        String requestBody = "\nrequest body-->" + data.getRequestBody();
        String responseCode = "\nresponse code-->" + data.getResponseCode();
        String responseBody = "\nresponse body-->" + data.getBody();
        // Each section after the URL already starts with a newline and another is added between
        // parts, so the sections are separated by blank lines.
        logDetail = url + "\n" + requestTime + "\n" + requestBody + "\n" + responseCode + "\n" + responseBody;
        textView.setText(logDetail);
    }

    private void copyToClipBoard(String content) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text with no label; a toast confirms the copy.
        ClipData clipData = ClipData.newPlainText(null, content);
        clipboard.setPrimaryClip(clipData);
        Toast.makeText(this, "copy successfully!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeStatusBarTextColor(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_request_detail;
    }
}
