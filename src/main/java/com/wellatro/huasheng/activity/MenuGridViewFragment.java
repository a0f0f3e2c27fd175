/*
 * Shows the user's works in a sticky-header grid fed by MenuGridAdapter, optionally narrowed by a
 * tag list and given a bitmap file path from the fragment arguments. init reads those arguments,
 * builds the adapter and slides the bottom button in or out, and setLisitener must run after it
 * because its listeners use deleteBtn, gridView and adapter. A delete icon in the host activity
 * toggles the adapter's delete mode, and the adapter reports the number of picked items and when
 * deletion finishes through callbacks that relabel the bottom button. The bottom button is shown
 * and hidden only by animating its translationY between 0 and the screen height.
 */
package com.wellatro.huasheng.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.Utils.Util;
import com.wellatro.huasheng.adapter.MenuGridAdapter;

import java.util.List;

public class MenuGridViewFragment extends BaseFragment {
    private StickyGridHeadersGridView gridView;
    /**
     * Static, so it is shared by every instance of this fragment; onResume and the delayed
     * runnable use whichever adapter the latest init created.
     */
    private static MenuGridAdapter adapter;
    private ImageView deleteBtn;
    private Button showAllBtn;
    /**
     * Read from the "fillter" argument; null or empty means no filter. The show-all click clears
     * this same list in place.
     */
    private List<String> fillterTagList;
    /**
     * Count of works picked in delete mode, as reported by the adapter; zero disables the bottom
     * button.
     */
    private int choiceNum;

    private ImageView animationIv;
    private View animationView;
    /**
     * Decoded from the file path in the "workBitmap" argument and handed to the adapter; stays
     * null when the argument is missing or decoding fails.
     */
    private Bitmap whitBitmap;

    private int whiteHeight;

    @Override
    public void onResume() {
        // The adapter is still null until some instance has run init, so the refresh is skipped
        // then.
        if (adapter != null)
            adapter.setData();
        super.onResume();
    }

