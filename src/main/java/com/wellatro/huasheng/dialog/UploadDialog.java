/*
 * Uploads one saved drawing work, meaning its picture and recorded audio files, and then opens the
 * share screen. On show it loads the work's database row. If the work is already uploaded with a
 * cached code, the dialog goes straight to the finished state. Otherwise it posts the work's
 * cached metadata to get an id, an encrypt prefix and an upload token. It then sends files to
 * Qiniu one at a time, picture first, and finally posts the returned keys. The click handler and
 * the asynchronous callbacks share uploadStatus and isCanceled, and progress goes from the SDK
 * callback through calProgressPercent to progressHandler on the main thread.
 */
package com.wellatro.huasheng.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.ACache;
import com.wellatro.huasheng.utils.JsonHelper;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.utils.ShareUtils;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.activity.ShareFragmentActivity;
import com.wellatro.huasheng.dbwork.AudioTable;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dbwork.WorkTable;
import com.wellatro.huasheng.netbase.BaseResponseBean;
import com.wellatro.huasheng.netbase.DataManager;
import com.wellatro.huasheng.netbase.ResponseCastJsonLisitener;
import com.wellatro.huasheng.netbase.requestbean.GetQiniuTokenRequest;
import com.wellatro.huasheng.netbase.requestbean.UploadInfoRequestBean;
import com.wellatro.huasheng.netbase.requestbean.UploadKeyInfoReqeuest;
import com.wellatro.huasheng.netbase.responsebean.GetQiniuTokenResponse;
import com.wellatro.huasheng.netbase.responsebean.UploadInfoResponseBean;
import com.wellatro.huasheng.view.PowerImageView;
import com.wellatro.huasheng.view.ProgressWheel;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadDialog extends Dialog implements View.OnClickListener,
		View.OnTouchListener

