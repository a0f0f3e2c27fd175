package com.wellatro.huasheng.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.Utils.ACache;
import com.wellatro.huasheng.Utils.BitmapScalUtil;
import com.wellatro.huasheng.Utils.Conts;
import com.wellatro.huasheng.Utils.FileUtil;
import com.wellatro.huasheng.Utils.MyPath;
import com.wellatro.huasheng.Utils.ProgressUtils;
import com.wellatro.huasheng.Utils.TimeUtil;
import com.wellatro.huasheng.Utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DrawView extends View implements MyPath.DrawCorrdinateListener {
	private Bitmap drawBitmap;
	private int workId;
	private boolean isEntryMenu;
	private Canvas whiteCanvas;
	private Bitmap whiteBitmap;
	private Activity mActivity;
	public boolean isOpen;
	private ACache aCache;
	private float maxHeight;// 笔画最大y坐标
	private float minHeight;
	private boolean isSave=false;
	private List<Map<String, Object>> linkTextList;
	boolean isCrop=false;
	public SingleTapListener singTapListener;

	/**
	 * Background export of the finished work as a timestamped JPEG with the linked-text bitmaps
	 * composited over a white background. The saved path goes to the handler as message what=1.
	 */
	private class SaveWorkToSd extends AsyncTask {
		private Handler handler;

		public SaveWorkToSd(Handler handler) {
			this.handler = handler;
		};

		@Override
		protected void onPreExecute() {
			ProgressUtils.getInstance().showProgressHUD(mActivity, mActivity.getString(R.string.output_photo), mActivity.getLocalClassName());
		}

		@Override
		protected Object doInBackground(Object[] params) {
			String fileName = TimeUtil
					.getCurrentTime("yyyyMMddhhmmss");
			fileName = Conts.WORK_PHOTO_PATH + "huasheng_work" + fileName
					+ ".jpg";
			FileUtil.createPhotoDir();
			File file = new File(fileName);
			// A fresh ARGB_8888 bitmap is filled white before drawBitmap is drawn on it, so
			// transparent stroke areas come out white in the JPEG, which has no alpha.
			Bitmap resultBitmap = Bitmap.createBitmap(drawBitmap.getWidth(),
					drawBitmap.getHeight(), Config.ARGB_8888);
			Canvas resultCanvas = new Canvas(resultBitmap);
			resultCanvas.drawColor(mActivity.getResources().getColor(
					android.R.color.white));
			resultCanvas.drawBitmap(drawBitmap, 0, 0, null);
			if (linkTextList != null && linkTextList.size() > 0) {
				for (Map<String, Object> map : linkTextList) {
					Matrix matrix = (Matrix) map.get("matrix");
					float[] values = new float[9];
					matrix.getValues(values);
					float[] cV = castcorrdinate(values[Matrix.MTRANS_X],
							values[Matrix.MTRANS_Y]);
					// Scale entries are forced to 1 and the translation is replaced by
					// castcorrdinate's result, so each text bitmap is placed at converted
					// coordinates at its natural size. This writes into the stored Matrix itself,
					// so the map entry is changed too.
					values[0] = (float) 1;
					values[4] = (float) 1;
					values[Matrix.MTRANS_X] = cV[0];
					values[Matrix.MTRANS_Y] = cV[1];
					matrix.setValues(values);
					resultCanvas
							.drawBitmap((Bitmap) map.get("bitmap"), matrix,
									null);
				}
			}
			try {
				Message message = new Message();
				message.what=1;
				message.obj=file.getAbsolutePath();
				// Bitmaps over 800*1024 bytes are saved at quality 60, smaller ones at 100. For
				// ARGB_8888 that is 4 bytes per pixel, so 800x300 (960000 bytes) gets 60.
				if (resultBitmap.getByteCount()>800*1024) {
					Util.saveMyBitmap(file,
							CropSaveBitmap(resultBitmap), CompressFormat.JPEG,
							60);
					handler.sendMessage(message);
				}else {
					Util.saveMyBitmap(file,
							CropSaveBitmap(resultBitmap), CompressFormat.JPEG,
							100);
					handler.sendMessage(message);
				}
				
				// Recycle and the isCrop reset run only when the save succeeds. On IOException
				// neither runs and the handler gets no message.
				resultBitmap.recycle();
				isCrop=false;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			ProgressUtils.getInstance().dismissHud();
			super.onPostExecute(result);
		}

	}

	/**
	 * Saves every artefact of a work in order: colour PNG, white-background JPEG, main JPEG,
	 * thumbnail, then the database row, JSON, and the stroke y-range in ACache. Success sends
	 * what=1, a file failure sends 0.
	 */
	private class SaveBitmapSyc extends AsyncTask {
		private File file;
		private String str;
		private File rowFile;
		private String rowStr;
		private File thumbFile;
		private Handler handler;
		private boolean isShare;
		private String thumbStr;
		private File whiteFile;
		private String whiteStr;
		private File bgFile;
		private String bgStr;

		public SaveBitmapSyc(boolean isShare,File file, File rowFile, String str,
				String rowStr,File thumbFile,String thumbStr,File whiteFile,String whiteStr,File bgFile,String bgStr,
				Handler handler) {
			this.file = file;
			this.rowFile = rowFile;
			this.str = str;
			this.rowStr = rowStr;
			this.handler = handler;
			this.thumbFile=thumbFile;
			this.thumbStr=thumbStr;
			this.whiteFile=whiteFile;
			this.whiteStr=whiteStr;
			this.bgFile=bgFile;
			this.bgStr = bgStr;
			this.isShare=isShare;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			try {
				// 保存彩色图片
				Util.saveMyBitmap(rowFile, CropSaveBitmap(drawBitmap),
						CompressFormat.PNG, 100);
				// 获取白画布bitmap
				whiteBitmap.eraseColor(Color.WHITE);// eraseColor()这个方法是为bitmap设置背景颜色的作用的。
				whiteCanvas.drawBitmap(drawBitmap, 0, 0, null);
				// 保存白色bitmap
				long st1=System.currentTimeMillis();
				if (whiteBitmap.getByteCount()>800*1024) {
					Util.saveMyBitmap(whiteFile, CropSaveBitmap(whiteBitmap),
							CompressFormat.JPEG, 60);
				}else {
					Util.saveMyBitmap(whiteFile, CropSaveBitmap(whiteBitmap),
							CompressFormat.JPEG, 100);
				}
				long sp1=System.currentTimeMillis();
				// finishSpeak runs between the two JPEG writes, so the main file is written after
				// it.
				finishSpeak();
				long st2=System.currentTimeMillis();
				if (whiteBitmap.getByteCount()>800*1024) {
					Util.saveMyBitmap(file, CropSaveBitmap(whiteBitmap),
							CompressFormat.JPEG, 60);
				}else {
					Util.saveMyBitmap(file, CropSaveBitmap(whiteBitmap),
							CompressFormat.JPEG, 100);
				}
				long sp2=System.currentTimeMillis();
				// 输出缩略图
				long st3=System.currentTimeMillis();
				InputStream is=BitmapScalUtil.Bitmap2InputStream(whiteBitmap);
				// The width argument applies dip2px twice, to 300 and then to the result, while
				// the height converts 350 only once.
				Bitmap bitmap=BitmapScalUtil.decodeSampledBitmapFromStream(is, 
						Util.dip2px(mActivity, Util.dip2px(mActivity,300)), 
						Util.dip2px(mActivity, 350));
				Util.saveMyBitmap(thumbFile, bitmap,
						CompressFormat.JPEG, 100);
				if(bitmap!=null){
					bitmap.recycle();
				}
				long sp3=System.currentTimeMillis();
				long st4=System.currentTimeMillis();
				saveDataToDb(str, rowStr, thumbStr, whiteStr, bgStr);
				long sp4=System.currentTimeMillis();
				long st5=System.currentTimeMillis();
				generaterJson();
				long sp5=System.currentTimeMillis();
				// 保存笔画的最大最小高度
				aCache.put("work_max_y" + workId, maxHeight + "");
				aCache.put("work_min_y" + workId, minHeight + "");
				Log.e("drawview", "maxY:"+maxHeight+"minY:"+minHeight);
				Log.e("drawView", "startSecond:"+(sp2-st2));
				Log.e("drawView", "dbStart:"+(sp4-st4));
				Log.e("drawView", "jsonStart:"+(sp5-st5));
				Log.e("drawView", "thumbStart"+(sp3-st3));
				Log.e("drawView", "whiteStart"+(sp1-st1));
				ProgressUtils.getInstance().dismissHud();
				// isEntryMenu is read and reset on the background thread, and enterMenu is called
				// from that thread too.
				if (isEntryMenu) {
					singTapListener.enterMenu(false, thumbFile.getAbsolutePath(), isOpen,whiteBitmap.getHeight()+"");
				}
				if (handler != null) {
					Bundle bundle=new Bundle();
					bundle.putString("workBitmap", thumbFile.getAbsolutePath());
					bundle.putString("workBitmapHeight", whiteBitmap.getHeight()+"");
					Message message=new Message();
					message.what=1;
					message.setData(bundle);
					handler.sendMessage(message);
				}
				// relaese runs after every output has used whiteBitmap and drawBitmap, and must
				// stay after those writes.
				DrawView.this.relaese(isShare);
				isEntryMenu = false;
				isSave=false;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
			return null;
		}

	}

	/**
	 * Holds a stroke's Path together with the Paint and style it is drawn with.
	 */
	class DrawPath {
		Paint paint;
		int paintStyle;
		Path path;
	}

}
