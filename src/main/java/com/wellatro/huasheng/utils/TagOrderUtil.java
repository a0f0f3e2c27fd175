/*
 * Builds one tag chip (a text label with a hidden checkbox overlaid at its centre, wrapped in a
 * RelativeLayout) and places it in a RelativeLayout container so that chips flow left to right and
 * wrap onto new rows. Callers must add tags with positions 0, 1, 2… in order, because each chip is
 * anchored by id to the wrapper of position minus one and is looked up as the container child at
 * index position. Every chip after the first registers a layout-change listener on the container.
 * These listeners share a running row width stored as a string under "tagLineWidth" in
 * BaseApplication.aCache.
 */
package com.wellatro.huasheng.Utils;

import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.Util;

import java.util.ArrayList;

public class TagOrderUtil
{

    /**
     * Only the most recently created listener is kept here; every listener is also registered on
     * the container, so one listener exists per added tag.
     */
    private static View.OnLayoutChangeListener layoutChangeListener;
    private static int line = 1;

    public static RelativeLayout addTag(
            String str,
            int tag,
            final int position,
            final RelativeLayout addLyt,
            ArrayList<String> alreadyId,
            View.OnClickListener listerner)
    {
        TextView textView = new TextView(BaseApplication.getApplication());
        CheckBox checkBox = new CheckBox(BaseApplication.getApplication());
        RelativeLayout relativeLayout = new RelativeLayout(BaseApplication.getApplication());
        int padding = Util.dip2px(BaseApplication.getApplication(), 10);
        textView.setTypeface(Typeface.DEFAULT);
        // The tag id is compared as a string, so alreadyId must hold ids in their decimal text
        // form; a null list means no chip is shown as selected.
        if (alreadyId != null && alreadyId.contains(tag + "")) // 判断是否加载已经选择标签的框
        {
            textView.setBackgroundResource(R.drawable.tag_bg_press);
            textView.setTextColor(BaseApplication
                    .getApplication().getResources().getColor(android.R.color.holo_red_light));
        } else
        {
            textView.setBackground(BaseApplication.getApplication().getResources().getDrawable(R.drawable.tag_tv_bg));
            textView.setTextColor(BaseApplication
                    .getApplication().getResources().getColor(android.R.color.black));
        }
        // Ids are derived from position: label position+10, wrapper position+20, checkbox
        // position+30. Neighbour chips find each other through the wrapper id.
        textView.setId(position + 10);
        textView.setText(str);
        textView.setTag(tag);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseApplication
                .getApplication().getResources().getDimension(R.dimen.tag_text_size));
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        checkBox.setId(position + 10 + 10 + 10);
        checkBox.setTag(tag);
        checkBox.setVisibility(View.GONE);
        checkBox.setButtonDrawable(android.R.color.transparent);
        checkBox.setBackgroundResource(R.drawable.menu_checkbox_selector);
        checkBox.setAlpha(0.7f);
        relativeLayout.setId(position + 10 + 10);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Util.dip2px(BaseApplication.getApplication(), 40)
                );
        RelativeLayout.LayoutParams paramsR =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Util.dip2px(BaseApplication.getApplication(), 40)
                );
        RelativeLayout.LayoutParams paramsC =
                new RelativeLayout.LayoutParams(
                        Util.dip2px(BaseApplication.getApplication(), 30),
                        Util.dip2px(BaseApplication.getApplication(), 30)
                );
        // The checkbox is 30dp square, centred over the 40dp-high label, and stays GONE until the
        // caller makes it visible.
        paramsC.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(paramsR);
        // The first chip has no neighbour to anchor to, so it sits at the container's top-left
        // corner and needs no wrap listener.
        if (position == 0)
        {
            textView.setLayoutParams(params);
            checkBox.setLayoutParams(paramsC);
            relativeLayout.addView(textView);
            relativeLayout.addView(checkBox);
            addLyt.addView(relativeLayout);
        } else
        {
            // The initial placement is on the same row as the previous wrapper (position+19), 10dp
            // to its right. The listener below may later move the chip down a row.
            paramsR.addRule(RelativeLayout.RIGHT_OF, (position + 10 + 10 - 1));
            paramsR.addRule(RelativeLayout.ALIGN_TOP, (position + 10 + 10 - 1));
            paramsR.setMargins(Util.dip2px(BaseApplication.getApplication(), 10), 0, 0, 0); // 设置按钮之间的间隔
            textView.setLayoutParams(params);
            checkBox.setLayoutParams(paramsC);
            relativeLayout.setLayoutParams(paramsR);
            relativeLayout.addView(textView);
            relativeLayout.addView(checkBox);
            layoutChangeListener = new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(final View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    // Position 1 is the first chip after the start, so it resets the shared row
                    // width before accumulating. Adding chips out of order would keep stale
                    // widths.
                    if (position == 1)
                    {
                        BaseApplication.aCache.remove("tagLineWidth"); // 清除缓存的行宽，重新计算
                    }
                    // The listener is attached to addLyt, so view is the container;
                    // getChildAt(position) relies on children having been added in position order.
                    RelativeLayout localRelative = (RelativeLayout) view;
                    final RelativeLayout tempView = (RelativeLayout) localRelative
                            .getChildAt(position);
                    String infrontLine = BaseApplication.aCache.getAsString("tagLineWidth");
                    // The id check confirms that the child at this index is this listener's own
                    // wrapper. Listeners whose chip is not yet added do nothing.
                    if (tempView != null && (tempView.getId() == position + 10 + 10))
                    {
                        // This runs on the first layout and whenever the container's height
                        // changes, such as after a chip wraps and the container grows.
                        if (oldBottom != bottom || bottom == 0) // 判断上下距离是否变化，变化则为布局改变
                        {
                            // With no stored width, the row holds chip 0 plus this chip. Example
                            // in px with a 20px gap: 100 + 20 + 120 = 240.
                            if (infrontLine == null || infrontLine.equals(""))
                            {
                                BaseApplication.aCache.put("tagLineWidth",
                                        (tempView.getWidth() + Util.dip2px(BaseApplication
                                                .getApplication(), 10) + localRelative
                                                .getChildAt(0).getWidth()) + "");
                            } else
                            {
                                // Otherwise this chip and its gap are added to the stored width.
                                // Continuing the example, an 80px chip gives 240 + 80 + 20 = 340.
                                BaseApplication.aCache.put("tagLineWidth",
                                        (Integer.parseInt(infrontLine) + tempView.getWidth() + Util
                                                .dip2px(BaseApplication.getApplication(), 10)) + "");
                            }
                            String lingWidth = BaseApplication.aCache.getAsString("tagLineWidth");
                            Log.e("136", "lingWidth:" + lingWidth + " posituon:" + position + "  text:" + textView.getText());
                            // The chip wraps when the accumulated width reaches the container's
                            // width. In the example, with a 300px container, 340 ≥ 300, so the
                            // chip moves down.
                            if (lingWidth != null && !lingWidth.equals("") && (Integer.parseInt(lingWidth) >= view.getWidth())) // 判断是否换行
                            {
                                Log.e("136", "lingWidth:" + lingWidth + " posituon:" + position + "  text:" + textView.getText());
                                RelativeLayout.LayoutParams paramsR =
                                        new RelativeLayout.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                Util.dip2px(BaseApplication
                                                        .getApplication(), 40)
                                        );
                                // The chip is placed only BELOW the previous wrapper, with no
                                // horizontal rule, so it starts at the container's left edge with
                                // a 10dp top gap.
                                paramsR.addRule(RelativeLayout.BELOW, (position + 10 + 10 - 1));
                                paramsR.setMargins(0, Util.dip2px(BaseApplication
                                        .getApplication(), 10), 0, 0);
                                tempView.setLayoutParams(paramsR);
                                tempView.invalidate();
                                tempView.requestLayout();
                                // The new row starts with just this chip's width (80 in the
                                // example). Later chips anchor RIGHT_OF this one, so they continue
                                // on the new row.
                                BaseApplication.aCache.put("tagLineWidth", tempView.getWidth() + "");
                            } else
                            {
                                // When the chip still fits, the same-row rules are set again in
                                // case an earlier layout pass had moved it.
                                RelativeLayout.LayoutParams paramsR =
                                        new RelativeLayout.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                Util.dip2px(BaseApplication.getApplication(), 40)
                                        );
                                paramsR.addRule(RelativeLayout.RIGHT_OF, (position + 10 + 10 - 1));
                                paramsR.addRule(RelativeLayout.ALIGN_TOP, (position + 10 + 10 - 1));
                                paramsR.setMargins(Util.dip2px(BaseApplication
                                        .getApplication(), 10), 0, 0, 0);
                                tempView.setLayoutParams(paramsR);
                                tempView.invalidate();
                                tempView.requestLayout();
                            }
                            // A relayout of the container is requested so that chips anchored to a
                            // moved wrapper follow it.
                            addLyt.invalidate();
                            addLyt.requestLayout();
                            view.invalidate();
                            view.requestLayout();
                        }
                    }
                }
            };
            addLyt.addOnLayoutChangeListener(layoutChangeListener); // 监听布局变化
            addLyt.addView(relativeLayout);
        }
        // The label and the checkbox share the caller's listener. Both carry the tag value through
        // setTag, so the listener can read it from either view.
        textView.setOnClickListener(listerner);
        checkBox.setOnClickListener(listerner);
        return relativeLayout;
    }
}
