/*
 * Renders one poster image into six fixed template layouts and lets the user pick one to share.
 * init takes a PosterOpenFragmentEvent from the "poster" argument and creates a Handler on the
 * thread running init. onResume starts loadTemplate while no templates exist. Glide decodes the
 * poster file, blurs it into the background and fills every template body with the image, title
 * and QR bitmap, adding each body to mPosterTemplates. A LOAD_SUCCESS message then attaches the
 * adapter. A SwitchTemplateEvent selects one template by index for the share dialog, and the back
 * button posts an event that reopens the cover fragment.
 */
package com.wellatro.huasheng.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.adapter.PosterTemplateAdapter;
import com.wellatro.huasheng.dialog.PosterShareDialog;
import com.wellatro.huasheng.event.AttachedToViewEvent;
import com.wellatro.huasheng.event.PosterOpenFragmentEvent;
import com.wellatro.huasheng.event.SwitchTemplateEvent;
import com.wellatro.huasheng.models.PosterTemplate;
import com.wellatro.huasheng.utils.Constant;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.view.AutoRecyclerView;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_poster_template)
public class PosterTemplateFragment extends BaseFragment {

    private static final String TAG = "PosterTemplateFragment";

    /**
     * Message codes for mLoadImageHandler; only LOAD_SUCCESS leads to any work in handleMessage.
     */
    private static final int LOAD_SUCCESS = 0;
    private static final int LOAD_FAILED = 1;

    /**
     * Each template has a body, title, QR image and picture view; the body is what gets stored in
     * mPosterTemplates and shown to the user.
     */
    @ViewInject(R.id.poster_template_standard_body)
    private AutoRelativeLayout mStandardBody;
    @ViewInject(R.id.poster_template_standard_title)
    private TextView mStandardTitle;
    @ViewInject(R.id.poster_template_standard_qr)
    private ImageView mStandardQr;
    @ViewInject(R.id.poster_template_standard_img)
    private ImageView mStandardView;

    @ViewInject(R.id.poster_template_recycler_view)
    private AutoRecyclerView mTemplateRecyclerView;
    @ViewInject(R.id.poster_template_grid_body)
    private AutoRelativeLayout mGridBody;
    @ViewInject(R.id.poster_template_grid_title)
    private TextView mGridTitle;
    @ViewInject(R.id.poster_template_grid_qr)
    private ImageView mGridQr;
    @ViewInject(R.id.poster_template_grid_img)
    private ImageView mGridView;

    @ViewInject(R.id.poster_template_tea_body)
    private AutoRelativeLayout mTeaBody;
    @ViewInject(R.id.poster_template_tea_title)
    private TextView mTeaTitle;
    @ViewInject(R.id.poster_template_tea_qr)
    private ImageView mTeaQr;
    @ViewInject(R.id.poster_template_tea_img)
    private ImageView mTeaView;

    @ViewInject(R.id.poster_template_purple_body)
    private AutoRelativeLayout mPurpleBody;
    @ViewInject(R.id.poster_template_purple_title)
    private TextView mPurpleTitle;
    @ViewInject(R.id.poster_template_purple_qr)
    private ImageView mPurpleQr;
    @ViewInject(R.id.poster_template_purple_img)
    private ImageView mPurpleView;

    @ViewInject(R.id.poster_template_fashion_body)
    private AutoRelativeLayout mFashionBody;
    @ViewInject(R.id.poster_template_fashion_title)
    private TextView mFashionTitle;
    @ViewInject(R.id.poster_template_fashion_qr)
    private ImageView mFashionQr;
    @ViewInject(R.id.poster_template_fashion_img)
    private ImageView mFashionView;

    @ViewInject(R.id.poster_template_christmas_body)
    private AutoRelativeLayout mChristmasBody;
    @ViewInject(R.id.poster_template_christmas_title)
    private TextView mChristmasTitle;
    @ViewInject(R.id.poster_template_christmas_qr)
    private ImageView mChristmasQr;
    @ViewInject(R.id.poster_template_christmas_img)
    private ImageView mChristmasView;

    @ViewInject(R.id.poster_template_blur_bg)
    private ImageView blurView;
    @ViewInject(R.id.poster_template_sharing)
    private AutoRelativeLayout mSharing;