    @Override
    protected View setLayout(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host attaches the returned view itself.
        View view = inflater.inflate(R.layout.menu_grid_view, container, false);
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void init(View view, Bundle savedInstanceState) {
        /*
         * 取前面传递过来的tag list
		 */
        Bundle bundle = getArguments();
        animationIv = (ImageView) view.findViewById(R.id.menu_animation_iv);
        animationView = view.findViewById(R.id.menu_animation_view);

        // Without arguments there is no filter and no bitmap, so the grid is unfiltered and the
        // button is slid away.
        if (bundle != null) {
            fillterTagList = (List<String>) getArguments().getSerializable(
                    "fillter");
            // Decoding is attempted only when a path string was passed.
            if (getArguments().getString("workBitmap") != null) {
                whitBitmap = BitmapFactory.decodeFile(getArguments().getString("workBitmap"));
                if (whitBitmap != null) {
                }
            }
        }

        gridView = (StickyGridHeadersGridView) view.findViewById(R.id.grid_view);
        // Looked up in the host activity rather than in this fragment's view, so the activity's
        // layout must contain it or the next line throws NullPointerException.
        deleteBtn = (ImageView) mActivity.findViewById(R.id.menu_delete_iv);
        deleteBtn.setImageResource(R.drawable.menu_ic_delete);
        showAllBtn = (Button) view.findViewById(R.id.showall_btn);
        // 将按钮移到屏幕底部之外
        showAllBtn.setTranslationY(Util.getScreenHeight(mActivity) - showAllBtn.getY());
        adapter = new MenuGridAdapter(mActivity,whitBitmap);
        gridView.setAdapter(adapter);

        // With an active filter the button reads show-all and slides in; otherwise it slides below
        // the screen.
        if (fillterTagList != null && fillterTagList.size() > 0) {
            adapter.setFillter(fillterTagList);
            showAllBtn.setText(getString(R.string.show_all));
            showFinishBtnAnimation();
        } else {
            hideFinishBtnAnimation();
        }


        Handler handlerPadding = new Handler();
        handlerPadding.postDelayed(new Runnable() {
            public void run() {
                adapter.setFristViewVisiable();
                // Runs 500 ms later so the grid has laid out its children. The top padding is the
                // negative of the first child's Y, which pulls the first row up to the top edge.
                // It is skipped when the grid has no children.
                if (gridView.getChildCount() != 0)
                    gridView.setPadding(0, (int) -gridView.getChildAt(0).getY(), 0, 0);
            }
        }, 500);
    }

    @Override
    protected void setLisitener(View v, Bundle savedInstanceState) {

        // First click enters delete mode; the next click leaves it, slides the button back in and
        // rebuilds its label and enabled state from choiceNum.
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (adapter.getDeleteMode() == 0) {
                    adapter.setDeleteMode(1, true);
                } else {
                    adapter.setDeleteMode(0, false);
                    showFinishBtnAnimation();
                    setDeleteBtn();
                }
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only while the first item is in view: a first child at Y = 40 gives a top
                // padding of -40, pulling the row flush with the top; once its Y is 0 or less the
                // padding returns to 0.
                if (firstVisibleItem == 0 && gridView.getChildCount() != 0) {
                    if (gridView.getChildAt(0).getY() > 0) {
                        gridView.setPadding(0, (int) -gridView.getChildAt(0).getY(), 0, 0);
                    } else {
                        gridView.setPadding(0, 0, 0, 0);
                    }
                }
            }
        });

        adapter.setOnClickWorkLisitener(new MenuGridAdapter.ClickWorkLisitener() {

            @Override
            public void onClick(int workId) {

                // The work id goes as a string extra, and the host activity is finished so Back
                // does not return to this menu.
                Intent upIntent = new Intent(mActivity, DrawActivity.class);
                upIntent.putExtra("workid", workId + "");
                startActivity(upIntent);
                mActivity.finish();

            }
        });

        adapter.setDeleteChoiceListener(new MenuGridAdapter.DeleteChoiceNumLisitener() {

            @Override
            public void choiceNum(int num) {
                // Stored so later toggles of the delete icon can rebuild the label with the same
                // count.
                choiceNum = num;
                setDeleteBtn();
            }

            @Override
            public void deleteFinish() {
                // After deletion the button slides out and the count resets; with a filter still
                // active it is relabelled show-all, enabled and slid back in.
                hideFinishBtnAnimation();
                choiceNum = 0;

                if (fillterTagList != null && fillterTagList.size() > 0) {
                    showAllBtn.setText(getString(R.string.show_all));
                    showAllBtn.setEnabled(true);

                    showFinishBtnAnimation();
                }
            }
        });

        showAllBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Outside delete mode a click enters delete mode without the flag the delete icon
                // passes; inside it, an active filter is emptied, the adapter is given the empty
                // list, and the button slides away.
                if (adapter.getDeleteMode() == 0) {

                    if (adapter.getDeleteMode() == 0) {
                        adapter.setDeleteMode(1,
                                false);
                    } else {
                        adapter.setDeleteMode(0,
                                false);
                    }
                } else {
                    if (fillterTagList != null && !fillterTagList.isEmpty()) {
                        fillterTagList.clear();
                        adapter.setFillter(fillterTagList);
                        hideFinishBtnAnimation();
                    }

                }

            }
        });

    }

    /**
     * Height is replaced only when whiteHeight exceeds twice the current height; width copies the
     * first grid child, so the grid must have at least one child.
     */
    private void resetAnimationIv() {
        ViewGroup.LayoutParams layoutParams = animationView.getLayoutParams();
        if (whiteHeight > layoutParams.height * 2) {
            layoutParams.height = whiteHeight;
        }
        layoutParams.width = gridView.getChildAt(0).getWidth();
        animationView.setLayoutParams(layoutParams);
    }

    private void setDeleteBtn() {
        // Nothing picked means there is nothing to act on, so the button is disabled.
        if (choiceNum == 0) {
            showAllBtn.setEnabled(false);
        } else {
            showAllBtn.setEnabled(true);
        }
        // The count is substituted as a string, e.g. choiceNum 3 fills "3" into the
        // choice_work_num text.
        showAllBtn.setText(String.format(getString(R.string.choice_work_num),
                choiceNum + ""));
    }

    /**
     * Made visible first so the slide is seen; it animates from whatever translationY the button
     * has to 0 over 200 ms.
     */
    private void showFinishBtnAnimation() {
        showAllBtn.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(
                Glider.glide(Skill.QuadEaseInOut, 200,
                        ObjectAnimator.ofFloat(showAllBtn, "translationY", 0)));
        set.start();
    }

    /**
     * Moves the button a full screen height down over 200 ms; its visibility is left as it was.
     */
    private void hideFinishBtnAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(Glider.glide(Skill.QuadEaseOut, 200,
                ObjectAnimator.ofFloat(showAllBtn, "translationY", Util.getScreenHeight(mActivity))));
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        set.start();
    }

    /**
     * Latest scale values written by the scale animators' update listeners and read by the
     * translation listeners; 0 means no update yet and is treated as 1.
     */
    float scaleFloatX;
    float scaleFloatY;
    private void showAnimation() {
        //默认第三张图是动画比例之元素
        View workView = gridView.getChildAt(2);
        int workWidth = workView.getWidth();
        int workHeight = workView.getHeight();
        // Ratio of target size to overlay size, e.g. a 200 px wide work over a 400 px overlay
        // gives 0.5.
        final float scalX = (workWidth + 0.0f) / (animationView.getWidth() + 0.0f);
        final float scalY = (workHeight + 0.0f) / (animationView.getHeight() + 0.0f);
        // Offset between the overlay's and the work's positions; translating by -dX lines up their
        // left edges before scaling is accounted for.
        final float dX = animationView.getX() - workView.getX();
        final float dY = animationView.getY() - workView.getY();

        int duration = 500;
        AnimatorSet set = new AnimatorSet();
        ValueAnimator valueAnimator = Glider.glide(Skill.QuadEaseIn, duration, ObjectAnimator.ofFloat(animationView, "translationX", -dX));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animWidth = animationView.getWidth();
                float animWidth1 = animationView.getWidth();
                // Scaling about the view centre leaves the left edge shifted by (w - s*w)/2, so
                // each frame retargets the end value: w = 400, s = 0.5 gives tX = 200 and a target
                // of -(dX + 100).
                float tX = animWidth - (scaleFloatX == 0 ? 1 : scaleFloatX) * animWidth1;
                valueAnimator.setFloatValues(-(dX + tX / 2));
            }
        });

        ValueAnimator translationYValueAnimator = Glider.glide(Skill.QuadEaseIn, duration, ObjectAnimator.ofFloat(animationView, "translationY", -dY));
        translationYValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animHeight = animationView.getHeight();
                float animHeight1 = animationView.getHeight();
                // Same correction vertically, using the latest Y scale.
                float tY = animHeight - (scaleFloatY == 0 ? 1 : scaleFloatY) * animHeight1;
                valueAnimator.setFloatValues(-(dY + tY / 2));
            }
        });

        ValueAnimator ScaleXValueAnimator = Glider.glide(Skill.QuadEaseIn, duration, ObjectAnimator.ofFloat(animationView, "scaleX", scalX));
        ScaleXValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float sc = (Float) valueAnimator.getAnimatedValue();
                scaleFloatX = sc;
            }
        });

        ValueAnimator ScaleValueAnimator = Glider.glide(Skill.QuadEaseIn, duration, ObjectAnimator.ofFloat(animationView, "scaleY", scalY));
        ScaleValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float sc = (Float) valueAnimator.getAnimatedValue();
                scaleFloatY = sc;
            }
        });

        // The three animators listed run together over the same 500 ms set duration.
        set.playTogether(valueAnimator, translationYValueAnimator, ScaleValueAnimator);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end the overlay is removed, the adapter reveals the grid's first view,
                // and the bitmap is recycled and dropped; whitBitmap must still be non-null here
                // or recycle throws.
                animationView.setVisibility(View.GONE);
                adapter.setFristViewVisiable();
                whitBitmap.recycle();
                whitBitmap = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.setDuration(duration);
        set.start();
    }

}
