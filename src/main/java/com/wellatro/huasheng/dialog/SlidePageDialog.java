/*
 * Keeps a list of the document's pages and currentPosition, the index of the page open in the
 * editor, in step with SidePageAdapter. setFileId and setCurrentPosition must be called before
 * showDialog, because init builds the adapter and loads the pages from them. Delete and save first
 * switch the adapter to a checking mode; confirm then acts on the checked indices and returns to
 * normal mode. After a delete the pages are read again, and the open page is either found again by
 * id or replaced by a neighbour, whose opening is posted to the editor.
 */
package com.wellatro.huasheng.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.adapter.SidePageAdapter;
import com.wellatro.huasheng.callback.WorkPageAddCallback;
import com.wellatro.huasheng.callback.WorkPageClickCallback;
import com.wellatro.huasheng.db.DbManager;
import com.wellatro.huasheng.db.DocumentTable;
import com.wellatro.huasheng.db.FileTable;
import com.wellatro.huasheng.event.SlidePageAddEvent;
import com.wellatro.huasheng.event.SlidePageOpenEvent;
import com.wellatro.huasheng.view.AppToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Page strip of the open document at the bottom of the editor: a tap opens a page
 * (SlidePageOpenEvent), the trailing cell adds one (SlidePageAddEvent), and checked pages are
 * deleted or saved to the album.
 */
@ContentView(R.layout.dialog_slide_page)
public class SlidePageDialog extends BaseDialog {
    private static final String TAG = "SlidePageDialog";

    @ViewInject(R.id.slide_page_recycler)
    private RecyclerView recyclerView;
    @ViewInject(R.id.slide_delete_btn)
    private TextView deleteBtn;
    @ViewInject(R.id.slide_save_btn)
    private TextView saveBtn;
    @ViewInject(R.id.slide_confirm_btn)
    private TextView confirmBtn;
    @ViewInject(R.id.slide_cancel_btn)
    private TextView cancelBtn;

    private SidePageAdapter sidePageAdapter;
    /**
     * The list is in the same order as the adapter's rows, so an index here is an adapter position
     * and a key of its check map; it is never null.
     */
    private List<DocumentTable> data = new ArrayList<DocumentTable>();
    private int fileId;
    /**
     * Index in data of the page shown in the editor.
     */
    private int currentPosition;
    /**
     * Document type from FileTable, passed to the adapter with the pages.
     */
    private int type;
    private boolean isEmpty = false;