    private PosterTemplateAdapter mTemplateAdapter;
    private PosterOpenFragmentEvent mOpenEvent;
    /**
     * Filled in loadTemplate in the fixed order standard, grid, tea, purple, fashion, christmas.
     * An index into this list is the position used by SwitchTemplateEvent, zoomIn and the share
     * dialog.
     */
    private List<PosterTemplate> mPosterTemplates;
    /**
     * Copied from the opening event's posterQr in init and passed to the share dialog as its first
     * URL.
     */
    private String mPosterUrl;
    private String mQrUrl;
    private String mShareUrl;
    private int mDocumentId;
    private Handler mLoadImageHandler;
    /**
     * The selected template index; it is 0 until a SwitchTemplateEvent sets it.
     */
    private int mPosition;

    @Override
    protected void init(View view, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        mTemplateRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity
                , LinearLayoutManager.HORIZONTAL, false));
        mPosterTemplates = new ArrayList<>();
        mTemplateAdapter = new PosterTemplateAdapter();
        // The "poster" parcelable must be present, because its fields are read on the next lines
        // and by every later method.
        mOpenEvent = getArguments().getParcelable("poster");
        mPosterUrl = mOpenEvent.posterQr;
        mQrUrl = mOpenEvent.qr;

        // A Handler built without a Looper uses the one of the thread running init. Its messages
        // therefore run there and not inside the Glide callback that sends them.
        mLoadImageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_SUCCESS:
                        // The adapter is attached only once all six templates have been added, so
                        // it never sees a partly filled list.
                        mTemplateRecyclerView.setAdapter(mTemplateAdapter);
                        mTemplateAdapter.setData(mPosterTemplates);
                        break;
                    case LOAD_FAILED:
                        break;
                }
                // Returning false lets Handler.handleMessage also run after this callback.
                return false;
            }
        });

    }

    @Event(value = {R.id.poster_template_back, R.id.poster_template_sharing})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.poster_template_back:
                // Rebuilds the opening event with the cover page index and the same file, page,
                // share, title, QR and document fields, passing null as the last argument.
                EventBus.getDefault().post(new PosterOpenFragmentEvent(Constant.ResIds.POSTER_COVER_INDEX, mOpenEvent.filePath,
                        mOpenEvent.pageIndex, mOpenEvent.shareUrl, mOpenEvent.title
                        , mOpenEvent.qr, mOpenEvent.posterQr, mOpenEvent.documentId, null));
                break;
            // mPosition stays 0 until a SwitchTemplateEvent arrives, so sharing without switching
            // uses the first template. Sharing does nothing until the templates have loaded.
            case R.id.poster_template_sharing:
                if (mPosterTemplates.isEmpty()) {
                    break;
                }
                PosterShareDialog shareDialog = new PosterShareDialog();
                shareDialog.showDialog(fragmentManager, mPosterUrl, mQrUrl, mOpenEvent.shareUrl
                        , mOpenEvent.title, mOpenEvent.documentId, mOpenEvent.pageIndex, mPosition
                        , mPosterTemplates.get(mPosition).mLayout);
                Log.d(TAG, "onClick: " + (mPosterTemplates.get(mPosition).mLayout == null ? "null" : "not null"));
                break;
        }
    }

    /**
     * The SimpleTarget(400, 400) asks Glide for a bitmap sized to a 400 by 400 target, and that
     * one bitmap is shared by the blurred background and all six templates.
     */
    private void loadTemplate() {
        Glide.with(this)
                .load(mOpenEvent.filePath)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Bitmap>(400, 400) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Blurry.with(getContext())
                                .radius(40)
                                .sampling(8)
                                .color(Color.argb(145, 0, 0, 0))
                                .from(resource)
                                .into(blurView);

                        // The call order here fixes each template's index in mPosterTemplates.
                        getTemplatePictures(resource, mStandardView, mStandardBody, R.mipmap.poster_template_standard,
                                mStandardTitle, mStandardQr);
                        getTemplatePictures(resource, mGridView, mGridBody, R.mipmap.poster_template_grid,
                                mGridTitle, mGridQr);
                        getTemplatePictures(resource, mTeaView, mTeaBody, R.mipmap.poster_template_tea,
                                mTeaTitle, mTeaQr);
                        getTemplatePictures(resource, mPurpleView, mPurpleBody, R.mipmap.poster_template_purple,
                                mPurpleTitle, mPurpleQr);
                        getTemplatePictures(resource, mFashionView, mFashionBody, R.mipmap.poster_template_fashion,
                                mFashionTitle, mFashionQr);
                        getTemplatePictures(resource, mChristmasView, mChristmasBody, R.mipmap.poster_template_christmas,
                                mChristmasTitle, mChristmasQr);
                        // Sent after all six calls, so the handler sees the full list when it
                        // attaches the adapter.
                        mLoadImageHandler.sendEmptyMessage(LOAD_SUCCESS);
                    }

                    // Fills one template from the shared bitmap and records its body. The grid and
                    // purple templates show the bitmap as the whole body's background, and the
                    // other four set it on their image view. Drawing cache is enabled on each
                    // body, and onDestroy destroys it.
                    private void getTemplatePictures(Bitmap bitmap, ImageView view,
                                                     AutoRelativeLayout body, int id, TextView title
                            , ImageView qr) {
                        body.setDrawingCacheEnabled(true);
                        title.setText(mOpenEvent.title);
                        qr.setImageBitmap(mOpenEvent.qrBitmap);
                        if (id == R.mipmap.poster_template_grid || id == R.mipmap.poster_template_purple) {
                            body.setBackground(new BitmapDrawable(getResources(), bitmap));
                        } else {
                            view.setImageBitmap(bitmap);
                        }
                        // Pairs the body with the source file path; mLayout of this entry is what
                        // the share dialog and the switch handler use.
                        mPosterTemplates.add(new PosterTemplate(body, mOpenEvent.filePath));
                    }
                });
    }

    @Subscribe
    public void onSwitchTemplateEvent(SwitchTemplateEvent event) {
        // event.mPosition must be a valid index into mPosterTemplates, or the get below throws.
        mPosition = event.mPosition;
        mPosterTemplates.get(event.mPosition).mLayout.setVisibility(View.VISIBLE);
        zoomIn(mPosition);

        for (PosterTemplate posterTemplate : mPosterTemplates) {
            // Each template other than the selected one is hidden. For each of them, the zoom-out
            // animation is started on every attached child whose child index differs from
            // mPosition.
            if (posterTemplate.mLayout != mPosterTemplates.get(event.mPosition).mLayout) {
                posterTemplate.mLayout.setVisibility(View.INVISIBLE);
                Animation zoomOut = Util.getAnimation(getContext(), R.anim.layout_zoom_out);
                // setFillAfter keeps the zoomed-out scale after the 300 ms animation ends rather
                // than snapping back.
                zoomOut.setFillAfter(true);
                zoomOut.setDuration(300);
                int childCount = mTemplateRecyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (i != mPosition) {
                        mTemplateRecyclerView.getChildAt(i).startAnimation(zoomOut);
                    }
                }
            }
        }
    }

    /**
     * When exactly one item has been attached, position 0 is zoomed in, so the default selection
     * looks selected before any switch.
     */
    @Subscribe
    public void onAttachedToViewEvent(AttachedToViewEvent event) {
        if (mTemplateRecyclerView.getChildCount() == 1) {
            zoomIn(0);
        }
    }

    /**
     * If the position has no child on screen, nothing is animated.
     */
    private void zoomIn(int position) {
        Animation zoomIn = Util.getAnimation(getContext(), R.anim.layout_zoom_in);
        zoomIn.setDuration(300);
        zoomIn.setFillAfter(true);
        View child = mTemplateRecyclerView.getLayoutManager().findViewByPosition(position);
        if (child != null) {
            child.startAnimation(zoomIn);
        }
    }

    /**
     * Loads only while the list exists and is empty, so templates are built once and later resumes
     * leave them alone.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mPosterTemplates != null && mPosterTemplates.size() == 0) {
            loadTemplate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops switch and attach events from reaching the fragment after
        // destroy.
        EventBus.getDefault().unregister(this);
        mOpenEvent = null;
        mTemplateRecyclerView = null;
        if (mPosterTemplates != null) {
            // Each template body drops its drawing cache and its child views once the fragment is
            // destroyed.
            for (PosterTemplate template : mPosterTemplates) {
                template.mLayout.destroyDrawingCache();
                template.mLayout.removeAllViews();
            }
        }
    }
}
