/*
 * Lets the user set a title and subtitle for a saved work, then share it to a social platform,
 * send it by email or copy a link. init reads the fragment arguments and makes a watermarked copy
 * of the work's file. It also restores the text cached for this work id. onPause writes that text
 * back, and onDestroy deletes the copy. A click on a share button reuses the last link if both
 * fields still equal the text it was fetched with; otherwise it first posts the text to fetch a
 * new link and then calls shareOnlick. shareLink, saveEdit and saveContent are the state that the
 * share methods read.
 */
package com.wellatro.huasheng.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.facebook.controller.UMFacebookHandler;
import com.umeng.socialize.facebook.media.FaceBookShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.wellatro.huasheng.BaseApplication;
import com.wellatro.huasheng.R;
import com.wellatro.huasheng.utils.BitmapUtil;
import com.wellatro.huasheng.utils.FileUtil;
import com.wellatro.huasheng.Utils.ProgressUtils;
import com.wellatro.huasheng.Utils.SaveUserStep;
import com.wellatro.huasheng.utils.ShareUtils;
import com.wellatro.huasheng.utils.Util;
import com.wellatro.huasheng.activity.BaseFragment;
import com.wellatro.huasheng.dbwork.DbManager;
import com.wellatro.huasheng.dbwork.WorkTable;
import com.wellatro.huasheng.netbase.DataManager;
import com.wellatro.huasheng.netbase.ResponseCastJsonLisitener;
import com.wellatro.huasheng.netbase.requestbean.GetShareLinkRequestBean;
import com.wellatro.huasheng.netbase.responsebean.GetShareLinkResponseBean;

import java.io.File;

public class ShareFragment extends BaseFragment implements View.OnClickListener {
	private File saveFile;
	private int workId;
	private static final String TITLE_KEY = "title";
	private static final String CONTENT_KEY = "content";
	private EditText titleEdit;
	private EditText contentEdit;
	private View backIv;
	private String onlyCode;// 用于获取分享链接
	/**
	 * Set only in the success path of getShareLink, together with saveEdit and saveContent.
	 */
	private String shareLink;
	/**
	 * saveEdit and saveContent hold the field text that the current shareLink was fetched with.
	 * Both start null, and equals(null) is false on a field string, so the first share-button
	 * click always goes through getShareLink.
	 */
	private String saveEdit = null;// 保存输入框里面的数据
	private String saveContent = null;
	/**
	 * When true, the ShareUtils overloads without a url are used; when false, the link is
	 * included.
	 */
	private boolean isPureWork;
	/**
	 * Each id is wired to onClick in init and has a matching case in shareOnlick.
	 */
	private int[] ids = { R.id.copy_link, R.id.share_weixin_cricl,
			R.id.share_weixin, R.id.share_sina, R.id.share_mail,
			R.id.share_qq, R.id.share_qq_zone, R.id.share_facebook };