{

	private static final int uploadSizeLimit = 1024 * 10;
	// 分片上传块的大小 , 单位字节byte

	private static final String uploadSizeURL = "https://api.upload-host.example/api.php?s=/Upload/androidUploadFile";
	private static final String UPLOAD_ONLYCODE_KEY = "ID";
	private static final String UPLOAD_IMAGE_KEY = "image";
	private static final String UPLOAD_SOUND_KEY = "sound";
	private static final String UPLOAD_SOUND_KEY_KEY = "key";
	private int totalUploadCubeNum;

	/**
	 * Sum of the byte lengths of the picture and all audio files, filled in zipAndUpload; it is
	 * the denominator of every progress share.
	 */
	private double totalSize;
	private List<byte[]> totalUploadByteList;

	boolean isPureWork;
	private Activity activity;
	private View view;
	private ImageView imageView;
	private ProgressWheel progressWheel;
	private ImageView closeIv;
	/**
	 * Database id as a string; gotoShare and uploadFinish parse it with Integer.parseInt, so it
	 * must be numeric.
	 */
	private String workId;
	private View uploadClickView;
	private TextView progressTv;
	private PowerImageView powerImageView;

	private Handler progressHandler;

	private static final int PROGRESS_RATE = 1;

	/**
	 * Server id for this work, read from the cache key workOnlyCode plus workId or taken from the
	 * upload-info response; it goes with the key post and to the share screen.
	 */
	private String onlyCode;
	private Bitmap bluryBtimap;
	private ACache aCache;

	private DefaultHttpClient uploadClient;

	/**
	 * Read by onClick: 0 idle or paused, 1 uploading, 2 finished, 3 key post in flight, 4 key post
	 * rejected. Being static, one value is shared by every instance.
	 */
	private static int uploadStatus = 0;

	private static final String TYPE_SPEAK = "speak";
	private static final String TYPE_PIC = "pic";

	private String shareLink;

	private String path;
	/**
	 * Returned by the upload-info call; its first six characters prefix every file key, so it must
	 * be at least six characters long.
	 */
	private String encrypt;
	private String workMd5;

	private File zipFile;

	private int alreadyUploadCube;
	private String picPath;

	private ButtonClickLisitener lisitener;

	public interface ButtonClickLisitener {
		void onClick(int action);
	}

	public final static int DELETE = 1;
	public final static int CANCEL = 3;

	private String picKey;
	/**
	 * The head of each list is the file in flight and is removed only after a 200 response, so a
	 * file that fails stays at the front and is tried again.
	 */
	private ArrayList<File> uploadFilePicArray;

	private ArrayList<File> uploadFileAudioArray;

	private HashMap<String, Double> cubeAlreadyUploadMap; // 保存每个上传块的上传进度，
	// 通过key来区分是哪个块，用以计算总的上传百分比

	private ArrayList<String> audioJsonKeyList; // 保存语音所有上传后的关键字

	/**
	 * what 0 stops the animation and offers to start again, as sent after a failure or pause; 1
	 * restarts it with the cancel caption; 2 stops it with the finished caption.
	 */
	Handler upLoadHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				powerImageView.setStop();
				progressTv.setText(activity.getString(R.string.share_start));
				break;
			case 1:
				powerImageView.setplay(0f);
				progressTv.setText(activity.getString(R.string.cancel_upload));
				break;
			case 2:
				powerImageView.setStop();
				progressTv.setText(activity.getString(R.string.finish_upload));
				break;

			}
		}
	};
	/**
	 * Upload token from the info response; while it is set, a resume skips the info call and
	 * reuses it.
	 */
	private String accessToken;
	private String zipMd5;

	public UploadDialog(Activity activity, String workId) {
		super(activity, R.style.dialog_upload_prompt);
		this.activity = activity;
		this.workId = workId;
		this.bluryBtimap = bluryBtimap;

		view = LayoutInflater.from(activity).inflate(R.layout.old_dialog_upload,
				null);
		addContentView(view, new LinearLayout.LayoutParams(Util
				.getScreenWidth(activity), Util.getScreenHeight(activity)));
	}

	/**
	 * A null argument is ignored, keeping any listener set before.
	 */
	public void setButtonClickListener(ButtonClickLisitener lisitener) {
		if (lisitener != null) {
			this.lisitener = lisitener;
		}
	}

	private void initView() {

		// Fresh lists, map and client on every show, so queued files and progress from an earlier
		// show are dropped.
		uploadClient = new DefaultHttpClient();

		uploadFilePicArray = new ArrayList<File>();
		uploadFileAudioArray = new ArrayList<File>();

		cubeAlreadyUploadMap = new HashMap<String, Double>();

		imageView = (ImageView) view.findViewById(R.id.blurry_img);
		if (bluryBtimap != null) {
			imageView.setImageBitmap(bluryBtimap);
		}

		progressWheel = (ProgressWheel) view
				.findViewById(R.id.upload_progress_lyt);
		progressWheel.setProgress(180);

		powerImageView = (PowerImageView) view
				.findViewById(R.id.action_move_iv);

		uploadClickView = (View) view.findViewById(R.id.upload_click_lyt);
		uploadClickView.setOnClickListener(this);
		progressTv = (TextView) view.findViewById(R.id.progress_tv);
		closeIv = (ImageView) view.findViewById(R.id.upload_close_iv);
		closeIv.setOnClickListener(this);

		closeIv.setOnTouchListener(this);

		uploadStatus = 0;// 未上传

		aCache = ACache.get(activity);

		// Falls back to the last work id kept in the cache when none was passed in.
		if (workId != null) {
			Log.e("workId", workId + "");
		} else if (aCache.getAsString("lastWorkId") != null) {
			workId = aCache.getAsString("lastWorkId");
		}
		progressTv.setText(String.format(
				activity.getString(R.string.upload_progress_tip), 0 + ""));
		progressWheel.setProgress(0);
		uploadStatus = 1;// 正在上传
		isCanceled = false;
		powerImageView.setplay(0f);
		zipAndUpload();
		// Bound to the main looper so progress callbacks update the views on the UI thread.
		progressHandler = new Handler(activity.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				int per;
				switch (msg.what) {
				// what 1 (PROGRESS_RATE) carries the overall fraction from 0 to 1; updates are
				// ignored once the upload is cancelled.
				case 1:
					if (msg.obj != null && !isCanceled) {
						// The fraction is scaled to 360 degrees and the rounded value is cut at
						// its first dot, keeping only the whole part, e.g. 0.25 gives 90.0 and
						// sets 90.
						per = Integer.parseInt((Util.round(Double
								.valueOf(((Double) msg.obj).doubleValue() * 360),
								1)
								+ "").split("\\.")[0]);
						progressWheel.setProgress(per);
						progressTv
								.setText(String
										.format(activity
												.getString(R.string.upload_progress_tip),
												(Util
														.round(Double
																.valueOf(((Double) msg.obj)
																		.doubleValue() * 100),
																1) + "")));

						// Completion is detected by comparing the shown caption with the same
						// template filled with 100.0.
						if (progressTv
								.getText()
								.equals(String
										.format(activity
												.getString(R.string.upload_progress_tip),
												"100.0"))) {
							progressTv.setText(activity
									.getString(R.string.finish_upload));
							powerImageView.setStop();
							// 上传完成后，点击图片跳转至分享页面
						}
					}
					break;
				case 2:
					if (arrayEntity != null) {
					}
					break;
				}
				super.handleMessage(msg);
			}

		};

	}

	private ByteArrayEntity arrayEntity;

	@Override
	public void show() {

		// initView runs before every show, so each show resets state and starts the upload again.
		initView();
		super.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_click_lyt:
			// Idle or paused: resume. With a token from an earlier info response the files upload
			// straight away; otherwise the info call is made again.
			if (uploadStatus == 0) {
				powerImageView.setplay(0f);
				try {
					WorkTable workTableFromId = DbManager.getInstance().dbUtils
							.findFirst(Selector.from(WorkTable.class)
									.where("id", "=", workId));
					uploadStatus = 1;// 正在上传
					// Both branches resume the same way; this one only logs a continue step and
					// shows the continue caption when earlier progress or an id exists.
					if (workTableFromId.isUpload || !cubeAlreadyUploadMap.isEmpty() || onlyCode != null) {
						SaveUserStep.getInstance().addAction(
								"upload_continue", System.currentTimeMillis()
										+ "");
						progressTv.setText(activity
								.getString(R.string.upload_continues));
						// Clears the pause flag so uploadQiniuTest and the SDK cancel signal let
						// the upload run.
						isCanceled = false;
						if (accessToken == null){
							newUplaodInfo();
						} else {
							uploadQiniuTest(accessToken);
						}
					} else {
						if (accessToken == null){
							newUplaodInfo();
						} else {
							uploadQiniuTest(accessToken);
						}
					}

				} catch (DbException e) {
					e.printStackTrace();
				}

			} else if (uploadStatus == 1) {
				// Uploading: pause. isCanceled makes the SDK's cancellation signal return true,
				// and uploadQiniuTest starts no new file while it stays set.
				powerImageView.setStop();
				SaveUserStep.getInstance().addAction("upload_pause",
						System.currentTimeMillis() + "");
				uploadStatus = 0;// 停止上传
				isCanceled = true;
				upLoadHandler.sendEmptyMessage(0);

			} else if (uploadStatus == 2) {// 上传完成
				gotoShare();
			} else if (uploadStatus == 4){
				// Key post rejected: only the final key post is retried, since the files are
				// already up.
				uploadKey();
			}
			break;
		case R.id.upload_close_iv:
				dismissDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Passes isPureWork, the numeric workId and onlyCode to the share screen, closes the dialog,
	 * which also cancels any upload, and finishes the calling activity.
	 */
	private void gotoShare() {
		Intent gotoShareIntent = new Intent(activity,
				ShareFragmentActivity.class);
		gotoShareIntent.putExtra("isPureWork", isPureWork);
		gotoShareIntent.putExtra("workId", Integer.parseInt(workId));
		gotoShareIntent.putExtra("onlyCode", onlyCode);
		dismissDialog();
		SaveUserStep.getInstance().addAction("upload_share",
				System.currentTimeMillis() + "");
		activity.startActivity(gotoShareIntent);
		((Activity) activity).finish();
	}

	// 上传前检验，画笔工作是否已经上传过或者生成过onlyCode
	private void zipAndUpload() {
		try {
			onlyCode = aCache.getAsString("workOnlyCode" + workId);
			WorkTable workTableFromId = DbManager.getInstance().dbUtils
					.findFirst(Selector.from(WorkTable.class).where(
							"id", "=", workId));

			if (workTableFromId != null) {
				// A work marked uploaded with a non-empty cached code needs nothing sent: the
				// dialog shows finished and a tap opens sharing.
				if (workTableFromId.isUpload && onlyCode != null
						&& !onlyCode.equals("")) {
					isPureWork = ShareUtils.isPureWork(workId);
					uploadStatus = 2;// 上传完成
					progressWheel.setProgress(360);
					progressTv.setText(activity
							.getString(R.string.finish_upload));
					powerImageView.setStop();

				} else {
					workMd5 = workTableFromId.md5.toString();
					List<AudioTable> audioTable = DbManager.getInstance()
							.dbUtils
							.findAll(
									Selector.from(AudioTable.class).where(
											"wid", "=", workId));

					// The picture comes from getWhiteStr's path and is always queued first.
					File pictureFile = new File(workTableFromId.getWhiteStr());
					uploadFilePicArray.add(pictureFile);
					totalSize += uploadFilePicArray.get(0).length();// 得到总文件大小

					// 添加语音文件
					if (audioTable != null && audioTable.size() > 0) {
						int i = 0;
						// i matches each new file's position because the audio list was just
						// created empty by initView.
						for (AudioTable item : audioTable) {
							uploadFileAudioArray.add(new File(item.getPath()));
							totalSize += uploadFileAudioArray.get(i).length();
							i++;
						}
					}

					newUplaodInfo();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts delayed retries of the info call; it is never reset, so at most two retries happen
	 * per dialog instance.
	 */
	int retryTimes = 0;

	/**
	 * Posts the work's cached stroke JSON, audio, link and photo strings with device details and
	 * crop bounds. Then it stores the returned id, path, encrypt prefix and token before uploading
	 * files.
	 */
	private void newUplaodInfo() {
		progressTv.setText(activity.getString(R.string.upload_info));
		aCache = ACache.get(activity);
		final String json = aCache.getAsString(workId + "guiji");
		final String audio = aCache.getAsString(workId + "audio");
		final String link = aCache.getAsString(workId + "link_url");
		final String photo = aCache.getAsString(workId + "photo");
		isPureWork = ShareUtils.isPureWork(workId);

		TelephonyManager tm = (TelephonyManager) activity.getSystemService(
				Context.TELEPHONY_SERVICE);
		DataManager.getinstance().postData(
				new UploadInfoRequestBean(json, audio, link, photo, "1000", tm
						.getDeviceId(), "android", Build.VERSION.RELEASE,
						android.os.Build.MODEL, Util.getScreenWidth(activity)
								+ "", workId + "", zipMd5, getCutJsonString()),
				UploadInfoResponseBean.class, new ResponseCastJsonLisitener() {

					@Override
					public void onSuccess(Object obj) {
						if (obj != null) {
							UploadInfoResponseBean uploadInfoBean = (UploadInfoResponseBean) obj;
							// Code 444444 is retried after two seconds while fewer than two
							// retries were made; a third such reply falls through to the id check.
							if (uploadInfoBean.errcode.equals("444444") && retryTimes < 2) {
								new Handler().postDelayed(new Runnable(){

								@Override
									public void run() {
										newUplaodInfo();
									}}, 2000);
								retryTimes = retryTimes + 1;
							} else if (uploadInfoBean.id != null) {
								onlyCode = uploadInfoBean.id;
								path = uploadInfoBean.path;
								encrypt = uploadInfoBean.encrypt;
								accessToken = uploadInfoBean.token;

								if (accessToken != null) {
									uploadQiniuTest(accessToken);
								}
								else
									uploadFailed();
							} else {
								uploadFailed();
							}

						} else {
							uploadFailed();
						}

					}

					@Override
					public void onFailur(String message) {
						uploadFailed();
					}
				});
	}

	/**
	 * Uploads the head of a queue and, from its completion callback, calls itself for the next
	 * file until both lists are empty, then posts the keys. Nothing happens while isCanceled is
	 * set, which ends the chain after a pause or close.
	 */
	private void uploadQiniuTest(String token) {
		if (!isCanceled) {
			uploadStatus = 1;

			File uploadfile = null;

			final String qiniuDocumentName;
			int type = 0;
			// Keys share a base of encrypt's first six characters and the time in seconds, e.g.
			// prefix abcdef at 1234 seconds gives abcdef_1234.jpg for the picture.
			String autoNum = encrypt.substring(0, 6);
			qiniuDocumentName = autoNum + "_"
					+ System.currentTimeMillis() / 1000;
			String stringKey = qiniuDocumentName;
			if (uploadFilePicArray != null && uploadFilePicArray.size() > 0) {
				type = 0;// 图片类型
				uploadfile = uploadFilePicArray.get(0);
				stringKey = qiniuDocumentName + ".jpg";
			} else if (uploadFileAudioArray != null
					&& uploadFileAudioArray.size() > 0) {

				type = 1;// 音频类型
				uploadfile = uploadFileAudioArray.get(0);
				// index grows on every successful file, picture included, so after the picture the
				// first audio key ends in _1.spx.
				stringKey = qiniuDocumentName + "_" + index + ".spx";
			} else {
				// Both queues empty, as when resuming after all files were sent: go straight to
				// the key post.
				uploadKey();
				return;
			}

			final int finalType = type;
			
			
			
			
			DataManager.getinstance().uploadFileToQiniuBreak(uploadfile, token,
					stringKey, new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info,
								JSONObject response) {
							// On 200 the finished file leaves its queue and its returned key is
							// kept for the key post.
							if (info.statusCode == 200) {
								index++;
								if (finalType == 0) {
									if (uploadFilePicArray != null
											&& uploadFilePicArray.size() > 0) {
										uploadFilePicArray.remove(0);
									}
									picKey = key;
								} else {
									if (uploadFileAudioArray != null
											&& uploadFileAudioArray.size() > 0) {
										uploadFileAudioArray.remove(0);
									}
									if (audioJsonKeyList == null) {
										audioJsonKeyList = new ArrayList<String>();
										audioJsonKeyList.add(key);
									} else {
										audioJsonKeyList.add(key);
									}

								}
							} else {
								// These codes stop the chain and return to idle. Any other non-200
								// code leaves the file at the head of its queue and falls through,
								// so it is uploaded again.
								switch (info.statusCode) {
								case -1005:
								case -1004:
								case -1003:
								case -1001:
								case -1:
									
									uploadFailed();
									return;//不作处理，使上传停止


								}
							}

							// The key post starts only when both queues are drained; otherwise the
							// next file, or the same one after a failure, is sent with the same
							// token.
							if (uploadFilePicArray.size() == 0
									&& uploadFileAudioArray.size() == 0) {
								uploadKey();
								Log.e("qiniu",
										key + ",\r\n " + info + ",\r\n "
												+ response);
							}

							else {
								Log.e("qiniu",
										key + ",\r\n " + info + ",\r\n "
												+ response);
								uploadQiniuTest(token);

							}
						}
					}, new UploadOptions(null, null, false,

					new UpProgressHandler() {
							public void progress
			
							(String key, 
					double percent) {
								// The file in flight is still the head of its queue, so its length
								// weights the SDK's per-file percent.
								double currentSize = 0;
								if (finalType == 0) {
									if (uploadFilePicArray.size() > 0) {
										currentSize = uploadFilePicArray.get(0)
												.length();
									}
								} else {
									if (uploadFileAudioArray.size() > 0) {
										currentSize = uploadFileAudioArray
												.get(0).length();
									}
								}
								// Skipped when the queue is already empty or the file has zero
								// length.
								if (currentSize != 0) {
									double totalPercent = calProgressPercent(
											currentSize, percent, key);
									Message msg = new Message();
									msg.obj = totalPercent;
									msg.what = PROGRESS_RATE;
									progressHandler.sendMessage(msg);
								}
							}
						},
					new UpCancellationSignal() {
						@Override
						public boolean isCancelled() {
							// Polled by the SDK; returning true after a pause or close stops the
							// transfer.
							return isCanceled;
						}
					}));
			

		}
	}

	/**
	 * Returns the audio keys as a JSON string, or an empty string when no audio was uploaded or
	 * conversion fails.
	 */
	private String generatorUploadJson(){
		String json = "";
    	if(audioJsonKeyList != null){
			try {
				json = JsonHelper.toJSON(audioJsonKeyList).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return json;
	}
			

	int index;// 音频文件上传的索引值
	private boolean isCanceled = false;

	/**
	 * Sends the server id, picture key and audio keys JSON to complete the upload; status 3 marks
	 * the post in flight, and the guard blocks a second post meanwhile.
	 */
	private void uploadKey() {
		if (uploadStatus != 3) {
			uploadStatus = 3;
			progressTv.setText(activity.getString(R.string.upload_will_finish));
			
			String json = generatorUploadJson();
			Log.e("uploadDialog", "audioJson:" + json);
			
			DataManager.getinstance().postData(new UploadKeyInfoReqeuest(onlyCode,picKey,json),
					BaseResponseBean.class, new ResponseCastJsonLisitener() {
						@Override
						public void onSuccess(Object object) {
							if (object != null) {
								BaseResponseBean baseResBean = (BaseResponseBean) object;
								// Code 0 means accepted. Otherwise status 4 lets the next tap
								// retry only this post; it is set after uploadFailed because that
								// call resets the status to 0.
								if (baseResBean.errcode.equals("0")) {
									uploadFinish();
								} else {
									uploadFailed();
									uploadStatus = 4;
								}
							}

						}

						@Override
						public void onFailur(String message) {
							// Status stays 0 here; a tap then resumes with the kept token, finds
							// both queues empty and posts the keys again.
							uploadFailed();
						}

					});

		}
		

	}

	/**
	 * Forces progress to 1 for a full circle, then caches onlyCode and marks the work uploaded so
	 * the next show skips straight to finished. Then it opens sharing.
	 */
	private void uploadFinish() {
		uploadStatus = 2;
		Message msg = new Message();
		msg.obj = 1d;
		msg.what = PROGRESS_RATE;
		progressHandler.sendMessage(msg);
		aCache.put("workOnlyCode" + workId, onlyCode);
		DbManager.getInstance().changeWorkUpload(true,
				Integer.parseInt(workId));
		gotoShare();
	}

	/**
	 * Shows the failure toast and returns to idle so the next tap resumes.
	 */
	private void uploadFailed() {
		Util.showTextToast(activity, R.string.uploadfail);

		upLoadHandler.sendEmptyMessage(0);
		uploadStatus = 0;
	}

	/**
	 * Each upload key's entry is its file's share of the total bytes times the SDK percent,
	 * replaced on every callback; the sum is clamped to 1. E.g. with a 300 KB picture and 100 KB
	 * audio, the picture at 0.5 gives 0.375. Once it holds 0.75, audio at 0.4 adds 0.1 for 0.85.
	 */
	private double calProgressPercent(double currentSize, double percent,
			String cubeKey) {
		double totalProgress = 0;
		cubeAlreadyUploadMap.put(cubeKey, currentSize / totalSize * percent);
		Set<String> keySet = cubeAlreadyUploadMap.keySet();
		for (String mapKey : keySet) {
			totalProgress += cubeAlreadyUploadMap.get(mapKey);
		}
		Log.e("progress", totalProgress * 100 + "%" + "currentSize:"
				+ currentSize + "totalSize:" + totalSize + "percent:" + percent);
		return totalProgress > 1 ? 1 : totalProgress;
	}

	private void uploadFile() {

		DataManager.getinstance().postData(new GetQiniuTokenRequest(),
				GetQiniuTokenResponse.class, new ResponseCastJsonLisitener() {

					@Override
					public void onSuccess(Object obj) {
						if (obj != null) {
							GetQiniuTokenResponse qiniuTokenResBean = (GetQiniuTokenResponse) obj;
							uploadQiniuTest(qiniuTokenResBean.token);
						}

					}

					@Override
					public void onFailur(String message) {
					}

				});

	}

	private void caltotalCubeNum() {
		long zipLength = zipFile.length();
		RandomAccessFile randomFile = null;
		byte[] bytes = null;
		try {
			randomFile = new RandomAccessFile(zipFile, "rw");
			if (alreadyUploadCube == 0) {
				randomFile.seek(0);
			} else {
				randomFile.seek(alreadyUploadCube * uploadSizeLimit);
			}
			bytes = new byte[(int) zipFile.length()];
			randomFile.readFully(bytes);
			randomFile.close();
		} catch (Exception e) {
		}
		totalUploadByteList = new ArrayList<byte[]>();
		while (zipLength != 0) {
			if (zipLength >= uploadSizeLimit) {
				ByteArrayBuffer array = null;
				if (totalUploadCubeNum == 0) {

					array = new ByteArrayBuffer(uploadSizeLimit);
					array.append(bytes, 0, uploadSizeLimit);
				} else {

					array = new ByteArrayBuffer(uploadSizeLimit);
					array.append(bytes, uploadSizeLimit * (totalUploadCubeNum),
							uploadSizeLimit);
				}
				totalUploadCubeNum += 1;
				zipLength -= uploadSizeLimit;
				totalUploadByteList.add(array.buffer());
			} else {
				ByteArrayBuffer array = new ByteArrayBuffer((int) zipLength);
				array.append(bytes, uploadSizeLimit * (totalUploadCubeNum),
						(int) zipLength);
				totalUploadByteList.add(array.buffer());
				totalUploadCubeNum++;
				zipLength -= zipLength;
			}
		}
		totalUploadCubeNum = totalUploadCubeNum - 1;

	}

	/**
	 * Shuts down the HTTP client's connections on a background thread and replaces it with a new
	 * client.
	 */
	private void shutDownUploadClient() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				if (uploadClient != null) {
					if (arrayEntity != null) {
					}
					uploadClient.getConnectionManager().shutdown();
					uploadClient = new DefaultHttpClient();
				}
			}

		}).start();

	}

	/**
	 * Builds a JSON object of this work's cached maxY and minY, using empty strings for missing
	 * values; it returns an empty string if conversion fails.
	 */
	private String getCutJsonString() {

		HashMap<String, Object> jasonMap = new HashMap<String, Object>();
		String maxY = null;
		String minY = null;
		maxY = aCache.getAsString("work_max_y" + workId);
		minY = aCache.getAsString("work_min_y" + workId);

		jasonMap.put("maxY", maxY == null ? "" : maxY);
		jasonMap.put("minY", minY == null ? "" : minY);
		String cutJsonString = "";
		try {
			cutJsonString = JsonHelper.toJSON(jasonMap).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cutJsonString;
	}

	/**
	 * Resets the shared status to idle and sets isCanceled, so an in-flight file is cancelled and
	 * no further file starts.
	 */
	private void dismissDialog() {
		shutDownUploadClient();
		uploadStatus = 0;
		isCanceled = true;
		this.dismiss();
	}

	/**
	 * Dims the view to 70% while pressed and restores it on release; returning false lets the
	 * click still reach onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setAlpha(0.7f);

		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			v.setAlpha(1.0f);

		}
		return false;
	}

}
