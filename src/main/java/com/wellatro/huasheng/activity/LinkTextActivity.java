/*
 * Single-field editor that returns text to its caller through the result intent and passes the
 * label's position back unchanged.
 */
package com.wellatro.huasheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.activity.base.BaseActivity;
import com.wellatro.huasheng.utils.Constant;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 文字标签编辑: edits the text of a label. Started for result (Constant.TEXT_LINK_REQUEST) with
 * linkTextContent and linkTextPosition to edit a label, or with neither to add one. Done returns
 * RESULT_OK with the text as linkTextContent and linkTextPosition as it came (null for a new label);
 * cancel or back returns RESULT_CANCELED.
 */
@ContentView(R.layout.activity_link_text)
public class LinkTextActivity extends BaseActivity {

    @ViewInject(R.id.link_text_et)
    private EditText contentEt;
    /**
     * Kept only to echo back, so the caller can tell which label the text belongs to; null for a
     * new label.
     */
    private String position;

    @Override
    protected void init(Bundle savedInstanceState) {
        position = getIntent().getStringExtra(Constant.LINK_TEXT_POSITION);
        String content = getIntent().getStringExtra(Constant.LINK_TEXT_CONTENT);
        if (content != null) {
            contentEt.setText(content);
            // Puts the cursor after the existing text so that typing appends to it.
            contentEt.setSelection(content.length());
        }
    }

    @Event({R.id.link_text_cancel_btn, R.id.link_text_sure_btn})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.link_text_cancel_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.link_text_sure_btn:
                Intent data = new Intent();
                // The text is returned as typed, not trimmed, and may be empty.
                data.putExtra(Constant.LINK_TEXT_CONTENT, contentEt.getText().toString());
                data.putExtra(Constant.LINK_TEXT_POSITION, position);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
