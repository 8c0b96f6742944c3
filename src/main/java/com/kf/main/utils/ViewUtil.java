/*
 * Static helpers that inflate and size views, show dialogs, toasts and progress prompts, and fill
 * a game row's action button and status text, all against the shared BaseActivity.currentActivity.
 * A cached inflater follows that activity, and the alertDialog field holds the last two-button
 * prompt so a new one replaces it. The two fill methods decide "installed" by whether PhoneUtil
 * finds a launch intent, otherwise map the DownStateData record to a background and title. They
 * then attach a click listener that re-reads both at click time to launch, install, resume, pause
 * or start a download, and records a statistics event through UMengUtils.
 */
package com.kf.main.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kf.main.R;
import com.kf.main.datamanager.DownStateData;
import com.kf.main.datamanager.GameServerData;
import com.kf.main.domain.DownState;
import com.kf.main.domain.GameServer;
import com.kf.main.handler.DownHandler;
import com.kf.main.ui.AboutAPP;
import com.kf.main.ui.BaseActivity;
import com.kf.main.ui.GameServerDetailActivity;
import com.kf.main.ui.GamesPlazaActivityGroup;
import com.kf.main.ui.GamesServerListPlazaActivity;
import com.kf.main.ui.HomeActivityGroup;
import com.kf.main.ui.RefreshInterface;

import java.io.File;

public class ViewUtil {

	/**
	 * Cached inflater, rebuilt by getInflater whenever a different activity becomes current.
	 */
	private static LayoutInflater inflater;

	/**
	 * 
	 * @Title: buildView
	 * @Description: 创建view
	 * @param layout
	 * @return View
	 */
	public static View buildView(int layout) {
		// Inflated with a null parent, so the layout's root size attributes are not applied; the
		// build methods below set LayoutParams afterwards when a height is wanted.
		return getInflater().inflate(layout, null);
	}

	/**
	 * Dispatches an options-menu id; ids other than the three handled here are ignored.
	 */
	public static void selectMenuItem(int id) {
		switch (id) {
		// Only activities implementing RefreshInterface are refreshed; for any other current
		// activity this item does nothing.
		case BaseActivity.MENU_FLUSH:
			if (BaseActivity.currentActivity instanceof RefreshInterface) {
				RefreshInterface refreshInterface = (RefreshInterface) BaseActivity.currentActivity;
				refreshInterface.refresh();
			}

			break;
		case BaseActivity.MENU_QUIT:
			// The home group's view index is reset to 0 before leaving, so the next return starts
			// from the first view.
			HomeActivityGroup.showViewNumber = 0;
			PhoneUtil.goToHomeScreen();
			break;
		case BaseActivity.MENU_ABOUT:
			// The flag works as a one-shot guard: it is cleared before About starts, so repeated
			// taps open it once, and it must be true again before About can open again.
			if (BaseActivity.isRunningAbout) {
				BaseActivity.isRunningAbout = false;
				BaseActivity.currentActivity.startCOActivity(AboutAPP.class);
				Log.d(BaseActivity.currentActivity.toString(), "12133aaaaa");
			}

			break;

		}
	}

	public static void goToGamerServerDetailActivity(GameServer gameServer) {

		// A null server does nothing; otherwise the detail screen gets its data through static
		// fields rather than the intent.
		if (gameServer != null) {
			GameServerDetailActivity.currentGameServer = gameServer;
			// The caller's simple class name is stored so the fill methods can later tell, with
			// contains, which list the detail screen came from and pick the matching statistics
			// event.
			GameServerDetailActivity.fromActivityClassName = BaseActivity.currentActivity
					.getClass().getSimpleName();
			BaseActivity.currentActivity
					.startCOActivity(GameServerDetailActivity.class);
		}
	}

	/**
	 * Single-button message box with the app name as title; it is not tracked in alertDialog, so
	 * it neither replaces nor is replaced by the two-button prompts.
	 */
	public static void alert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				BaseActivity.currentActivity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		// Any exception from show() is dropped, so a failed display never reaches the caller.
		try {
			alert.show();

		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * @Title: buildListViewChild
	 * @Description:构建listview子View
	 * @param res
	 * @param heightDip
	 * @return View
	 */
	public static View buildListViewChild(int res, int heightDip) {

		View v = buildView(res);
		// A height of 0 or less leaves the inflated view without LayoutParams. Example: 48 dip at
		// density 1.5 becomes dip2px(48) = 72 px.
		if (heightDip > 0) {
			int height = dip2px(heightDip);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, height);
			v.setLayoutParams(lp);
		}

		return v;
	}

