/*
 * Shows the user's saved works in a sticky-header grid, optionally narrowed by a tag list passed
 * in the arguments. If the arguments carry an image file path, it also shrinks that full-size
 * image onto the matching grid cell. init reads the arguments, builds the adapter and slides the
 * bottom button in or out. It then polls from 500 ms on until the grid has a first child, and
 * chooses between scroll-then-shrink, a plain shrink, or a one-time help panel. setLisitener wires
 * delete-mode toggling, filter clearing and opening a work in DrawActivity. State crosses screens
 * through static Constant fields (last position, add-work flag, filter tags) and the static
 * adapter.
 */
package com.wellatro.huasheng.fragment;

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
import com.lidroid.xutils.exception.DbException;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.activity.BaseFragment;
import com.wellatro.huasheng.activity.DrawActivity;
import com.wellatro.huasheng.adapter.MenuGridAdapter;
import com.wellatro.huasheng.callback.ShareBtnClickCallBack;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dbwork.WorkTable;

import java.util.List;

public class MenuGridViewFragment extends BaseFragment {
    private View animationView;
    private StickyGridHeadersGridView gridView;
    /**
     * Static, so every instance of this fragment shares it; the showAllBtn click handler reads it
     * through the class name.
     */
    private static MenuGridAdapter adapter;
    private ImageView animationIv;
    private ImageView deleteBtn;
    /**
     * Count of works ticked in delete mode, as reported by the adapter; setDeleteBtn turns it into
     * the button's text and enabled state.
     */
    private int choiceNum;
    /**
     * Image of the work just left, decoded from the workBitmap path. Non-null means the shrink
     * animation is still pending; it is recycled and set to null when that animation ends.
     */
    private Bitmap whitBitmap;
    private Button showAllBtn;
    /**
     * Tags the grid is filtered by. The same list object goes to the adapter and to
     * Constant.fillterTag, so clearing it in place empties all three.
     */
    private List<String> fillterTagList;
    @Override
    protected View setLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_grid_view,container,false);
        return view;
    }

    @Override
    protected void init( View view, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        animationIv = (ImageView)view.findViewById(R.id.menu_animation_iv);
        animationView = view.findViewById(R.id.menu_animation_view);
        if (bundle != null){
            // Unchecked cast of the serialized list; it stays null when the caller passed no
            // filter.
            fillterTagList = (List<String>) getArguments().getSerializable("fillter");
            if (getArguments().getString("workBitmap") != null) {
                // If the file cannot be decoded, whitBitmap stays null and the overlay stays
                // hidden, so the delayed task later calls showGuid instead of animating.
                whitBitmap = BitmapFactory.decodeFile(getArguments().getString("workBitmap"));
                if (whitBitmap != null) {
                    animationIv.setImageBitmap(whitBitmap);
                    animationView.setVisibility(View.VISIBLE);
                }

            }
        }
        gridView = (StickyGridHeadersGridView)view.findViewById(R.id.grid_view);
        // The delete icon belongs to the host activity's layout rather than this fragment's view,
        // so it is looked up through mActivity.
        deleteBtn = (ImageView)mActivity.findViewById(R.id.menu_delete_iv);
        deleteBtn.setImageResource(R.drawable.menu_ic_delete);
        showAllBtn = (Button) view.findViewById(R.id.showall_btn);
        // Pushes the button down by screen height minus its y, placing it at or below the bottom
        // edge. For example, a screen height of 1920 and y 1800 give 120. showFinishBtnAnimation
        // later eases translationY back to 0.
        showAllBtn.setTranslationY(Util.getScreenHeight(mActivity) - showAllBtn.getY());
        adapter = new MenuGridAdapter(mActivity,whitBitmap,callBack,gridView);
        gridView.setAdapter(adapter);
        // A non-empty filter brings the button up as a show-all action; otherwise it is slid
        // off-screen.
        if ((fillterTagList!=null)&&(fillterTagList.size() > 0)){
            adapter.setFillter(fillterTagList);
            showAllBtn.setText(getString(R.string.show_all));
            showFinishBtnAnimation();
        }else {
            hideFinishBtnAnimation();
        }
        final Handler handlerPadding = new Handler();
        // Posted 500 ms ahead on this thread's looper so the grid can lay out children before they
        // are measured.
        handlerPadding.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                // Retry until the first grid child exists; stop when there are no works
                while(true) {
                    try {
                        // Every pass re-reads all WorkTable rows. A DbException is printed and the
                        // while loop runs the query again straight away.
                        List<WorkTable> list = DbManager.getInstance().dbUtils.findAll(WorkTable.class);
                        if (list==null||list.size()==0) return;
                       
                        if (gridView.getChildAt(0) == null) {
                            // Rescheduling every 100 ms happens only while the adapter reports
                            // items; with zero items the task simply ends.
                            if (adapter.getCount() > 0) handlerPadding.postDelayed(this, 100);
                            return;
                        }
                        // A negative top padding equal to the first child's y pulls the first row
                        // up to the grid's top edge; a child at y 40 gives padding -40.
                        gridView.setPadding(0, (int) -gridView.getChildAt(0).getY(), 0, 0);
                        if (whitBitmap != null){
                            // At position 8 or above, and when not returning from adding a work,
                            // the grid scrolls first. The shrink then waits LAST_ADAPTER_SCORLL*20
                            // ms plus the 200 ms in startMenuAnimation, so a value of 10 waits 400
                            // ms.
                            if ((Constant.LAST_MENU_SCORLL >= 8) && (!Constant.IS_ADDWORK)){
                                gridView.smoothScrollToPosition(Constant.LAST_MENU_SCORLL);
                                gridView.setScrollingCacheEnabled(false);
                                gridView.setFastScrollAlwaysVisible(false);
                                startMenuAnimation(Constant.LAST_ADAPTER_SCORLL*20);
                            }else{
                                showAnimation();
                            }

                        }else{
                            showGuid();
                        }
                        return;

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        },500);
    }

    @Override
    protected void setLisitener(View view, Bundle savedInstanceState) {
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 0 is the normal view. The first tap enters mode 1, and the next tap leaves
                // it, brings the bottom button back and refreshes its text through setDeleteBtn.
                if (adapter.getDeleteMode() == 0){
                    adapter.setDeleteMode(1,true);
                    // The action is logged with the current time in milliseconds as a string.
                    SaveUserStep.getInstance().addAction("documents_delete_mode_on",System.currentTimeMillis()+"");
                }else {
                    SaveUserStep.getInstance().addAction("documents_delete_mode_off", System.currentTimeMillis() + "");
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
                // Only while the top row is showing: a first child below y 0 gets the same
                // negative padding as in init, otherwise the padding returns to 0.
                if ((firstVisibleItem == 0) && (gridView.getChildCount() != 0)){
                    if (gridView.getChildAt(0).getY() > 0) {
                        gridView.setPadding(0, (int) -gridView.getChildAt(0).getY(), 0, 0);
                    }else{
                        gridView.setPadding(0,0,0,0);
                    }
                }

            }
        });
        adapter.setOnClickWorkLisitener(new MenuGridAdapter.ClickWorkLisitener() {
            @Override
            public void onClick(int workId,int position,int targtPostion) {
                // These statics let the next visit to this screen decide on scrolling in init and
                // find the cell in getAnimatonWork.
                Constant.LAST_MENU_SCORLL = position;
                Constant.LAST_MENU_TARGET = targtPostion;
                //传递数据给draw
                Intent upIntent = new Intent(mActivity, DrawActivity.class);
                upIntent.putExtra("workid", workId + "");
                // The filter list is stored by reference, and the host activity finishes right
                // after DrawActivity starts. This fragment's fields therefore go away while the
                // statics remain.
                Constant.fillterTag = fillterTagList;
                SaveUserStep.getInstance().addAction("menu_go_work",System.currentTimeMillis()+"");
                startActivity(upIntent);
                mActivity.finish();
            }
        });
        adapter.setDeleteChoiceListener(new MenuGridAdapter.DeleteChoiceNumLisitener() {
            @Override
            public void choiceNum(int num) {
                // Each change in the picked count updates the button text and enabled state.
                choiceNum = num;
                setDeleteBtn();
            }

            @Override
            public void deleteFinish() {
                // After a delete the button slides out and the count resets. With a filter still
                // active, the button returns as the show-all action and is re-enabled, because
                // setDeleteBtn disables it at zero picks.
                hideFinishBtnAnimation();
                choiceNum = 0;
                if ((fillterTagList!=null)&&(fillterTagList.size()>0)){
                    showAllBtn.setText(getString(R.string.show_all));
                    showAllBtn.setEnabled(true);
                    showFinishBtnAnimation();
                }
                
            }
        });
        showAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read before the local copy is taken; both names refer to the same
                // static adapter.
                int deleteMode = adapter.getDeleteMode();
                MenuGridAdapter adapter = MenuGridViewFragment.adapter;
                // In mode 0 the tap switches the adapter to mode 1, passing false where the delete
                // icon passes true. In any other mode, a non-empty filter is cleared and the
                // button slides away.
                if (deleteMode == 0){

                    if (adapter.getDeleteMode() == 0){
                        adapter.setDeleteMode(1,false);

                    }else{
                        adapter.setDeleteMode(0,false);

                    }
                }else {
                    // With delete mode off, the button clears the tag filter. The list is cleared
                    // in place, so Constant.fillterTag, set from the same reference when a work is
                    // opened, is emptied too.
                    if ((fillterTagList != null) && (!fillterTagList.isEmpty())) {
                        SaveUserStep.getInstance().addAction("menu_show_all_tag", System.currentTimeMillis() + "");
                        fillterTagList.clear();
                        adapter.setFillter(fillterTagList);
                        hideFinishBtnAnimation();

                    }
                }

            }
        });
    }

    /**
     * Waits duration plus 200 ms, giving the smooth scroll started just before time to bring the
     * target cell on screen, then runs showAnimation on the UI thread. Does nothing once
     * whitBitmap is null.
     */
    private void startMenuAnimation(int duration) {
        if (whitBitmap != null) {
            Handler handlerPadding = new Handler();
            handlerPadding.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAnimation();
                        }
                    });
                }
            },duration+200);

        }
    }


    /**
     * Set only by the one-argument constructor; with the no-argument constructor it stays null and
     * the adapter receives null.
     */
    private ShareBtnClickCallBack callBack;
    private int whiteHeight;
    /**
     * Carries the share callback through to the adapter built in init.
     */
    public MenuGridViewFragment(ShareBtnClickCallBack clickCallBack) {
        super();
        callBack = clickCallBack;
    }

    public MenuGridViewFragment() {
        super();
    }

    /**
     * Grows the overlay's height to whiteHeight only when it exceeds twice the current height, and
     * sets its width to the first grid child's width, so a laid-out child is required.
     */
    private void resetAnimationIv() {
        ViewGroup.LayoutParams layoutParams  = animationView.getLayoutParams();
        if (whiteHeight > layoutParams.height*2) {
            layoutParams.height = whiteHeight;
        }
        layoutParams.width = gridView.getChildAt(0).getWidth();
        animationView.setLayoutParams(layoutParams);

    }

    /**
     * Disables the button while nothing is picked and fills the choice_work_num format with the
     * count as a string; 3 picked puts "3" into that text.
     */
    private void setDeleteBtn() {
        if (choiceNum == 0){
            showAllBtn.setEnabled(false);
        }else{
            showAllBtn.setEnabled(true);
        }
        showAllBtn.setText(String.format(getString(R.string.choice_work_num),choiceNum+""));
    }

    /**
     * Shows the host's help panel at most once per cache. It appears only when no fristShare entry
     * exists and the grid holds exactly one item, and it then stores the entry so later calls skip
     * it.
     */
    private void showGuid()
    {
        if ((BaseApplication.aCache.getAsString("fristShare") == null)&&(adapter.getCount() ==1))
        {
            mActivity.findViewById(R.id.help_lyt).setVisibility(View.VISIBLE);
            BaseApplication.aCache.put("fristShare", "1");
        }
    }

    /**
     * Makes the button visible and eases translationY back to 0 over 200 ms, undoing the offset
     * from init or hideFinishBtnAnimation.
     */
    private void showFinishBtnAnimation() {
        showAllBtn.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(
                Glider.glide(Skill.QuadEaseInOut, 200, ObjectAnimator.ofFloat(showAllBtn, "translationY", 0)));

        set.start();
    }

    /**
     * Eases the button down by a full screen height over 200 ms. Its visibility is left unchanged,
     * so it is only moved off-screen.
     */
    private void hideFinishBtnAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.playTogether(
                Glider.glide(Skill.QuadEaseOut, 200, ObjectAnimator.ofFloat(showAllBtn, "translationY", Util.getScreenHeight(mActivity))));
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

    private void showAnimation() {
        if (whitBitmap != null) {
            View workView = getAnimatonWork();

            int workWidth = workView.getWidth();
            int workHeight = workView.getHeight();
            // Scale factors map the overlay's size onto the cell's. A 300×400 cell and a 1080×1440
            // overlay give about 0.278 on both axes.
            float scalX = ((float)workWidth + 0)/((float)animationView.getWidth() + 0);
            float scalY = ((float) workHeight + 0)/((float)animationView.getHeight() + 0);
            float dX;
            float dY;
            // After adding a work, the top-left corners are aligned with pivot (0,0), and the flag
            // is reset so this case applies once.
            if (Constant.IS_ADDWORK) {
                dX = animationView.getX() - workView.getX();
                dY = animationView.getY() - workView.getY();
                animationView.setPivotX(0);
                animationView.setPivotY(0);
                Constant.IS_ADDWORK = false;
            }else{
                // Otherwise the anchor corner depends on the cell. Left-column cells use the left
                // edge and others the right; cells lower than the overlay use the bottom edge and
                // others the top. Scaling about that corner keeps it fixed, so shifting by the
                // corner offset lands the shrunken overlay on the cell.
                if (workView.getLeft() == 0){
                   if (workView.getTop() > animationView.getTop()){
                       dX = animationView.getX() - workView.getX();
                       dY = (animationView.getY()+ animationView.getHeight()) - (workView.getY() + workView.getHeight());
                       animationView.setPivotX(0);
                       animationView.setPivotY(animationView.getHeight());
                   }else {
                       dX = animationView.getX() - workView.getX();
                       dY = (animationView.getY()) - (workView.getY());
                       animationView.setPivotX(0);
                       animationView.setPivotY(0);
                   }
                }else{
                    if (workView.getTop() > animationView.getTop()){
                        dX = (animationView.getX()+ animationView.getWidth()) - (workView.getX() + workView.getWidth());
                        dY = (animationView.getY()+ animationView.getHeight()) - (workView.getY() + workView.getHeight());
                        animationView.setPivotX(animationView.getWidth());
                        animationView.setPivotY(animationView.getHeight());
                    }else {
                        dX = (animationView.getX()+ animationView.getWidth()) - (workView.getX() + workView.getWidth());
                        dY = (animationView.getY()) - (workView.getY());
                        animationView.setPivotX(animationView.getWidth());
                        animationView.setPivotY(0);
                    }

                }
            }

            int duration = 300;
            AnimatorSet set = new AnimatorSet();

            // The offsets are negated because dX and dY measure overlay position minus cell
            // position.
            ValueAnimator translateXValueAnimator = Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofFloat(animationView,"translationX",-dX));
            ValueAnimator translationYValueAnimator = Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofFloat(animationView,"translationY",-dY));
            PropertyValuesHolder sX = PropertyValuesHolder.ofFloat("scaleX",scalX);
            PropertyValuesHolder sY = PropertyValuesHolder.ofFloat("scaleY",scalY);
            ValueAnimator ScaleXValueAnimator = Glider.glide(Skill.QuadEaseOut, duration, ObjectAnimator.ofPropertyValuesHolder(animationView,sX,sY));

            set.playTogether(
                    translateXValueAnimator,
                    translationYValueAnimator,
                    ScaleXValueAnimator
            );
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Hides the overlay and lets the adapter show its first cell. The bitmap is
                    // freed and set to null, so later showAnimation and startMenuAnimation calls
                    // do nothing, and then the help panel check runs.
                    animationView.setVisibility(View.GONE);
                    adapter.setFristViewVisiable();
                    whitBitmap.recycle();
                    whitBitmap = null;
                    showGuid();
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

    /**
     * Unless a work was just added or exactly three children are laid out, this returns the
     * visible child whose adapter position equals LAST_MENU_SCORLL. Failing a match it returns the
     * last child checked, or null with no children. In the other case it returns child index 2.
     */
    private View getAnimatonWork() {
        View view = null;
        if ((!Constant.IS_ADDWORK)&&(gridView.getChildCount() != 3)) {
            for (int i = 0; i < gridView.getChildCount(); i++) {
                view = gridView.getChildAt(i);
                if (gridView.getPositionForView(view) == Constant.LAST_MENU_SCORLL) {
                    return view;
                }
            }
            return view;
        }else {
            view = gridView.getChildAt(2);
            return view;
        }

    }

    /**
     * Reloads the adapter's data, then reapplies the filter and the button's slide-in or slide-out
     * just as init does. super.onResume runs afterwards.
     */
    @Override
    public void onResume() {

        if (adapter!=null) {
            adapter.setData();
        }
        if ((fillterTagList!=null)&&(fillterTagList.size() > 0)){
            adapter.setFillter(fillterTagList);
            showAllBtn.setText(getString(R.string.show_all));
            showFinishBtnAnimation();
        }else {
            hideFinishBtnAnimation();
        }

        super.onResume();
    }
}
