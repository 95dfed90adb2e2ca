/*
 * Runs the push loop as an Android service. onStartCommand takes the notify file path from the
 * intent, builds a main-thread Handler for download events and starts one loop thread. Each pass
 * broadcasts a status message, downloads the notify file, parses it into database records, then
 * shows the notices whose date, time window, OS filter and completion state allow it. The download
 * runs on its own thread and reports through the Handler, which sets the static flags the loop
 * polls. WydPushInterface.init must run first, since every step takes its context from that
 * activity.
 */
package wyd.android.push.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.List;

import wyd.android.push.WydPushInterface;
import wyd.android.push.model.Filter;
import wyd.android.push.model.Message;
import wyd.android.push.model.Notice;
import wyd.android.push.model.WydNotify;
import wyd.android.push.util.DataBaseUtil;
import wyd.android.push.util.DateTimeUtil;
import wyd.android.push.util.HttpDownloadUtil;
import wyd.android.push.util.MobileInfoUtil;
import wyd.android.push.util.NotificationUtil;
import wyd.android.push.util.NotifyParserUtil;

public class BackGroundService extends Service {

	private static final String TAG = "BackGroundService";
	/**
	 * All state is static, so every instance and every loop thread shares it. The flags that the
	 * main thread sets and the loop thread reads are volatile.
	 */
	private static String strFilePath = "";
	private static volatile boolean isDownloading = false;	//是否正在下载文件
	private static boolean isDownloadComplete = false;	//是否下载完成
	/**
	 * This is shared across service instances, so a later start can tell whether the earlier loop
	 * thread is still alive.
	 */
	private static BackGroundThread threadBackGround = null;
	/**
	 * onDestroy clears this flag, but the loop checks it only at the top of the while, so stopping
	 * can take a full pass.
	 */
	private static volatile boolean bRun = false;
	/**
	 * onStartCommand sets this before it starts the loop thread, so DownloadFile always has a
	 * handler to give the download thread.
	 */
	private Handler handler = null;

	// 构造
	public BackGroundService() {

	}

	// 发送消息
	private void SendMsg() {
		Intent intent = new Intent();
		intent.setAction("wyd.action.backgroundservice.msg");
		intent.putExtra("ID", 5);
		intent.putExtra("MSG","BackGroundService is running");
		sendBroadcast(intent);
	}

