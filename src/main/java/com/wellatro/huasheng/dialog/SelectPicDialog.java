/*
 * Shows a photo-source prompt with take-photo, pick-photo and cancel buttons and reports the
 * choice as one of three int codes through a single callback. Buttons are looked up and bound in
 * show(), and onClick translates the pressed one into its code.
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
 * @describe 选择图片的Dialog
 */
public class SelectPicDialog extends Dialog implements View.OnClickListener{
	private View view;
	private Button selectPicBtn;
	private Button takePicBtn;
	private Button cancelBtn;
	private Activity activity;
	public static final int TAKE_PHOTO = 1;
	public static final int SELECT_PHOTO = 2;
	public static final int CANCEL = 3;
	
	private ButtonClickLisitener lisitener;

	/**
	 * Content spans the screen width and 30% of its height, e.g. 576 px on a 1920 px tall screen.
	 */
	public SelectPicDialog(Activity activity) {
		super(activity, R.style.dialog_prompt);
		this.activity = activity;
		view = LayoutInflater.from(activity).inflate(
				R.layout.dialog_select_pic, null);
		this.addContentView(view, new LinearLayout.LayoutParams(
				Util.getScreenWidth(activity), (int) (Util.getScreenHeight(activity) * 0.3f)));
		
	}

	public interface ButtonClickLisitener {
		/**
		 * 
		 * @param type
		 *            click type <b>SelectPicDialog.TAKE_PHOTO 拍照<br>
		 *            <b>SelectPicDialog.SELECT_PHOTO 选择图片<br>
		 *            <b>SelectPicDialog.CANCEL 取消<br>
		 *            <br>
		 */
		public void onClick(int type);
	}
	
	/**
	 * <b>lisitener 按钮点击监听，为null时忽略 <br>
	 */
	public void setButtonClickListener(ButtonClickLisitener lisitener) {
		// A null argument is ignored, leaving any earlier listener in place.
		if (lisitener != null) {
			this.lisitener = lisitener;
		}
	}


	private void initView(){
		selectPicBtn = (Button)view.findViewById(R.id.dialog_get_pic_btn);
		takePicBtn = (Button)view.findViewById(R.id.dialog_take_pic_btn);
		cancelBtn = (Button)view.findViewById(R.id.dialog_cancel_btn);
		
		selectPicBtn.setOnClickListener(this);
		takePicBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
	}
	
	@Override
	public void show() {
		// Binding happens on each show(), so the buttons onClick compares against exist only after
		// the first call.
		initView();
		super.show();
	}
	
	@Override
	public void onClick(View v) {
		// Picking or taking a photo only notifies the listener; cancel is the one choice that also
		// dismisses the dialog.
		if(v.getId() == selectPicBtn.getId()){
			if(lisitener !=null ){
				lisitener.onClick(SelectPicDialog.SELECT_PHOTO);
			}
		}else if(v.getId() == takePicBtn.getId()){
			if(lisitener != null){
				lisitener.onClick(SelectPicDialog.TAKE_PHOTO);
			}
		}else if(v.getId() == cancelBtn.getId()){
			if(lisitener != null){
				lisitener.onClick(SelectPicDialog.CANCEL);
			}
			this.dismiss();
		}
	}
}
