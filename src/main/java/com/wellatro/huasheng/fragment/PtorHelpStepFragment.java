/*
 * Shows a help step whose third paragraph is built at runtime: two string resources are joined
 * around a fixed word wrapped in a red font tag, and the result is rendered into the injected
 * TextView.
 */
package com.wellatro.huasheng.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.wellatro.huasheng.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_ptorstep_help)
public class PtorHelpStepFragment extends BaseFragment {
    @ViewInject(R.id.p3_tv)
    private TextView textView;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        String htmlStrPart1 = getResources().getString(R.string.pay_help_step_content_p3_s1);
        String htmlStrPart3 = getResources().getString(R.string.pay_help_step_content_p3_s2);
        // Only the fixed word is coloured red. Any markup inside either resource string is also
        // interpreted by Html.fromHtml.
        String p3 = htmlStrPart1 +
                "<font color=red>" +
                "sketchtalk" +
                "</font>" +
                htmlStrPart3;
        textView.setText(Html.fromHtml(p3));
    }

}
