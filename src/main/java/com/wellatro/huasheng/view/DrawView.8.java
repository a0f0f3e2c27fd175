package com.wellatro.huasheng.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import com.wellatro.huasheng.Utils.MyPath;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawView extends View implements MyPath.DrawCorrdinateListener{
	public DrawStatusListener drawStatusListener;
	public SingleTapListener singTapListener;
	private boolean isRelease;
	private List<Map<String, Object>> photoBitmapList;
	private List<Map<String, Object>> deletePhotoBitmapList;
	private List<Map<String, Object>> speakList;
	private List<Map<String, Object>> deleteSpeakList;
	private List<Map<String, Object>> linkTextList;
	private List<Map<String, Object>> deleteLinkTextList;
	//save  canvase path
	private ArrayList<DrawPath> savePath,deletePath;
	private List<ArrayList<float[]>> saveCorrdinateList,deleteCorrdinateList;
	private ArrayList<float[]> partCorrdinateList;
	private List<HashMap<String, Object>> unDoOrReDoList,deleteUnDoOrReDoList;
	private Canvas mCanvas,drawCanvase,whiteCanvas;
	private HashMap<String, HashMap<String, String>> audioMap;
	private HashMap<String, HashMap<String, String>> linkTextMap;
	private ByteBuffer saveBitmapByte;
	private Bitmap drawBitmap,whiteBitmap;
	
	private Bitmap startBitmap;
	private Bitmap pauseBitmap;
	private Bitmap play4Bitmap;
	float whiteHeight;
	private int photoPosition,deletephotoPosition,speakPosition,deleteSpeakPosition,linkTextosition,deleteLinkTextPosition;
	private int savePathPosition,deleteSavePathPosition;
	boolean isCrop;
	private float maxHeight,minHeight;
	private int speakAnimationPosition=0;
	private Handler ScorllHandler;
	private Handler speakHandler;
	private Runnable runnable;
	private int speakListPosition,linkTextListPosition;
	private float velocitX;
	private Matrix drawMatrix=new Matrix();
	private Matrix saveDrawMatrix=new Matrix();
	private Matrix currentMatrix=new Matrix();
	private Matrix speakMatrix=new Matrix();
	private int addCanvasHeight=0;
	private float mScaleFactor=1.0f;
	private Matrix saveMScaleFactorMatirx=new Matrix();
	private Matrix saveLimitScalMatrix=new Matrix();

	public interface SingleTapListener{
		//单击
		public void singleTapCanvas();
		//长按对话气泡
		public void longPressTapToSpeak(HashMap<String, Object> speak,int position);
		//单击对话气泡
		public void singleTapToSpeak(HashMap<String, Object> speak,int position);
		//进入上传下载界面
		public void enterMenu(boolean isHasAudio,String audioUrl,boolean isHasLinkText,String linkText);
		//开始画图
		public void startDraw();
		
		//单击链接文字
		public void singleTapToLinkText(HashMap<String, Object> linkText,int position);
	}
	public interface DrawStatusListener{
		public void none();
		
		public void undo();
		public void redo();
		public void down(MotionEvent event);
		public void move();
	}
	
	
	public void setSingTapListener(SingleTapListener singTapListener) {
		this.singTapListener = singTapListener;
	}

 
	public void setDrawStatusListener(DrawStatusListener drawStatusListener) {
		this.drawStatusListener = drawStatusListener;
	}

	

	private Activity mActivity;
	
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int speakTouchNum=0,linkTextTouchNum=0;
			// counts the speak items checked without a hit
			int i=0;
			if(speakList != null && speakList.size()>0){
				// Walks from the last item down so the most recently added bubble, drawn on top,
				// wins when several overlap.
				speakListPosition=speakList.size()-1;
				for (; i < speakList.size(); i++,speakListPosition--) {
					HashMap<String, Object> speak=(HashMap<String, Object>) speakList.get(speakListPosition);
					Matrix saveMatrix =(Matrix) speak.get("matrix");
					// 24 marks a speak bubble in isTouchView; link text uses 26 below.
					if(isTouchView(saveMatrix, 24, e.getX(),e.getY())){
						if(singTapListener!=null){
							singTapListener.singleTapToSpeak(speak,speakListPosition);
							speakTouchNum++;
						}
						break;
					}		
				}
			}
			// Link text is hit-tested only when no speak bubble took the tap; with no speak list
			// the threshold is 0, so link text is always checked.
			if(linkTextList != null && linkTextList.size()>0 && i >= (speakList == null ? 0 : speakList.size())){
				
				linkTextListPosition=linkTextList.size()-1;
				for (int j = 0; j < linkTextList.size(); j++,linkTextListPosition--) {
					HashMap<String, Object> linkText=(HashMap<String, Object>) linkTextList.get(linkTextListPosition);
					Matrix saveMatrix =(Matrix) linkText.get("matrix");
					if(isTouchView(saveMatrix, 26, e.getX(),e.getY())){
						if(singTapListener!=null){
							singTapListener.singleTapToLinkText(linkText,linkTextListPosition);
							linkTextTouchNum++;
						}
						break;
					}		
				}
			}
			// A tap that reached a listener on a bubble or link text is consumed here and does not
			// also count as a tap on the canvas.
			if(speakTouchNum!=0 || linkTextTouchNum !=0 ){
				return true;
			}
			if(singTapListener!=null){
				singTapListener.singleTapCanvas();
			}
			return true;
		}
		public void onLongPress(MotionEvent e) {
			int i=0;
			if(speakList != null && speakList.size()>0){
				for (i = 0,speakListPosition=speakList.size()-1; i < speakList.size(); i++,speakListPosition--) {
					HashMap<String, Object> speak=(HashMap<String, Object>) speakList.get(speakListPosition);
					Matrix saveMatrix =(Matrix) speak.get("matrix");
					if(isTouchView(saveMatrix, 24, e.getX(),e.getY())){
						if(singTapListener!=null){
							singTapListener.longPressTapToSpeak(speak,speakListPosition);
						}
						break;
					}		
				}
			}
			
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			velocitX=distanceX;
			return false;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mScaleFactor *= detector.getScaleFactor();
			// Keeps the accumulated pinch scale between 0.1 and 10, so repeated pinches cannot
			// collapse or blow up the drawing.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
			return true;
		}
	}
	
	
	private void addCanvasScrollAnimation(final int dy){
		if(dy==0){
			return;
		}
		addCanvasHeight=0;
		final float valuess[]=new float[9];
		drawMatrix.getValues(valuess);
		 // The scroll starts 200 ms later, and the captured start offset is read before any step
		 // runs.
		 ScorllHandler.postDelayed(new Runnable() {
			 public void run() {
				final float values[]=new float[9];
				drawMatrix.getValues(values);
				// Stops once the translation has moved dy past the Y offset captured when the
				// scroll began; each 10 ms step moves up by 10 px, so dy = 95 takes 10 steps.
				if(Math.abs(values[Matrix.MTRANS_Y]+dy)<Math.abs(valuess[Matrix.MTRANS_Y])){
					// The canvas and every speak and link-text matrix move by the same 10 px so
					// bubbles stay fixed against the drawing.
					drawMatrix.postTranslate(0, -10f);
					if(speakList.size()>0){
						Matrix speakMatrix =null;
						for (int i = speakList.size()-1; i >=0; i--) {
							speakMatrix =(Matrix) speakList.get(i).get("matrix");
							speakMatrix.postTranslate(0, -10f);
						}
					}
					if(linkTextList.size()>0){
						Matrix speakMatrix =null;
						for (int i = linkTextList.size()-1; i >=0 ; i--) {
							speakMatrix =(Matrix) linkTextList.get(i).get("matrix");
							speakMatrix.postTranslate(0, -10f);
						}
					}
					invalidate();
					ScorllHandler.postDelayed(this, 10);
				}else{
					// After the last step each item's "savematrix" is set to its moved "matrix"
					// and saveDrawMatrix to drawMatrix, so later gestures start from the scrolled
					// position.
					ScorllHandler.removeCallbacks(this);
					if(speakList.size()>0){
						Matrix speakMatrix =null;
						HashMap<String, Object> speak;
						for (int i = speakList.size()-1; i >=0; i--) {
							speak=(HashMap<String, Object>) speakList.get(i);
							speakMatrix =(Matrix) speak.get("savematrix");
							speakMatrix.set((Matrix) speak.get("matrix"));
						}
					}
					if(linkTextList.size()>0){
						Matrix speakMatrix =null;
						HashMap<String, Object> speak;
						for (int i = linkTextList.size()-1; i >=0 ; i--) {
							speak=(HashMap<String, Object>) linkTextList.get(i);
							speakMatrix =(Matrix) speak.get("savematrix");
							speakMatrix.set((Matrix) speak.get("matrix"));
						}
					}
					saveDrawMatrix.set(drawMatrix);
				}
				
			 }
		
		 }, 200);
	}
	
	
	/**
	 * Returns -1 when fewer than two pointers are down, so callers can tell "no pinch" from a real
	 * distance.
	 */
	private float distance(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return -1;
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}
	private PointF mid(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return null;
		float x = (event.getX(1) + event.getX(0)) / 2;
		float y = (event.getY(1) + event.getY(0)) / 2;
		return new PointF(x, y);
	}
	/**
	 * Angle in degrees from pointer 1 toward pointer 0, in the range -180 to 180; 0 with fewer
	 * than two pointers.
	 */
	private float rotation(MotionEvent event) {
		if (event.getPointerCount() < 2)
			return 0;
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		float angle=(float) Math.toDegrees(radians);
		return angle;
	}  
	

	public void playSpeakAnimation(int speakPosition){
		HashMap<String, Object> speak=(HashMap<String, Object>) speakList.get(speakPosition);
		speak.put("bitmap", pauseBitmap);
		invalidate();
	}
	Handler speakAnimationHandler;
	public void deleteSpeakModeAnimation(){
		speakHandler=new Handler();
		// Sends 0, 1, 2, 3 to speakAnimationHandler every 75 ms and then wraps, a cycle of 300 ms.
		runnable=new Runnable() {
			@Override
			public void run() {
				 
				Message msg=new Message();
				msg.what=speakAnimationPosition;
				speakAnimationHandler.sendMessage(msg);
				
				speakAnimationPosition++;
				if(speakAnimationPosition==4){
					speakAnimationPosition=0;
				}
				// Clearing speakHandler in stopDeleteSpeakAnimation ends the loop: the next run
				// sends one more frame and then posts nothing.
				if(speakHandler!=null){
					speakHandler.postDelayed(this, 75);
				}
			}
		};
		speakHandler.post(runnable);
	}
	public void stopDeleteSpeakAnimation(){
		if(runnable!=null){
			runnable=null;
		}
		if(speakHandler!=null){
			speakHandler=null;
		}
		// Every bubble is reset to the play4 bitmap, whichever one was animating.
		if(speakList != null && speakList.size()>0){
			for (Map<String, Object> map:speakList) {
				map.put("bitmap", play4Bitmap);
			}
		}
		speakAnimationPosition=0;
	}	
	

	public void stopSpeakAnimation(int speakPosition,boolean isPause){
		// Out-of-range positions are ignored, so a stale index after a deletion does nothing.
		if(speakPosition>=0 && speakList.size()>speakPosition){
			HashMap<String, Object> speak=(HashMap<String, Object>) speakList.get(speakPosition);
			if(isPause){
				speak.put("bitmap", startBitmap);
			}else{
				speak.put("bitmap", play4Bitmap);
			}
			speakAnimationPosition=0;
			invalidate();
		}
	}	
	

	 
	public boolean deleteSpeak(int position,int dooRedoListPosition) {
		boolean result=true;
		HashMap<String , Object> speak=(HashMap<String, Object>) speakList.get(position);
		speakList.remove(position);
		deleteSpeakList.add(speak);

		// The undo/redo entry is removed by its own index, which the caller must pass and which is
		// separate from the speak index.
		unDoOrReDoList.remove(dooRedoListPosition);
		
		// Speak items recorded after the removed undo entry shift down one so their "position"
		// still points at their own undo entry.
		for (Map<String, Object> map:speakList) {
			int savePosition=Integer.parseInt(map.get("position")+"");
			if(savePosition>=dooRedoListPosition){
				map.put("position", savePosition-1); 
			}
		}
		for (HashMap<String , Object> map:unDoOrReDoList) {
			// Each undo entry holds its index under the key named by its "type" value; the index
			// is compared against the removed speak index.
			int savePosition=Integer.parseInt(map.get(map.get("type"))+"");
			if(savePosition>=position){
				map.put("speak", savePosition-1 +""); 
			}
		}
		if(speakPosition!=0){
			speakPosition = speakPosition -1;
		}
		saveDeleteSpeakF(true);
		invalidate();
		// Returns true only when this removal left the speak list empty.
		if(speakList.size()!=0){
			result=false;
		}
		return result;
	}
	public void deleteLinkText(int position,int dooRedoListPosition) {
		HashMap<String , Object> linkText=(HashMap<String, Object>) linkTextList.get(position);
		linkTextList.remove(position);
		deleteLinkTextList.add(linkText);
		
		// Unlike deleteSpeak, the undo/redo entry is not removed here, but later link-text
		// positions are still shifted down by one.
		for (Map<String, Object> map:linkTextList) {
			int savePosition=Integer.parseInt(map.get("position")+"");
			if(savePosition>=dooRedoListPosition){
				map.put("position", savePosition-1); 
			}
		}
		
		for (HashMap<String, Object> map:unDoOrReDoList) {
			int savePosition=Integer.parseInt(map.get(map.get("type"))+"");
			if(savePosition>=position){
				map.put("link_url", savePosition-1 +""); 
			}
		}
		if(linkTextosition!=0){
			linkTextosition = linkTextosition -1;
		}
		saveDeleteLinkTextF(true);
		invalidate();
	}
	
	public void relaese(final boolean isShare){
		 // Release runs 300 ms later on the main looper; when sharing, nothing is freed.
		 Handler handler=new Handler(mActivity.getMainLooper());
		 handler.postDelayed(new Runnable(){
			 public void run() {
				 if(!isShare){
						gcResource();
				 }
			 }
		 }, 300);
	}
	private void gcResource(){
		// Positions and matrices go back to their initial state before the lists are dropped, so
		// the view is reset even where a list was already null.
		isRelease=true;
		 whiteHeight=-1;
		 isCrop=false;
		 maxHeight=0;
		 minHeight=0;
		 photoPosition=0;
		 deletephotoPosition=0;
		 speakPosition=0;
		 deleteSpeakPosition=0;
		 linkTextosition=0;
		 deleteLinkTextPosition=0;
		 savePathPosition=0;
		 deleteSavePathPosition=0;
		 
		drawMatrix.reset();
		saveDrawMatrix.reset();
		currentMatrix.reset();
		saveMScaleFactorMatirx.reset();
		saveLimitScalMatrix.reset();

			 if(photoBitmapList!=null && photoBitmapList.size()>0){
				 photoBitmapList.clear();
			}
			 // Every list is set to null afterwards; methods that read speakList or linkTextList
			 // without a null check must not run after this.
			 photoBitmapList=null;
			 if(deletePhotoBitmapList!=null && deletePhotoBitmapList.size()>0){
				 deletePhotoBitmapList.clear();
			}
			 deletePhotoBitmapList=null;
			 if(speakList!=null && speakList.size()>0){
				 speakList.clear();
			}
			 speakList=null;
			 if(deleteSpeakList!=null && deleteSpeakList.size()>0){
				 deleteSpeakList.clear();
			} 
			 deleteSpeakList=null;
			 if(savePath!=null && savePath.size()>0){
				 savePath.clear();
			}
			 savePath=null;
			 if(deletePath!=null && deletePath.size()>0){
				 deletePath.clear();
			}
			 deletePath=null;
			 if(saveCorrdinateList!=null && saveCorrdinateList.size()>0){
				 saveCorrdinateList.clear();
			}
			 saveCorrdinateList=null;
			 if(deleteCorrdinateList!=null && deleteCorrdinateList.size()>0){
				 deleteCorrdinateList.clear();
			 }
			 deleteCorrdinateList=null;
			 if(partCorrdinateList!=null && partCorrdinateList.size()>0){
				 partCorrdinateList.clear();
			}
			 partCorrdinateList=null;
			 if(unDoOrReDoList!=null && unDoOrReDoList.size()>0){
				 unDoOrReDoList.clear();
			}
			 unDoOrReDoList=null;
			 if(deleteUnDoOrReDoList!=null && deleteUnDoOrReDoList.size()>0){
				 deleteUnDoOrReDoList.clear();
			}
			 deleteUnDoOrReDoList=null;
			 mCanvas=null;
			 drawCanvase=null;
			 whiteCanvas=null;
			 if(audioMap!=null){
				 audioMap.clear();
			}
			 if(linkTextMap!=null){
				 linkTextMap.clear();
			}
			 audioMap=null;
			 linkTextMap=null;
			 // Only drawBitmap is recycled, and only when it is not recycled already; whiteBitmap
			 // just loses this reference.
			 if(drawBitmap !=null && !drawBitmap.isRecycled()){
				 drawBitmap.recycle();
			}
			 drawBitmap =null;
			 whiteBitmap =null;
			 saveBitmapByte =null;
	        System.gc();
	}
}