	class BackGroundThread extends Thread {
		@Override
		public void run() {

			super.run();
			bRun = true;

			try {
				printLog("Thread -> run");
				while (bRun) {
					printLog("BackGroundThread is running");

					// 发送状态信息
					SendMsg();

					// 获取消息通知文件
					DownloadFile();
					sleep(1*1000);

					// 解析消息通知文件
					ParseFile();
					sleep(1*1000);

					// 消息推送
					Notify();
					// A pass sleeps about 53 seconds, plus the download wait and any notice
					// intervals that Notify sleeps through.
					sleep(51*1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			printLog("BackGroundThread is exiting");
		}
	}

	// 从String中获取int值
	private int getIntValue(String intStr) {
		return Integer.parseInt(intStr);
	}

	// log
	private static final void printLog(String strMsg) {
		if (strMsg.length() > 0) {
			Log.i(TAG, strMsg);
		}
	}

	// 消息下载文件
	public boolean DownloadFile() {
		printLog("Module: DownloadFile");
		boolean bDownloadSuccess = false;
		Context mContext = WydPushInterface.getInstance().getActivity()
				.getApplicationContext();
		// This is reset before each try so that a result from an earlier download is not reported.
		isDownloadComplete = false;

		// With no network nothing is fetched and false is returned. ParseFile then reads whatever
		// file is already on disk.
		if (MobileInfoUtil.getNetState(mContext)) {
			// 网络下载，获取消息通知文件
			File destFilePath = this.getFilesDir(); // 手机内存路径
			printLog("FilePath: " + destFilePath.getPath());
			HttpDownloadUtil downloadThread = new HttpDownloadUtil(destFilePath,
					strFilePath);
			downloadThread.registerHandler(handler);
			// Set before the start, so an end message handled at once is not overwritten.
			isDownloading = true;
			downloadThread.start(); // 启动下载文件线程
			// 等待下载完成
			while (isDownloading) {
				try {
					BackGroundThread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			bDownloadSuccess = isDownloadComplete;
		}
		return bDownloadSuccess;
	}

	public boolean GetThreadState() {
		boolean bAlive = threadBackGround.isAlive();

		if (bAlive)
			printLog("Thread is alive");
		else
			printLog("Thread is dead");
		return bAlive;
	}

	// 消息推送
	public void Notify() {
		printLog("Module: Notify");
		Activity mActivity = WydPushInterface.getInstance().getActivity();
		// Works on the notify that ParseFile last parsed, and returns quietly when the parser
		// holds none.
		WydNotify mWydNotify = NotifyParserUtil.getInstance().getWydNotify();

		if (mWydNotify == null) {
			return;
		}

		// 判断任务是否过期
		String curDate = DateTimeUtil.getCurrentDateString();
		printLog("CurDate: " + curDate);
		int iCurDate = getIntValue(curDate);
		int iStartDate = mWydNotify.getStartDate(), 
			iEndDate = mWydNotify.getEndDate();
		// Both ends are inclusive: with a start of 10 and an end of 20, a current value of 20
		// still runs, while 21 returns.
		if (iCurDate < iStartDate || iCurDate > iEndDate) {
			printLog("Task has expired, " + iStartDate + "-" + iEndDate);
			return;
		}

		// 清理数据库记录
		DataBaseUtil mDataBaseUtil = new DataBaseUtil(mActivity.getApplicationContext());
		mDataBaseUtil.clearExpiried(curDate);

		// 遍历所有消息通知
		List<Notice> mNoticeList = mWydNotify.getNoticeList();
		final int size = mNoticeList.size();
		for (int i = 0; i < size; i++) {
			Notice mNotice = mNoticeList.get(i);
			if (mNotice == null) {
				printLog("notice " + i + " is null");
				continue;
			}

			// 判断任务时间片
			String curTime = DateTimeUtil.getCurrentTimeString();
			printLog("CurTime: " + curTime);
			int iCurTime = getIntValue(curTime);
			int iStartTime = mNotice.getStartTime(),
					iEndTime = mNotice.getEndTime();
			if (iCurTime < iStartTime || iCurTime > iEndTime) {
				printLog("Time is not up, " + iStartTime + "-" + iEndTime);
				continue;
			}

			// 判断过滤器，是否适用android操作系统
			Filter mFilter = mNotice.getFilter();
			// A notice with no filter counts as matching. One whose system is not Android, in any
			// letter case, is skipped. ParseFile applies the same rule.
			if (mFilter != null) {
				if (mFilter.getSystem().equalsIgnoreCase("Android") == false) {
					// 操作系统不符合要求
					continue;
				}
			} else {
				printLog("filter is null");
			}

			// 判断任务是否已经执行完成
			boolean bExecComplete = mDataBaseUtil.getTaskState(
					mWydNotify.getUniqueId(), mNotice.getName());
			printLog("ExecComplete: " + String.valueOf(bExecComplete));
			if (bExecComplete == true) {
				// 任务已经执行完成
				continue;
			}

			// 推送消息通知
			Message mMessage = mNotice.getMessage();
			if (mMessage != null) {
				NotificationUtil notificationUtil = new NotificationUtil(mActivity);
				notificationUtil.showNotification(mMessage.getTitle(), mMessage.getContent(),
						mActivity.getApplicationInfo().icon, mMessage.getLink());
				// 更新数据库记录
				mDataBaseUtil.updateRecord(mWydNotify.getUniqueId(), mNotice.getName());
				// 按间隔延时 (Interval is in minutes)
				try {
					// Each shown notice blocks the loop for its interval: an interval of 5 gives 5
					// * 60 * 1000 = 300000 ms before the next notice.
					BackGroundThread.sleep(mNotice.getInterval() * 60 * 1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				printLog("message is null");
			}
		}
	}

	// 解析消息通知文件
	public void ParseFile() {
		printLog("Module: ParseFile");
		Context mContext = WydPushInterface.getInstance().getActivity().getApplicationContext();

		// 解析消息通知文件
		String strPath = mContext.getFilesDir().getAbsolutePath() + "/" + "WydNotice.xml";
		printLog("FilePath: " + strPath);
		NotifyParserUtil.getInstance().parseTask(strPath);

		// 清理无效记录，生成新的记录
		WydNotify mWydNotify = NotifyParserUtil.getInstance().getWydNotify();
		if (mWydNotify != null) {
			Activity mActivity = WydPushInterface.getInstance().getActivity();
			DataBaseUtil mDataBaseUtil = new DataBaseUtil(mActivity.getApplicationContext());
			List<Notice> mNoticeList = mWydNotify.getNoticeList();
			final int size = mNoticeList.size();
			for (int i = 0; i < size; i++) {
				Notice mNotice = mNoticeList.get(i);
				if (mNotice == null) {
					printLog("notice " + i + " is null");
					continue;
				}

				// 过滤器判断，只生成满足条件的记录
				Filter mFilter = mNotice.getFilter();
				if (mFilter != null) {
					if (mFilter.getSystem().equalsIgnoreCase("Android") == false) {
						// 操作系统不符合要求
						continue;
					}
				} else {
					printLog("filter is null");
				}

				// Creates one record for each matching notice, with its times count and the task's
				// end date as text.
				mDataBaseUtil.createRecord(mWydNotify.getUniqueId(), mNotice.getName(), 
						mNotice.getTimes(), String.valueOf(mWydNotify.getEndDate()));
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		printLog("onBind");
		return null;
	}

	@Override
	public void onCreate() {
		printLog("onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		printLog("onDestroy");
		super.onDestroy();
		// This only stops the loop. The thread first finishes its current step and sleep.
		bRun = false;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		printLog("onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		printLog("onStartCommand");
		// A sticky restart after the process was killed passes no intent, and the game has not
		// called init in the new process, so there is nothing to run.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		strFilePath = intent.getStringExtra("FILEPATH");
		// The Handler is built on the main thread, so download messages are handled there while
		// the loop thread waits in DownloadFile.
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Codes 1 to 4 are the download thread's start, size, progress and stop messages.
				// Only start and stop change state.
				case 1:
					printLog("MSGTYPE_HTTPDOWNLOAD_START");
					isDownloading = true;
					isDownloadComplete = false;
					break;
				case 2:
					printLog("MSGTYPE_HTTPDOWNLOAD_FILESIZE");
					break;
				case 3:
					printLog("MSGTYPE_HTTPDOWNLOAD_DOWNLOADSIZE");
					break;
				case 4:
					printLog("MSGTYPE_HTTPDOWNLOAD_STOP");
					isDownloading = false;
					isDownloadComplete = msg.getData().getBoolean("complete");
					break;
				default:					
					break;
				}
			}
		};

		// Only one loop thread runs. A start while it is still ending after onDestroy keeps it
		// running.
		bRun = true;
		if (threadBackGround == null || !threadBackGround.isAlive()) {
			threadBackGround = new BackGroundThread();
			threadBackGround.start();
		}

		// The base Service returns a sticky mode, so the system may restart the service with a
		// null intent, which the check above handles.
		return super.onStartCommand(intent, flags, startId);
	}
}