	@Override
	protected View setLayout(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_share, null);
		return view;
	}

	@Override
	protected void init(View view, Bundle savedInstanceState) {
		// getArguments() must be non-null here. A missing workId becomes -1, which skips the file
		// copy and makes the cache keys "title-1" and "content-1".
		isPureWork = getArguments().getBoolean("isPureWork", false);
		workId = getArguments().getInt("workId", -1);
		onlyCode = getArguments().getString("onlyCode");
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		titleEdit = (EditText) view.findViewById(R.id.share_title_edit);
		contentEdit = (EditText) view.findViewById(R.id.share_content_edit);
		backIv = view.findViewById(R.id.menu_left_iv);
		if (workId != -1) {
			WorkTable workTable = null;
			try {
				workTable = DbManager.getInstance().dbUtils.findFirst(Selector
						.from(WorkTable.class).where("id", "=", workId));
			} catch (DbException e) {
				e.printStackTrace();
			}
			// If the lookup throws or finds no row, workTable is null and no copy is made.
			if (workTable != null) {
			File file = new File(workTable.getAllPath());
			// The copy path is the original path with its last nine characters dropped; for
			// example, a 40-character path gives a 31-character newPath. sendEmail derives its
			// attachment path the same way.
			String newPath = file.getAbsolutePath().substring(0,
					file.getAbsolutePath().length() - 9);
			FileUtil.copyFile(file.getPath(), newPath);
			BitmapUtil.PrintWatermark(newPath);
			// Kept so that onDestroy can delete the watermarked copy.
			saveFile = new File(newPath);
			}
		}

		// Text is cached per work: workId 12 reads the keys "title12" and "content12", the same
		// keys onPause writes.
		String title = BaseApplication.aCache.getAsString(TITLE_KEY+workId);
		String content = BaseApplication.aCache.getAsString(CONTENT_KEY+workId);
		if (title != null) {
			titleEdit.setText(title);
		}
		if (content != null) {
			contentEdit.setText(content);
		}
		// The watchers only log a timestamped user step. Edits are detected in onClick by
		// comparing the fields with saveEdit and saveContent.
		titleEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				SaveUserStep.getInstance().addAction("upload_share_title_changed",
						System.currentTimeMillis() + "");
			}
		});
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				SaveUserStep.getInstance().addAction("upload_share_subtitle_changed",
						System.currentTimeMillis() + "");
			}
		});

	}

	@Override
	public void onClick(View v) {
		String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();
		// Any edit since the last successful fetch sends a new link request. The back icon id goes
		// straight to shareOnlick, which has no case for it.
		if (v.getId() == R.id.menu_left_iv
				|| (content.equals(saveContent) && title.equals(saveEdit))) {
			shareOnlick(v);
		} else {
			getShareLink(v);
		}
	};

	// 在点击的时候才去获取连接，当文字修改的时候，连接才去重新获取！
	private void getShareLink(final View v) {
		// Empty fields are replaced by default strings in the request only. saveEdit and
		// saveContent later store the raw field text, so an empty title is sent as
		// R.string.weixin_title but saved as "".
		ProgressUtils.getInstance().showProgressHUD(mActivity,
				getString(R.string.get_share_link), mActivity.getPackageName());
		DataManager
				.getinstance()
				.postData(
						new GetShareLinkRequestBean(onlyCode, titleEdit
								.getText().toString().equals("") ? getString(R.string.weixin_title)
								:titleEdit.getText().toString(), contentEdit
								.getText().toString().equals("") ? getString(R.string.weixin_content)
								: contentEdit.getText().toString()),
						GetShareLinkResponseBean.class,
						new ResponseCastJsonLisitener() {
							@Override
							public void onSuccess(Object bean) {
								ProgressUtils.getInstance().dismissHud();
								if (bean != null) {
									GetShareLinkResponseBean responseBean = (GetShareLinkResponseBean) bean;
									// Any other errcode shows the server's info text and leaves
									// the link and saved text unchanged, so the next click retries
									// the request.
									if (responseBean.errcode.equals("0")) {
										shareLink = responseBean.link;
										// The saved text is read from the fields when the response
										// arrives, not taken from the values that were sent.
										saveEdit = titleEdit.getText()
												.toString();
										saveContent = contentEdit.getText()
												.toString();
										// The view that was originally clicked is passed through,
										// so the chosen share runs once the link is ready.
										shareOnlick(v);
									} else {
										Util.showTextToast(mActivity,
												"" + responseBean.info);
									}
								} else {
									Util.showTextToast(mActivity,
											R.string.network_failed);
								}
							}

							@Override
							public void onFailur(String msg) {
								// On failure only the progress HUD is dismissed; the state stays
								// unchanged and no message is shown.
								ProgressUtils.getInstance().dismissHud();
							}
						});
	};

	/**
	 * Each case logs a timestamped step, then passes the stored link and saved text, not the
	 * current field text, to the matching share method.
	 */
	private void shareOnlick(View v) {
		switch (v.getId()) {
		case R.id.share_qq:
			SaveUserStep.getInstance().addAction("upload_QQ", System.currentTimeMillis()+"");
			shareToQQ(shareLink, saveEdit, saveContent);
			break;
		case R.id.share_weixin:
			SaveUserStep.getInstance().addAction("upload_Wechart", System.currentTimeMillis()+"");
			shareToWeixin(shareLink, saveEdit, saveContent);
			break;
		case R.id.share_qq_zone:
			SaveUserStep.getInstance().addAction("upload_Qzone", System.currentTimeMillis()+"");
			shareToQQZone(shareLink, saveEdit, saveContent);
			break;
		case R.id.share_sina:
			SaveUserStep.getInstance().addAction("upload_Sina", System.currentTimeMillis()+"");
			shareToSina(shareLink, saveEdit, saveContent);
			break;
		case R.id.share_weixin_cricl:
			SaveUserStep.getInstance().addAction("upload_Moment", System.currentTimeMillis()+"");
			shareToWinxinCircl(shareLink, saveEdit, saveContent);
			break;
		case R.id.share_mail:
			SaveUserStep.getInstance().addAction("upload_Email", System.currentTimeMillis()+"");
			sendEmail();
			break;
		case R.id.share_facebook:
			SaveUserStep.getInstance().addAction("upload_Facebook", System.currentTimeMillis()+"");
			shareToFb(shareLink, saveEdit, saveContent);
			break;
		case R.id.copy_link:
			SaveUserStep.getInstance().addAction("upload_Copylink", System.currentTimeMillis()+"");
			ClipboardManager clip = (ClipboardManager) mActivity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Puts shareLink on the clipboard as plain text with an empty label.
			ClipData clipData = ClipData.newPlainText("", shareLink);
			clip.setPrimaryClip(clipData);
			Util.showTextToast(mActivity, R.string.share_link_ok);
			break;
		default:
			break;
		}

	}

	/**
	 * Looks the work up again by workId. It builds a SEND intent whose text is the content, the
	 * title and the link on separate lines, using default strings for empty fields.
	 */
	private void sendEmail() {
		WorkTable workTable = null;
		try {
			workTable = DbManager.getInstance().dbUtils.findFirst(Selector
					.from(WorkTable.class).where("id", "=", workId));
		} catch (DbException e) {
			e.printStackTrace();
		}

		String content = contentEdit.getText().toString().equals("") ? getString(R.string.weixin_title)
				: contentEdit.getText().toString();
		String title = titleEdit.getText().toString().equals("") ? getString(R.string.weixin_content)
				: titleEdit.getText().toString();
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, content + "\n"
				+ title + "\n" + shareLink);
		// The attachment is the watermarked copy that init created. It is served through the app's
		// ".fileprovider" authority with read permission granted to the receiver. When no row is
		// found, the email has no attachment.
		if (workTable != null) {
			intent.putExtra(
					android.content.Intent.EXTRA_STREAM,
					FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider",
							new File(workTable.getAllPath().substring(0,
							workTable.getAllPath().length() - 9))));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setType("image/*");
		// The later setType call replaces the earlier one, so the chooser lists apps that handle
		// message/rfc822.
		intent.setType("message/rfc822");
		startActivity(Intent.createChooser(intent, "Choose Email Client"));
	}

	/**
	 * Builds the content through ShareUtils with or without the url, depending on isPureWork, and
	 * sets it on the shared controller before posting. onStart shows a toast and onComplete
	 * ignores the result; the other share methods follow the same pattern.
	 */
	private void shareToWeixin(String url, String title, String content) {
		WeiXinShareContent weixinContent = null;
		if (isPureWork) {
			weixinContent = ShareUtils.getWeixin(workId, title, content);
		} else {
			weixinContent = ShareUtils.getWeixin(url, workId, title, content);
		}
		BaseApplication.mController.setShareMedia(weixinContent);
		BaseApplication.mController.postShare(mActivity, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
						Util.showTextToast(BaseApplication.getApplication(),
								"开始分享");
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
					}
				});
	}

	private void shareToWinxinCircl(String url, String title, String content) {
		CircleShareContent circleShareContent = null;
		if (isPureWork) {
			circleShareContent = ShareUtils
					.getWeixinCircl(workId, title, content);
		} else {
			circleShareContent = ShareUtils.getWeixinCircl(url, workId, title,
					content);
		}
		BaseApplication.mController.setShareMedia(circleShareContent);
		BaseApplication.mController.postShare(mActivity,
				SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
						Util.showTextToast(BaseApplication.getApplication(),
								"开始分享");

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
					}
				});
	}

	private void shareToSina(String url, String title, String content) {
		SinaShareContent sinaShareContent = null;
		if (isPureWork) {
			sinaShareContent = ShareUtils.getSina(workId, title, content);
		} else {
			sinaShareContent = ShareUtils.getSina(url, workId, title, content);
		}
		// The Sina SSO handler is installed on the shared controller before posting, so that
		// onActivityResult can route its authorization result.
		BaseApplication.mController.getConfig().setSsoHandler(
				new SinaSsoHandler());
		BaseApplication.mController.setShareMedia(sinaShareContent);
		BaseApplication.mController.postShare(mActivity, SHARE_MEDIA.SINA,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
						Util.showTextToast(BaseApplication.getApplication(),
								"开始分享");
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
					}
				});
	}

	private void shareToQQ(String url, String title, String content) {
		QQShareContent qqShareContent = null;
		if (isPureWork) {
			qqShareContent = ShareUtils.getQQ(mActivity, workId, title,
					content);
		} else {
			qqShareContent = ShareUtils.getQQ(mActivity, url, workId, title,
					content);
		}
		BaseApplication.mController.setShareMedia(qqShareContent);
		BaseApplication.mController.postShare(mActivity, SHARE_MEDIA.QQ,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
						Util.showTextToast(BaseApplication.getApplication(),
								"开始分享");
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
					}
				});
	}

	/**
	 * Unlike the other share methods, this one ignores isPureWork and always passes the url.
	 */
	private void shareToQQZone(String url, String title, String content) {
		QZoneShareContent qqZoneShareContent = ShareUtils.getQQZone(mActivity,
				url, workId, title, content);
		BaseApplication.mController.setShareMedia(qqZoneShareContent);
		BaseApplication.mController.postShare(mActivity, SHARE_MEDIA.QZONE,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
						Util.showTextToast(BaseApplication.getApplication(),
								"开始分享");

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
					}
				});
	}

	private void shareToFb(String url, String title, String content) {
		// A new Facebook handler is created and registered with the SDK on every share, then set
		// as the SSO handler before the content is posted.
		UMFacebookHandler mFacebookHandler = new UMFacebookHandler(mActivity);
		mFacebookHandler.addToSocialSDK();
		FaceBookShareContent faceBookShareContent = null;
		if (isPureWork) {
			faceBookShareContent = ShareUtils.getFb(workId, title, content);
		} else {
			faceBookShareContent = ShareUtils.getFb(url, workId, title, content);
		}
		BaseApplication.mController.getConfig().setSsoHandler(mFacebookHandler);
		BaseApplication.mController.setShareMedia(faceBookShareContent);
		BaseApplication.mController.postShare(mActivity, SHARE_MEDIA.FACEBOOK,
				new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
						Util.showTextToast(BaseApplication.getApplication(),
								"开始分享");
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looks up the handler the shared controller holds for this requestCode. This lets a Sina
		// or Facebook authorization started by a share finish; results with no matching handler
		// are ignored.
		UMSsoHandler ssoHandler = BaseApplication.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();
		// Saved on every pause under the same per-work keys that init reads. An empty field is
		// cached as "" and restored as empty text.
		BaseApplication.aCache.put(TITLE_KEY+workId, title);
		BaseApplication.aCache.put(CONTENT_KEY+workId, content);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// saveFile stays null when no work row was found, so nothing is deleted in that case.
		if (saveFile != null) {
			saveFile.delete();
		}
		super.onDestroy();
	}
}
