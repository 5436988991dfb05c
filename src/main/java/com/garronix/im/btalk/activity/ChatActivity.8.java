package com.garronix.im.btalk.activity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.IChatingPresenter;
import com.garronix.im.base.presenter.views.IChatView;
import com.garronix.im.base.presenter.views.IShowNickView;
import com.garronix.im.base.transit.IVChatTopHintListener;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.EmotionUtils;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.btalk.modules.BTalkSDKModule;
import com.garronix.im.btalk.util.IMMessageUtil;
import com.garronix.im.btalk.view.facegridview.EmotionLayout;
import com.garronix.im.btalk.view.menupopup.MenuPopupBean;
import com.garronix.im.btalk.view.menupopup.MenuPopupWindow;
import com.garronix.im.permission.PermissionCallback;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.evsafen.sdk.tool.PageRecorder;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.JsonUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends IMBaseActivity implements View.OnClickListener, IVChatTopHintListener, View.OnFocusChangeListener, PermissionCallback, IChatView, SensorEventListener, IShowNickView, View.OnLongClickListener, PageRecorder.PageStateChangeConfiger {
	public static final String TAG = ChatActivity.class.getSimpleName();
	private TextView mNewMsgPrompt;
	private PullToRefreshListView mRefreshListView;
	private EmotionLayout mEmotionLayout;

	private String imageUrl = null;
	private int newMsgCount = 0;
	private boolean isFirstShowHistory = true;
	private IChatingPresenter chatingPresenter;
	boolean isFromChatRoom;

	private SparseArray<Uri> copyPermissionMap = new SparseArray<>();

	private Map<Integer, MenuPopupBean> mMenuPopupBeanMap = new HashMap<>(7);
	private MenuPopupWindow mMenuPopupWindow;
	/**
	 * 2 * 60 * 1000 = 120,000 ms, the window in which a sent message can still be revoked.
	 */
	private long mRevokeDelayTime = 2 * 60 * 1000L;

	@Override
	public boolean onLongClick(View v) {
		List<MenuPopupBean> menuPopupBeans = new ArrayList<>();

		// Setting a keyed tag leaves the plain tag alone, so getTag() below still returns the
		// message bound to this view.
		v.setTag(com.garronix.im.btalk.R.id.atom_ui_long_click_event, "longclick");
		Object object = v.getTag();

		// A view with no message attached consumes the long click without a menu.
		if (object == null)
			return true;

		final IMMessage chatMessage = (IMMessage) object;
		LogUtil.d(TAG, "message:" + chatMessage);

		// No menu for these types; returning true still consumes the long click.
		if (chatMessage.getMsgType() == 66 || chatMessage.getMsgType() == 10) {
			return true;
		}
		final Intent intent = new Intent();

		// These types build their own menu and skip all the common items below.
		if (chatMessage.getMsgType() == 9999) {// 特殊自定义消息类型
			customMsgMenu(chatMessage, menuPopupBeans);
			mMenuPopupWindow.show(menuPopupBeans, chatMessage, v);
			return true;
		}

		if (chatMessage.getMsgType() == 10002) {// 特殊自定义消息类型
			newCustomMsgMenu(chatMessage, menuPopupBeans);
			mMenuPopupWindow.show(menuPopupBeans, chatMessage, v);
			return true;
		}

		intent.putExtra("message", chatMessage);

		// Compares the device clock with the message time, so revoke is offered only within
		// mRevokeDelayTime of sending.
		long timeDiff = System.currentTimeMillis() - chatMessage.getTime().getTime();
		// 失败的消息，不展示撤销、分享
		if ((chatMessage.getDirection() == 0) && (chatMessage.getIsSuccess() == 2) &&
				timeDiff < mRevokeDelayTime) {
			menuPopupBeans.add(mMenuPopupBeanMap.get(8));// 撤销
		}

		// Delete and share exclude each other: a status 3 message from this side can only be
		// deleted.
		if ((chatMessage.getDirection() == 0) && chatMessage.getIsSuccess() == 3) {
			menuPopupBeans.add(mMenuPopupBeanMap.get(2));// 删除
		} else if (chatMessage.getIsSuccess() == 2 && IMMessageUtil.getInstance().canShare(chatMessage)) {
			menuPopupBeans.add(mMenuPopupBeanMap.get(1));// 分享
		}

		// Text messages get copy only when they contain text; an image-only text message gets
		// none.
		if (chatMessage.getMsgType() == 1) {
			if (ChatTextHelper.isTextMsgContainImage(chatMessage) && ChatTextHelper
					.isTextMsgContainText(chatMessage)) {// 混合类型消息
				menuPopupBeans.add(mMenuPopupBeanMap.get(5));
			} else if (!ChatTextHelper.isTextMsgContainImage(chatMessage)) {// 彻底解析后的纯文本消息
				menuPopupBeans.add(mMenuPopupBeanMap.get(5));// 复制
				menuPopupBeans.add(mMenuPopupBeanMap.get(17));
			}

		}

		menuPopupBeans.add(mMenuPopupBeanMap.get(6));

		if (chatMessage.getMsgType() != 2) {
			menuPopupBeans.add(mMenuPopupBeanMap.get(9));
		}

		if (HasPermissonTransferMeetingRecord(chatMessage)) {
			menuPopupBeans.add(mMenuPopupBeanMap.get(18));
		}

		//解析文本消息是否是graph类型消息
		if (chatMessage.getMsgType() == 1) {
			// For text messages the menu opens only after the bridge replies. Success and failure
			// both post to the main handler, so the popup is always shown on the main thread; a
			// failure shows it without the graph item.
			RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "ParseTextMessage", put(new JSONObject(), "content", chatMessage.getBody()), new RnxBridgeManager.RequestCallback() {
				@Override
				public void onSuccess(JSONObject data) throws JSONException {
					Log.i("ParseTextMessage", "success => " + data.toString());
					HandlerProvider.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							try {
								// Only status 1 adds the graph item; a missing or non-integer
								// status throws, and the menu is shown without it.
								boolean isGraph = data.getInt("status") == 1;
								if (isGraph) {
									menuPopupBeans.add(mMenuPopupBeanMap.get(16));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mMenuPopupWindow.show(menuPopupBeans, chatMessage, v);
						}
					});
				}

				@Override
				public void onFail(int code, String message) {
					Log.e("ParseTextMessage", "fail => " + code + " " + message);
					HandlerProvider.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							mMenuPopupWindow.show(menuPopupBeans, chatMessage, v);
						}
					});
				}
			});
		} else {
			mMenuPopupWindow.show(menuPopupBeans, chatMessage, v);
		}
		return true;
	}

	/**
	 * 是否有权限转播会议记录
	 *
	 * @param chatMessage
	 * @return
	 */
	private boolean HasPermissonTransferMeetingRecord(IMMessage chatMessage) {
		int msgType = chatMessage.getMsgType();
		// Only types 1, 3, 5 and 32 get the transfer-meeting-record item.
		return msgType == 1 || msgType == 3 || msgType == 5 || msgType == 32;
	}


	private boolean notShowMenu(int msgType) {
		return msgType == 10;
	}

	/**
	 * 滚动到最后一条消息并隐藏新消息提示
	 */
	private void resetNewMsgCount() {
		// The guard keeps an empty list from scrolling to position -1.
		if (mRefreshListView.getRefreshableView().getCount() > 0) {
			mRefreshListView.getRefreshableView().smoothScrollToPosition(mRefreshListView.getRefreshableView().getCount() - 1);
		}
		mNewMsgPrompt.setVisibility(View.GONE);
		newMsgCount = 0;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return true;
	}

	// 重新初始化表情栏的信息
	void handleEmojiconResult(Intent data) {
		mEmotionLayout.resetFavoriteEmotion(EmotionUtils.getFavoriteMap(this));
		mEmotionLayout.resetFavoriteTab();
	}

	public void getCameraImageResult(Intent data) {
		if (data != null) {
			if (isFromChatRoom) {
				Log.u("com.garronix.sharp.chatview.group.inputbox.camera.selected.send.click", "{}");
			} else {
				Log.u("com.garronix.sharp.chatview.single.inputbox.camera.selected.send.click", "{}");
			}
			imageUrl = data.getStringExtra("camera_path");
			chatingPresenter.sendImage(imageUrl);
		}
	}

	public void selectPhotoResult(Intent data) {
		if (data != null) {
			try {
				List<String> temp = data.getStringArrayListExtra("sel_pics");
				if (isFromChatRoom) {
					Log.u("com.garronix.sharp.chatview.group.inputbox.photoalbum.selected", JsonUtils.getGson().toJson(MapBuilder.of("type", "image")));
				} else {
					Log.u("com.garronix.sharp.chatview.single.inputbox.photoalbum.selected", JsonUtils.getGson().toJson(MapBuilder.of("type", "image")));
				}
				if (temp.size() > 0) {
					// Each selected picture is sent in turn; imageUrl ends up holding the last
					// one.
					for (String string : temp) {
						imageUrl = string;
						chatingPresenter.sendImage(imageUrl);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "ERROR", e);
			}
		}
	}

	public void selectFileResult(Intent data) {
		if (isFromChatRoom) {
			Log.u("com.garronix.sharp.chatview.group.inputbox.file.send.click", "{}");
		} else {
			Log.u("com.garronix.sharp.chatview.single.inputbox.file.send.click", "{}");
		}
		LogUtil.d(TAG, "selectFileResult()");
		final Uri uri = data.getData();
		String mFileSelectedPath = FileUtils.getPath(this, uri);
		LogUtil.d(TAG, "selectFileResult path:" + mFileSelectedPath);
		// 无法直接获取路径的content类型文件，需先复制到本地缓存再发送
		if (TextUtils.isEmpty(mFileSelectedPath) && "content".equalsIgnoreCase(uri.getScheme())) {
			// Each content uri waiting on permission gets its own request code, so the result can
			// be matched back to it: the first is 1001, the second 1002.
			int i = copyPermissionMap.size() + 1001;
			copyPermissionMap.put(i, uri);
			String[] perssions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
			// Below Android M permissions are granted at install time, so the copy starts at once.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				copyContentToLocalAndSend(uri);
			} else {
				List<String> needReqPermissions = new ArrayList<>();
				for (int j = 0; j < perssions.length; j++) {
					if (checkSelfPermission(perssions[j]) != PackageManager.PERMISSION_GRANTED) {
						needReqPermissions.add(perssions[j]);
					}
				}
				if (needReqPermissions.isEmpty()) {
					copyContentToLocalAndSend(uri);
				} else {
					// Only the permissions not yet held are requested; the copy then waits for
					// onRequestPermissionsResult.
					requestPermissions(needReqPermissions.toArray(new String[0]), i);
				}
			}
		} else {
			send(mFileSelectedPath);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request codes stored in copyPermissionMap lead to a copy; any other code is left to
		// the superclass.
		Uri uri = copyPermissionMap.get(requestCode);
		if (uri != null) {
			boolean isOK = true;
			for (int i = 0; i < permissions.length; i++) {
				// One denied permission is enough to skip the copy, though a toast is still shown
				// for every result.
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					// Permission Denied
					ShadowToast.show(Toast.makeText(this, "权限获取失败！", Toast.LENGTH_SHORT));
					isOK = false;
				} else {
					// Permission Granted
					ShadowToast.show(Toast.makeText(this, "权限获取成功！", Toast.LENGTH_SHORT));
				}
			}
			if (isOK) {
				copyContentToLocalAndSend(uri);
			}
		}
	}

	private void copyContentToLocalAndSend(Uri uri) {
		ShadowToast.show(Toast.makeText(this, "准备中...", Toast.LENGTH_SHORT));
		// The content is copied into the external cache directory, and the copy's path, not the
		// uri, is what gets sent.
		FileUtils.copyContent(this, uri, getExternalCacheDir(), new FileUtils.FinishListener() {
			@Override
			public void onFinish(File file, boolean successful, String message) {
				if (successful) {
					send(file.getPath());
				} else {
					Log.u("CopyFileError", message);
					ShadowToast.show(Toast.makeText(ChatActivity.this, "文件路径获取失败!", Toast.LENGTH_SHORT));
				}
			}
		});
	}

	private void send(String selectedFilePath) {
		File selectedFile = new File(selectedFilePath);
		// The stream is opened only to check that the file can be read and to measure it;
		// try-with-resources closes it before the path is handed on.
		try (FileInputStream selectedFileInputStream = new FileInputStream(selectedFile)) {
			// if selected file's size large than 100M will alert user that file can't send
			if (selectedFileInputStream.available() >= 100 * 1024 * 1024) {
				ShadowToast.show(Toast.makeText(this, "发送失败：无法发送大于100MB的文件", Toast.LENGTH_SHORT));
			} else {
				chatingPresenter.sendFile(selectedFilePath);
			}
		} catch (FileNotFoundException e) {
			ShadowToast.show(Toast.makeText(this, "文件不存在或已损坏!", Toast.LENGTH_SHORT));
			LogUtil.e(TAG, "FileNotFoundException e:" + e);
		} catch (IOException e) {
			ShadowToast.show(Toast.makeText(this, "文件不存在或已损坏!", Toast.LENGTH_SHORT));
			LogUtil.e(TAG, "IOException e:" + e);
		}
	}

	private void gotoJSSearch(List<IMMessage> list, int position) {
		BTalkSDKModule module = ReactHostManager.getInstance().getReactInstanceManager(RnxInitHelper.mainProjectId)
				.getCurrentReactContext().getNativeModule(BTalkSDKModule.class);
		try {
			module.forwardMessage(list, position, true, new PromiseImpl(new Callback() {
				@Override
				public void invoke(Object... args) {
					Log.d(TAG, "forwardMessage:succ");
					HandlerProvider.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							// isDestroyed() exists only from API 17; below that the toast is shown
							// without the check.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								if (isDestroyed())
									return;
							}
							ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), "转发成功", Toast.LENGTH_LONG));
							cancelMore();
						}
					});
				}
			}, new Callback() {
				@Override
				public void invoke(Object... args) {
					Log.d(TAG, "forwardMessage:fail");
					// A failure toast appears only when the first argument is a map carrying a
					// non-empty message.
					if (args[0] instanceof WritableNativeMap) {
						WritableNativeMap promisMap = (WritableNativeMap) args[0];
						if (promisMap.hasKey("message")) {
							String message = promisMap.getString("message");
							if (!TextUtils.isEmpty(message)) {
								ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), message, Toast.LENGTH_LONG));
							}
						}
					}
				}
			}));
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
		}
	}

	private void resetMessage() {
		isFirstShowHistory = true;
		chatingPresenter.setEndTouch(true);

		setViewMode(1);
		chatingPresenter.reset();
		chatingPresenter.reloadMessages();
	}

	public static void gotoChatAcitvity(Context context, String jid, String jidGroupType) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("jid", jid);
		// jidGroupType must not be null; only "groupchat" marks a group chat.
		intent.putExtra("isFromChatRoom", jidGroupType.equals("groupchat"));
		context.startActivity(intent);
	}

	/**
	 * 点击时先向RN端校验权限，有权限才执行原点击事件
	 */
	private View.OnClickListener accessIntercept(String key, View.OnClickListener listener) {
		// The wrapped listener runs only when the bridge answers with access true; a missing flag
		// counts as false, and a failed request does nothing.
		return v -> {

			JSONObject jsonObject = new JSONObject();
			JsonUtil.putKVsIgnoreNull(jsonObject, "key", key, "needAlert", true);

			RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "sharp.im.check.permission", jsonObject, new RnxBridgeManager.RequestCallback() {
				@Override
				public void onSuccess(JSONObject data) {
					boolean access = JsonUtil.getBooleanWithKeys(data, "access", false);
					LogUtil.d(TAG, "[" + key + "] access: " + access);
					if (access) {
						listener.onClick(v);
					} else {
						String message = JsonUtil.getStringWithKeys(data, "message", "");
						if (!TextUtils.isEmpty(message)) {
							ShadowToast.show(Toast.makeText(ChatActivity.this, message, Toast.LENGTH_SHORT));
						}
					}
				}

				@Override
				public void onFail(int i, String s) {

				}
			});

		};
	}

	@Override
	public boolean configPageStateChangeInfo(JSONObject params, boolean isActive) throws JSONException {
		params.put("pageDesc", "聊天页");
		return true;
	}

	/**
	 * Mutes message sounds while recording and restores the value saved at start. An end event
	 * without a start restores false, the field's default.
	 */
	private class HandleRecordEvent {
		boolean originalVal;

		public void onEventMainThread(EventBusEvent.RecordStartEvent event) {
			originalVal = CurrentPreference.getInstance().isTurnOnMsgSound();
			CurrentPreference.getInstance().setTurnOnMsgSound(false);

		}

		public void onEventMainThread(EventBusEvent.RecordEndEvent event) {
			LogUtil.d(TAG, "recordFinish");
			CurrentPreference.getInstance().setTurnOnMsgSound(originalVal);
			// Integer division drops the remainder: a duration of 2,900 becomes 2.
			chatingPresenter.sendVoiceMessage(event.recradPath, (int) (event.duration / 1000));
		}
	}
}