    @Override
    protected void init(Bundle savedInstanceState) {
        sidePageAdapter = new SidePageAdapter();
        sidePageAdapter.setCurrentPosition(currentPosition);
        sidePageAdapter.setClickCallback(new WorkPageClickCallback() {
            @Override
            public void onDissmiss(int position) {
                // The strip stays open, so pages can be looked through one after another; the page
                // already in the editor is not opened again.
                if (position != currentPosition) {
                    // The position is recorded before posting, so a repeated tap on the same page
                    // posts nothing.
                    currentPosition = position;
                    DocumentTable page = data.get(position);
                    // The page id and document id are sent as strings, together with the index.
                    EventBus.getDefault().post(new SlidePageOpenEvent(page.getId() + "", fileId + "", position));
                }
            }
        });
        sidePageAdapter.setAddCallback(new WorkPageAddCallback() {
            @Override
            public void add(int position) {
                // The event carries the add cell's position, and the strip closes, unlike a page
                // tap, which leaves it open.
                EventBus.getDefault().post(new SlidePageAddEvent(position));
                dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(sidePageAdapter);
        loadPages();
        // This also hands the pages to the adapter again and shows the delete and save buttons.
        showModeButtons(false);
    }

    /**
     * Reads the pages of the document in id order, the order calCurrentPosition counts in.
     */
    private void loadPages() {
        // A new list is made each time, so a failed or empty query leaves data empty and isEmpty
        // true.
        data = new ArrayList<DocumentTable>();
        try {
            // In xUtils, orderBy(column, false) sorts ascending, so index 0 is the page with the
            // lowest id.
            List<DocumentTable> pages = DbManager.getInstance().dbUtils.selector(DocumentTable.class).where("fid", "=", fileId).orderBy("id", false).findAll();
            if (pages != null) {
                data = pages;
            }
            FileTable fileTable = DbManager.getInstance().dbUtils.selector(FileTable.class).where("id", "=", fileId).findFirst();
            if (fileTable != null) {
                // With no FileTable row, type keeps its earlier value.
                type = fileTable.type;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        isEmpty = data.size() == 0;
        sidePageAdapter.setCurrentPosition(currentPosition);
        sidePageAdapter.setData(data, type);
    }

    @Event({R.id.slide_delete_btn, R.id.slide_save_btn, R.id.slide_confirm_btn, R.id.slide_cancel_btn, R.id.slide_close_btn})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.slide_delete_btn:
                sidePageAdapter.setMode(SidePageAdapter.DELETE_MODE);
                showModeButtons(true);
                break;
            case R.id.slide_save_btn:
                sidePageAdapter.setMode(SidePageAdapter.SAVE_MODE);
                showModeButtons(true);
                break;
            case R.id.slide_confirm_btn:
                // Confirm acts only in delete or save mode; in normal mode it just resets the
                // buttons.
                if (sidePageAdapter.getMode() == SidePageAdapter.DELETE_MODE) {
                    deleteCheckedPages();
                } else if (sidePageAdapter.getMode() == SidePageAdapter.SAVE_MODE) {
                    saveCheckedPages();
                }
                // The adapter goes back to normal mode whether or not anything was checked.
                sidePageAdapter.setMode(SidePageAdapter.NORMAL_MODE);
                showModeButtons(false);
                break;
            case R.id.slide_cancel_btn:
                sidePageAdapter.setMode(SidePageAdapter.NORMAL_MODE);
                showModeButtons(false);
                break;
            case R.id.slide_close_btn:
                dismiss();
                break;
        }
    }

    private void showModeButtons(boolean isChecking) {
        // Every mode starts with no page checked, so pages checked for the album are not deleted.
        sidePageAdapter.setData(data, type);
        // While checking, delete and save are hidden and confirm and cancel are shown; otherwise
        // it is the reverse.
        deleteBtn.setVisibility(isChecking ? View.GONE : View.VISIBLE);
        saveBtn.setVisibility(isChecking ? View.GONE : View.VISIBLE);
        confirmBtn.setVisibility(isChecking ? View.VISIBLE : View.GONE);
        cancelBtn.setVisibility(isChecking ? View.VISIBLE : View.GONE);
    }

    private List<DocumentTable> getCheckedPages() {
        List<DocumentTable> checked = new ArrayList<DocumentTable>();
        HashMap<Integer, Boolean> checkStatusMap = sidePageAdapter.getCheckStatusMap();
        // Walks data's indices and looks each one up in the check map; a missing or false entry
        // counts as unchecked. Example: three pages with map {0: true, 2: false} return only page
        // 0.
        for (int i = 0; i < data.size(); i++) {
            Boolean isChecked = checkStatusMap.get(i);
            if (isChecked != null && isChecked) {
                checked.add(data.get(i));
            }
        }
        return checked;
    }

    private void deleteCheckedPages() {
        List<DocumentTable> checked = getCheckedPages();
        if (checked.size() == 0) {
            return;
        }
        // The open page is remembered by id because the reload shifts indices; -1 stands for a
        // currentPosition outside data.
        int openId = currentPosition < data.size() ? data.get(currentPosition).getId() : -1;
        boolean isOpenDeleted = false;
        for (DocumentTable page : checked) {
            if (page.getId() == openId) {
                isOpenDeleted = true;
            }
            // Each checked page is deleted by id through DbManager, and the list is read again
            // only once, after all deletions.
            DbManager.getInstance().deleteWork(page.getId());
        }
        loadPages();
        if (isEmpty) {
            // Nothing is left to open; the next added page starts a new document.
            return;
        }
        if (isOpenDeleted) {
            // The page in the editor is gone, so its neighbour is opened in its place.
            currentPosition = Math.min(currentPosition, data.size() - 1);
            sidePageAdapter.setCurrentPosition(currentPosition);
            sidePageAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new SlidePageOpenEvent(data.get(currentPosition).getId() + "", fileId + "", currentPosition));
        } else {
            // The open page survived, so its new index is found by id. Example: with page 3 open
            // and page 0 deleted, the new index is 2.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getId() == openId) {
                    currentPosition = i;
                }
            }
            sidePageAdapter.setCurrentPosition(currentPosition);
            sidePageAdapter.notifyDataSetChanged();
        }
    }

    private void saveCheckedPages() {
        List<DocumentTable> checked = getCheckedPages();
        if (checked.size() == 0) {
            return;
        }
        for (DocumentTable page : checked) {
            // saveLocal is called once per page id; the toast follows once, after all of them.
            DbManager.getInstance().saveLocal(page.getId());
        }
        AppToast.getInstance(BaseApplication.getApplication()).makeToast(R.string.save_local_tip);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog, which builds the dialog with it.
        setStyle(STYLE_NORMAL, R.style.dialog_prompt);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        this.dialog = dialog;
        dialog.setCanceledOnTouchOutside(true);
        // No title bar; the window feature is requested before the content view is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = dialog.getWindow();
        // The window is full width at the bottom of the screen and only as tall as the strip.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.slide_page_animation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showDialog(FragmentManager fm) {
        show(fm, TAG);
    }

    public void setFileId(int fileId) {
        // Read by loadPages, so it must be set before showDialog.
        this.fileId = fileId;
    }

    public void setCurrentPosition(int currentPosition) {
        // Read by init as the initially open page, so it must be set before showDialog.
        this.currentPosition = currentPosition;
    }

    /**
     * True once every page of the document has been deleted.
     */
    public boolean getIsEmpty() {
        return isEmpty;
    }
}