	public static View buildListViewChildByPxHeight(int res, int heightPx) {

		View v = buildView(res);
		// Always sets params; width fills the list, height is taken in pixels as given.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, heightPx);
		v.setLayoutParams(lp);

		return v;
	}

	private static LayoutInflater getInflater() {
		// && binds tighter than ||, so this reads: no inflater yet, or a current activity exists
		// and the inflater belongs to another context.
		if (inflater == null || BaseActivity.currentActivity != null
				&& inflater.getContext() != BaseActivity.currentActivity) {

			// The inflater is bound to the current activity and made again when another activity
			// becomes current; with none current the last one is kept.
			inflater = LayoutInflater.from(BaseActivity.currentActivity);
		}
		return inflater;
	}

	public static int dip2px(float dpValue) {
		// Density is read from the current activity's resources each call, so the activity must be
		// set.
		final float scale = BaseActivity.currentActivity.getResources()
				.getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to nearest. Example: 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px; 10 dip gives 15.5, so 15 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static View buildGalleryChildByDimen(int res, int heightDimen) {
		View result = null;
		// heightDimen is a dimension resource id; 0 or below skips sizing and returns the bare
		// view.
		if (heightDimen > 0) {
			// getDimension returns pixels as a float; the cast drops any fraction.
			int height = (int) BaseActivity.currentActivity.getResources()
					.getDimension(heightDimen);
			result = buildGalleryChildByPxHeight(res, height);
		} else {
			result = buildView(res);
		}
		return result;
	}

	/**
	 * 
	 * @Title: buildGalleryChildByPxHeight
	 * @Description: 构建Gallery 子View
	 * @param res
	 * @param heightPx
	 * @return View
	 */
	private static View buildGalleryChildByPxHeight(int res, int heightPx) {

		View v = buildView(res);
		// Gallery.LayoutParams are used to match the Gallery parent these children go into; width
		// fills the gallery.
		Gallery.LayoutParams lp = new Gallery.LayoutParams(
				LayoutParams.MATCH_PARENT, heightPx);
		v.setLayoutParams(lp);
		return v;
	}

	/**
	 * 
	 * @Title: buildListViewChildByDimen
	 * @Description: 构建ListView 子View
	 * @param res
	 * @param heightDimen
	 * @return View
	 */
	public static View buildListViewChildByDimen(int res, int heightDimen) {
		// Unlike the gallery variant there is no check on the id, so a valid dimension resource is
		// required.
		int height = (int) BaseActivity.currentActivity.getResources()
				.getDimension(heightDimen);

		return buildListViewChildByPxHeight(res, height);
	}

	/**
	 * The first listener becomes the positive button's listener and the second the negative
	 * button's; any failure is only printed.
	 */
	public static void alert(int titielResId, int leftBtnNameResId,
			int rightBtnNameResId,
			DialogInterface.OnClickListener positionListener,
			DialogInterface.OnClickListener leftBtnListener) {

		try {
			alert(BaseActivity.currentActivity, titielResId, leftBtnNameResId,
					rightBtnNameResId, positionListener, leftBtnListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void alert(String titiel, int leftBtnNameResId,
			int rightBtnNameResId,
			DialogInterface.OnClickListener positionListener,
			DialogInterface.OnClickListener leftBtnListener) {
		try {
			// First tries the current activity; if that throws, the plaza activity group is used
			// as a fallback context when it is set.
			alert(BaseActivity.currentActivity, titiel, leftBtnNameResId,
					rightBtnNameResId, positionListener, leftBtnListener);
		} catch (Exception e) {

			// 显示失败时 如果有游戏广场Activity引用 则用它显示提示框
			if (GamesPlazaActivityGroup.gamesPlazaActivityGroup != null) {
				try {
					alert(GamesPlazaActivityGroup.gamesPlazaActivityGroup,
							titiel, leftBtnNameResId, rightBtnNameResId,
							positionListener, leftBtnListener);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Last dialog shown by the six-argument String alert; at most one such dialog is tracked at a
	 * time.
	 */
	public static AlertDialog alertDialog = null;

	/**
	 * 显示alert提示框
	 * 
	 * @param mContext
	 * @param title
	 * @param leftBtnNameResId
	 * @param rightBtnNameResId
	 * @param leftBtnListener
	 * @param rightBtnListener
	 */
	public static void alert(Context mContext, String title,
			int leftBtnNameResId, int rightBtnNameResId,
			DialogInterface.OnClickListener leftBtnListener,
			DialogInterface.OnClickListener rightBtnListener) {

		// An open prompt is dismissed before the new one is built, so prompts replace each other
		// instead of stacking.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The title is always the app name; the title argument becomes the message text.
		builder.setTitle(R.string.app_name);
		builder.setMessage(title);
		builder.setCancelable(false);
		// Without a right-button listener a default one only dismisses, so the negative button
		// always closes the prompt.
		if (rightBtnListener == null) {
			builder.setNegativeButton(rightBtnNameResId,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
		} else {
			builder.setNegativeButton(rightBtnNameResId, rightBtnListener);
		}
		builder.setPositiveButton(leftBtnNameResId, leftBtnListener);
		AlertDialog alert = builder.create();

		// show() runs before the dialog is stored; if it throws, alertDialog stays null and the
		// exception goes to the caller, which the five-argument wrappers catch.
		alert.show();
		alertDialog = alert;
	}

	/**
	 * 显示alert提示框
	 * 
	 * @param mContext
	 * @param titielResId
	 * @param leftBtnNameResId
	 * @param rightBtnNameResId
	 * @param leftBtnListener
	 * @param rightBtnListener
	 */
	public static void alert(Context mContext, int titielResId,
			int leftBtnNameResId, int rightBtnNameResId,
			DialogInterface.OnClickListener leftBtnListener,
			DialogInterface.OnClickListener rightBtnListener) {
		// The context argument is not used here: the text goes through the five-argument String
		// overload, which shows on the current activity and falls back to the plaza group.
		alert(ValueUtil.getString(titielResId), leftBtnNameResId,
				rightBtnNameResId, leftBtnListener, rightBtnListener);
	}

	public static ProgressDialog showProdgressDialog(int messageResId) {
		// Four-argument form with an empty title and an indeterminate spinner; the caller owns the
		// returned dialog and must dismiss it.
		return ProgressDialog.show(BaseActivity.currentActivity, "",
				BaseActivity.currentActivity.getString(messageResId), true);

	}

	/**
	 * 
	 * @Title: showToast
	 * @Description: Toast提示
	 * @param str
	 * @param duration
	 */
	public static void showToast(String str, boolean duration) {
		// With no current activity the toast is silently skipped; true selects the long duration.
		if (BaseActivity.currentActivity != null) {
			Toast.makeText(BaseActivity.currentActivity, str,
					duration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(int resID) {
		showToast(getStringByResID(resID), false);
	}

	public static void showToast(String str) {
		showToast(str, false);
	}

	public static String getStringByResID(int resID) {
		// No null check, unlike showToast, so a current activity is required.
		return BaseActivity.currentActivity.getString(resID);
	}

	/**
	 * 
	 * @Title: fillDownStateButton
	 * @Description: 填充主页下载按钮状态信息Button和Text描述
	 * @param kf_item_btn
	 * @param kf_item_version
	 * @param tempGameServer
	 */
	public static void fillDownStateButton(Button kf_item_btn,
			TextView kf_item_version, final GameServer tempGameServer) {

		// Null server or button makes the whole method a no-op; installed state is checked before
		// any download record.
		if (tempGameServer != null && kf_item_btn != null) {

			String packageName = tempGameServer.getPackageName();
			Intent launchIntent = PhoneUtil.getlaunchIntent(packageName);

			String versionString = tempGameServer.getVersion();

			boolean isCanClick = true;

			// -1 marks "not chosen"; background and title are only applied when greater than 0.
			int resId = -1;

			int btnTitleStringResid = -1;

			boolean isDownFunction = false;

			// 没安装
			if (launchIntent == null) {

				// A missing record is treated as not downloaded, which lands in the default branch
				// and shows the download button.
				DownState downState = DownStateData
						.getDownState(packageName);

				// 无下载记录时按状态2处理
				switch (downState != null ? downState.getState() : DownStateData.UNDOWN) {
				case DownStateData.PAUSE:
					// 暂停
					isDownFunction = true;
					resId = R.drawable.botton_for_pause;
					btnTitleStringResid = R.string.operate_btn_title_go_on_down;
					// Progress text replaces the version only when the total length is known.
					if (downState != null && downState.getTotalLength() > 0) {
						versionString = DownStateData.getDownProcessText(downState);
					}
					break;
				case DownStateData.DOWNING:
					// 下载中
					isDownFunction = true;
					resId = R.drawable.botton_for_downing;
					btnTitleStringResid = R.string.operate_btn_title_pause;
					if (downState != null && downState.getTotalLength() > 0) {
						versionString =DownStateData.getDownProcessText(downState);
					}
					break;
				case DownStateData.WAIT:
					// 等待中 不可点击
					isDownFunction = true;
					resId = R.drawable.botton_for_waiting;
					btnTitleStringResid = R.string.operate_btn_title_pls_waiting;
					// Waiting is the only state that makes the button unclickable; the flag is
					// applied once the listener is set.
					isCanClick = false;
					break;
				case DownStateData.DOWNED:
					// 下载完成
					isDownFunction = true;
					resId = R.drawable.botton_for_install;
					btnTitleStringResid = R.string.operate_btn_title_install;
					break;
				default:
					isDownFunction = true;
					resId = R.drawable.botton_for_hugeclick;
					btnTitleStringResid = R.string.operate_btn_title_pls_down;
					break;
				}
			} else {
				// 已安装
				resId = R.drawable.botton_for_run;
				btnTitleStringResid = R.string.operate_btn_title_run;
			}

			// In hide-download mode every not-installed state hides both the button and the status
			// text.
			if (isDownFunction && ConfigUtil.isHideDownFunction()) {
				kf_item_btn.setVisibility(View.GONE);
				kf_item_version.setVisibility(View.GONE);
			} else {
				kf_item_btn.setVisibility(View.VISIBLE);
				kf_item_version.setVisibility(View.VISIBLE);
			}

			FontUtil.fillFontToView(kf_item_btn);

			if (resId > 0) {
				kf_item_btn.setBackgroundResource(resId);
			}

			if (btnTitleStringResid > 0) {
				kf_item_btn.setText(btnTitleStringResid);
			}

			if (kf_item_version != null) {
				kf_item_version.setText(versionString);
			}

			// The click re-reads launch intent and record instead of using the values above, since
			// the row may be stale by the time it is tapped.
			kf_item_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stays -1 on paths that choose no event; the not-installed branch still
					// passes it to onEvent at its end.
					int umengStatisticsResId = -1;
					String packageName = tempGameServer.getPackageName();

					Intent launchIntent = PhoneUtil.getlaunchIntent(packageName);

					if (launchIntent != null) {
						PhoneUtil.launchGame(packageName);

						/*
						 * 友盟统计
						 */
						if (BaseActivity.currentActivity.getClass().equals(
								GameServerDetailActivity.class)) {

							// From the server-list plaza the kf event is chosen, from anywhere
							// else the hd event; events are only sent when the detail screen is
							// current.
							if (GameServerDetailActivity.fromActivityClassName
									.contains(GamesServerListPlazaActivity.class
											.getSimpleName())) {
								umengStatisticsResId = R.string.statistics_kf_detail_run;
							} else {
								umengStatisticsResId = R.string.statistics_hd_detail_run;
							}
							UMengUtils.onEvent(umengStatisticsResId);
						}
					} else {
						DownState downState = DownStateData
								.getDownState(packageName);

						int downState_state = DownStateData.UNDOWN;

						if (downState != null) {
							downState_state = downState.getState();
						} else {
							// With no record a fresh one holding only the package name is made;
							// that state falls to the default branch, which starts from the server
							// instead.
							downState = new DownState();
							downState.setPackageName(packageName);
						}

						switch (downState_state) {
						case DownStateData.DOWNED:
							// 执行安装

							if (BaseActivity.currentActivity.getClass().equals(
									GameServerDetailActivity.class)) {

								if (GameServerDetailActivity.fromActivityClassName
										.contains(GamesServerListPlazaActivity.class
												.getSimpleName())) {
									umengStatisticsResId = R.string.statistics_kf_detail_install;
								} else {
									umengStatisticsResId = R.string.statistics_hd_intall;
								}
							}

							if (downState != null) {

								// The APK path is the record's directory joined with its file
								// name.
								PhoneUtil.installAPK(downState.getPath()
										+ File.separator
										+ downState.getFileName());
							}
							break;

						case DownStateData.PAUSE:
							// 执行继续下载
							boolean netState = PhoneUtil.isConnectionNet();
							// Without any network the click does nothing and shows no message.
							if (netState) {

								boolean isWifi = PhoneUtil.isWifiConnected();
								if (!isWifi) {

									// Off Wi-Fi the server version is formatted into a
									// confirmation; the download starts only on OK, and the null
									// right listener makes cancel just dismiss.
									String msg = String
											.format(getStringByResID(R.string.download_setting_notwifi_is_down),
													tempGameServer
															.getVersion());
									alert(msg,
											R.string.ok,
											R.string.cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													dialog.dismiss();
													DownHandler
															.startDown(tempGameServer);
												}
											}, null);

								} else {

									DownHandler.startDown(tempGameServer);
								}
							}
							break;

						case DownStateData.DOWNING:
							// 执行暂停下载
							DownHandler.stopDown(downState);
							break;

						// Waiting rows do nothing on click, matching their unclickable button.
						case DownStateData.WAIT:
							break;

						default:
							// 无
							// 下载
							// 执行下载
							boolean netState2 = PhoneUtil.isConnectionNet();
							if (netState2) {
								boolean isWifi = PhoneUtil.isWifiConnected();
								if (!isWifi) {

									String msg = String
											.format(getStringByResID(R.string.download_setting_notwifi_is_down),
													tempGameServer
															.getVersion());
									alert(msg,
											R.string.ok,
											R.string.cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// In the confirmation path the event is sent here
													// after OK, so the outer id stays -1 while the
													// prompt is open.
													dialog.dismiss();
													/*
													 * 友盟统计
													 */
													if (BaseActivity.currentActivity
															.getClass()
															.equals(GameServerDetailActivity.class)) {

														int umengStatisticsResId = -1;
														if (GameServerDetailActivity.fromActivityClassName
																.contains(GamesServerListPlazaActivity.class
																		.getSimpleName())) {
															umengStatisticsResId = R.string.statistics_kf_detail_download;
														} else {
															umengStatisticsResId = R.string.statistics_hd_download;
														}

														UMengUtils
																.onEvent(umengStatisticsResId);
													}
													DownHandler
															.startDown(tempGameServer);
												}
											}, null);

								} else {
									/*
									 * 友盟统计
									 */
									if (BaseActivity.currentActivity.getClass()
											.equals(GameServerDetailActivity.class)) {

										// On Wi-Fi the event is chosen here and sent by the final
										// onEvent below.
										if (GameServerDetailActivity.fromActivityClassName
												.contains(GamesServerListPlazaActivity.class
														.getSimpleName())) {
											umengStatisticsResId = R.string.statistics_kf_detail_download;
										} else {
											umengStatisticsResId = R.string.statistics_hd_download;
										}

									}

									DownHandler.startDown(tempGameServer);
								}
							}
							break;
						}
						// 友盟统计
						UMengUtils.onEvent(umengStatisticsResId);
					}
				}
			});
			// After the listener, which would make a waiting button clickable again.
			kf_item_btn.setClickable(isCanClick);
		}
	}

	public static void showDownAlertView(String content) {
		// Same non-Wi-Fi message as the download prompt, with the given text; both buttons only
		// dismiss, so it informs without starting anything.
		ViewUtil.alert(String.format(getStringByResID(R.string.download_setting_notwifi_is_down),
				content), R.string.ok,
				R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}, null);
	}

	/**
	 * 
	 * @Title: fillServerListActivityDownStateButton
	 * @Description: 填充ServerListActivity中的下载状态
	 * @param kf_pic_icon_installed
	 * @param kf_item_btn
	 * @param kf_item_version
	 * @param tempGameServer
	 */
	public static void fillServerListActivityDownStateButton(
			ImageView kf_pic_icon_installed, Button kf_item_btn,
			TextView kf_item_version, final GameServer tempGameServer) {

		// Same flow as fillDownStateButton, plus an installed badge, a reset of finished installs,
		// and a hide-download mode that turns the button into a link to the detail screen.
		if (tempGameServer != null && kf_item_btn != null) {

			String packageName = tempGameServer.getPackageName();
			Intent launchIntent = PhoneUtil.getlaunchIntent(packageName);
			String versionString = tempGameServer.getVersion();
			boolean isCanClick = true;
			int resId = -1;
			int btnTitleStringResid = -1;
			boolean isDownFunction = false;

			// Read before the install check so the hide-download block below can also use it.
			DownState downState = DownStateData
					.getDownState(packageName);

			// 游戏是否已安装 没有安装
			if (launchIntent == null) {

				// 无下载记录时按状态2处理
				switch (downState != null ? downState.getState()
						: DownStateData.UNDOWN) {
				case DownStateData.PAUSE:
					// 暂停
					isDownFunction = true;
					resId = R.drawable.botton_for_pause;
					btnTitleStringResid = R.string.operate_btn_title_go_on_down;
					if (downState != null && downState.getTotalLength() > 0) {
						versionString = DownStateData.getDownProcessText(downState);
					}
					break;
				case DownStateData.DOWNING:
					// 下载中
					isDownFunction = true;
					resId = R.drawable.botton_for_downing;
					btnTitleStringResid = R.string.operate_btn_title_pause;
					if (downState != null && downState.getTotalLength() > 0) {
						versionString =DownStateData.getDownProcessText(downState);
					}
					break;

				case DownStateData.WAIT:
					// 等待中 不可点击
					isDownFunction = true;
					resId = R.drawable.botton_for_waiting;
					btnTitleStringResid = R.string.operate_btn_title_pls_waiting;
					isCanClick = false;
					break;

				case DownStateData.DOWNED:
					// 下载完成
					isDownFunction = true;
					resId = R.drawable.botton_for_install;
					btnTitleStringResid = R.string.operate_btn_title_install;
					break;
				// Reached only with a record. It is reset to not downloaded with zero lengths,
				// saved, and its file deleted by name; with no break it falls into the default
				// branch and shows as a fresh download.
				case DownStateData.INTALLED:
						// 重置下载状态 之后按未下载显示
						downState.setState(DownStateData.UNDOWN);
						downState.setDownLength(0);
						downState.setTotalLength(0);
						DownStateData.updateState(downState);
						//删除文件
						FileUtil.deleteFile(downState.getFileName());
						
				default:
					isDownFunction = true;
					resId = R.drawable.botton_for_hugeclick_oth;
					btnTitleStringResid = R.string.operate_btn_title_pls_down;
					break;
				}

				// The installed badge is hidden for any game without a launch intent.
				kf_pic_icon_installed.setVisibility(View.GONE);

			} else {
				// 已安装
				boolean isWifi = PhoneUtil.isWifiConnected();

				// Installed games show the badge when the server is hot or Wi-Fi is on; otherwise
				// its visibility is left unchanged.
				if (tempGameServer.getType() == GameServer.TYPE_HOT
						|| isWifi) {

					kf_pic_icon_installed.setVisibility(View.VISIBLE);
				}

				resId = R.drawable.botton_for_run;
				btnTitleStringResid = R.string.operate_btn_title_run;
			}

			// Hide-download mode keeps the button visible but retitles it with the generic
			// background; the state background in resId is not applied.
			if (isDownFunction && ConfigUtil.isHideDownFunction()) {
				kf_item_btn.setVisibility(View.VISIBLE);
				btnTitleStringResid = R.string.operate_btn_title_json;
				kf_item_btn.setBackgroundResource(R.drawable.botton_for_hugeclick);
				
				kf_item_version.setVisibility(View.VISIBLE);
				
				// Undoes the progress text so the version shows again.
				if(null != downState && downState.getTotalLength() > 0){
					versionString = tempGameServer.getVersion();
				}
			} else {
				kf_item_btn.setVisibility(View.VISIBLE);
				kf_item_version.setVisibility(View.VISIBLE);
				if (resId > 0) {
					kf_item_btn.setBackgroundResource(resId);
				}
			}

			FontUtil.fillFontToView(kf_item_btn);

			if (btnTitleStringResid > 0) {
				kf_item_btn.setText(btnTitleStringResid);
			}

			if (kf_item_version != null) {
				kf_item_version.setText(versionString);
			}

			kf_item_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String packageName = tempGameServer.getPackageName();
					Intent launchIntent = PhoneUtil.getlaunchIntent(packageName);
					int umengStatisticsResId = -1;
					// Running sends its event directly; the final onEvent belongs only to the
					// download branch.
					if (launchIntent != null) {
						// 启动游戏
						PhoneUtil.launchGame(packageName);

						umengStatisticsResId = R.string.statistics_kf_run;

						/*
						 * 友盟统计
						 */
						UMengUtils.onEvent(umengStatisticsResId);

					} else if (ConfigUtil.isHideDownFunction()) {
						// 跳详情

						GameServer gameServer = GameServerData
								.getGameServerListByPackageName(packageName);

						goToGamerServerDetailActivity(gameServer);

					} else {
						DownState downState = DownStateData
								.getDownState(packageName);

						int downState_state = DownStateData.UNDOWN;

						if (downState != null) {
							downState_state = downState.getState();
						} else {
							downState = new DownState();
							downState.setPackageName(packageName);
						}

						switch (downState_state) {
						case DownStateData.DOWNED:
							// 执行安装
							if (downState != null) {

								PhoneUtil.installAPK(downState.getPath()
										+ File.separator
										+ downState.getFileName());

								// Install counts as an event only when a record exists.
								umengStatisticsResId = R.string.statistics_kf_install;
								
							}
							break;

						case DownStateData.PAUSE:
							// 执行继续下载
							boolean netState = PhoneUtil.isConnectionNet();
							if (netState) {

								boolean isWifi = PhoneUtil.isWifiConnected();
								// Off Wi-Fi the download waits for OK; cancel only dismisses.
								if (!isWifi) {

									String msg = String
											.format(getStringByResID(R.string.download_setting_notwifi_is_down),
													tempGameServer
															.getVersion());
									alert(msg,
											R.string.ok,
											R.string.cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													dialog.dismiss();
													DownHandler
															.startDown(tempGameServer);
												}
											}, null);

								} else {

									DownHandler.startDown(tempGameServer);
								}
							}
							break;

						case DownStateData.DOWNING:
							// 执行暂停下载
							DownHandler.stopDown(downState);
							break;

						case DownStateData.WAIT:
							break;
						default:
							// 无
							// 下载
							// 执行下载
							boolean netState2 = PhoneUtil.isConnectionNet();
							if (netState2) {

								boolean isWifi = PhoneUtil.isWifiConnected();
								if (!isWifi) {

									String msg = String
											.format(getStringByResID(R.string.download_setting_notwifi_is_down),
													tempGameServer
															.getVersion());
									alert(msg,
											R.string.ok,
											R.string.cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													dialog.dismiss();
													// The confirmation path sends its own event after
													// starting the download.
													int umengStatisticsResId = R.string.statistics_kf_download;
													DownHandler
															.startDown(tempGameServer);
													/*
													 * 友盟统计
													 */
													UMengUtils
															.onEvent(umengStatisticsResId);
												}
											}, null);

								} else {
									// On Wi-Fi the event id is set here and sent by the final
									// onEvent.
									umengStatisticsResId = R.string.statistics_kf_download;
									DownHandler.startDown(tempGameServer);
								}
							}
							break;
						}

						// 友盟统计
						UMengUtils.onEvent(umengStatisticsResId);
					}

				}
			});
			// After the listener, which would make a waiting button clickable again.
			kf_item_btn.setClickable(isCanClick);
		}

	}

	/**
	 * Badge count: 1 to 99 show the number, above 99 shows "99+", and 0 or negative hides and
	 * clears the view. Example: 5 shows "5", 150 shows "99+".
	 */
	public static void fillNumberText(TextView tvNumber, int number) {

		if (tvNumber != null) {
			if (number > 0) {
				String numberStr = "";
				if (number > 99) {
					numberStr = "99+";
				} else {
					// Appending to the empty string turns the int into its text.
					numberStr += number;
				}
				tvNumber.setText(numberStr);
				tvNumber.setVisibility(View.VISIBLE);
			} else {
				tvNumber.setVisibility(View.GONE);
				tvNumber.setText("");
			}
		}
	}

}
