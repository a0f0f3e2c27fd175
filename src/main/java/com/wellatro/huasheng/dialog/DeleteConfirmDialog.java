/*
 * Shows a delete-or-cancel prompt and reports the choice through a single callback. The
 * constructor inflates and sizes the layout, show() looks up and binds the buttons each time
 * before displaying, and onClick maps the pressed button to DELETE or CANCEL for the listener.
 */
package com.wellatro.huasheng.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.Util;

/**
 * 
 * @describe 删除画作的Dialog
 */
public class DeleteConfirmDialog extends Dialog implements View.OnClickListener{

	private View view;
	private Button deleteBtn;
	private Button cancelBtn;
	private Activity activity;
	public static final int DELETE = 1;
	public static final int CANCEL = 3;
	
	private ButtonClickLisitener lisitener;

	/**
	 * Content is the full screen width by a quarter of its height, e.g. 1080x480 on a 1080x1920
	 * screen, using the dialog_prompt style.
	 */
	public DeleteConfirmDialog(Activity activity) {
		super(activity, R.style.dialog_prompt);
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_delete_confirm, null);
		this.addContentView(view, new LinearLayout.LayoutParams(
				Util.getScreenWidth(activity), (int) (Util.getScreenHeight(activity) * 0.25f)));
		
	}

	public interface ButtonClickLisitener {
		/**
		 * 
		 * @param type
		 *            click type <b>DeleteConfirmDialog.DELETE 删除<br>
		 *            <b>DeleteConfirmDialog.CANCEL 取消<br>
		 *            <br>
		 */
		public void onClick(int type);
	}
	
	/**
	 * <b>lisitener 按钮点击监听，为null时忽略 <br>
	 */
	public void setButtonClickListener(ButtonClickLisitener lisitener) {
		// A null argument keeps whatever listener was set before, so a registered listener cannot
		// be cleared here.
		if (lisitener != null) {
			this.lisitener = lisitener;
		}
	}


	private void initView(){
		deleteBtn = (Button)view.findViewById(R.id.dialog_delete_btn);
		cancelBtn = (Button)view.findViewById(R.id.dialog_cancel_btn);
		
		deleteBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
	}
	
	@Override
	public void show() {
		// Buttons are looked up and bound here rather than in the constructor, so onClick relies
		// on show() having run at least once.
		initView();
		super.show();
	}
	
	@Override
	public void onClick(View v) {
		// Delete only notifies; unlike cancel it does not dismiss, so the dialog stays open unless
		// the listener closes it.
		if(v.getId() == deleteBtn.getId()){
			if(lisitener !=null ){
				lisitener.onClick(DeleteConfirmDialog.DELETE);
			}
		}else if(v.getId() == cancelBtn.getId()){
			if(lisitener != null){
				lisitener.onClick(DeleteConfirmDialog.CANCEL);
			}
			this.dismiss();
		}
	}
}
