/*
 * Makes sure the main expansion file for the current version code is present and valid,
 * downloading it through the Play downloader library when it is not, and reports results to native
 * code. setup runs on the UI thread: it loads the service and activity classes named by native
 * code, creates and connects the client stub, then either opens the zip at once or starts the
 * download service with a notification intent back to the activity. Downloader callbacks drive the
 * rest: completion opens the zip, pauses show a Wi-Fi dialog, stop states are forwarded, and
 * progress is passed on as totals. m_ready caches a successful validation.
 */
package com.brararia.sige;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.IOException;

public class APKExpansionHelper implements IDownloaderClient
{

	private static String TAG = "APKExpansionHelper";

	/**
	 * Proxy to the download service, set in onServiceConnected; the dialog's continue option calls
	 * through it.
	 */
	private IDownloaderService m_remoteService = null;
	private IStub m_downloaderClientStub = null;

	private Activity m_activity = null;
	/**
	 * Installed version code, used both to name the expected file and to select it when opening
	 * the zip; stays 0 if the package lookup fails.
	 */
	private int m_expansionVersion = 0;

	/**
	 * Full path where the downloader saves the main expansion file; expansionFilesDelivered checks
	 * it and may delete it.
	 */
	private String m_fileName = null;

	/**
	 * Set once a file has passed validateExpansionFile, so later checks skip the disk access and
	 * native validation.
	 */
	private boolean m_ready = false;

	private native static void downloadStopped(int status);

	private native static void downloadStarted();

	private native static void downloadProgress(long total, long progress);

	private native static void resourceReady(ZipResourceFile expansionFile);

	/**
	 * Native check of the file's contents; a false result makes expansionFilesDelivered delete the
	 * file.
	 */
	private native static boolean validateExpansionFile(String fileName);

	/**
	 * Both native getters return fully qualified class names that setup loads through the
	 * activity's class loader.
	 */
	private native static String downloadServiceClass();

	private native static String activityCalss();

	private Class<?> m_downloadServiceClass;
	private Class<?> m_activityClass;

	private AlertDialog m_dialog = null;

	APKExpansionHelper(Activity activity)
	{
		m_activity = activity;

		try
		{
			// The version code doubles as the expansion file version, and the true argument asks
			// for the main file rather than the patch file.
			m_expansionVersion = m_activity.getPackageManager()
					.getPackageInfo(m_activity.getPackageName(), 0).versionCode;
			String fileName = Helpers.getExpansionAPKFileName(m_activity,
					true, m_expansionVersion);
			m_fileName = Helpers.generateSaveFileName(m_activity, fileName);
			Log.i(TAG, "Expnasion file: " + m_fileName);

		}
		catch (PackageManager.NameNotFoundException e)
		{
			// On this path m_fileName stays null and m_expansionVersion stays 0.
			e.printStackTrace();
		}

	}

	public void setup()
	{
		// runOnUiThread posts the work so it runs on the UI thread even when setup is called from
		// another thread.
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					m_downloadServiceClass = m_activity.getClassLoader()
							.loadClass(downloadServiceClass());
					m_activityClass = m_activity.getClassLoader().loadClass(
							activityCalss());

					// The stub must exist before start(), which connects only a non-null stub; the
					// connection leads to onServiceConnected.
					m_downloaderClientStub = DownloaderClientMarshaller
							.CreateStub(APKExpansionHelper.this,
									m_downloadServiceClass);
					start();

				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
					// Without the classes there is neither a stub nor an intent target, so setup
					// gives up without notifying native code.
					return;
				}

				// Fast path: a valid file already on disk is opened without asking the download
				// service to start.
				if (expansionFilesDelivered())
				{
					ZipResourceFile file;

					try
					{
						// The version is passed as the main version and 0 as the patch version, so
						// only the main file is opened.
						file = APKExpansionSupport.getAPKExpansionZipFile(
								m_activity, m_expansionVersion, 0);
						resourceReady(file);
					}
					catch (IOException e)
					{
						Log.e(TAG, "Can't open zip expansion file.");
						// failed
						downloadStopped(19);
					}
				}
				else
				{
					// Build an Intent to start this activity from the
					// Notification
					try
					{
						Intent launchIntent = m_activity.getIntent();
						// The intent copies the launch intent's action and categories so a tap on
						// the notification reopens the activity the way it was launched; CLEAR_TOP
						// brings an existing instance forward instead of stacking another.
						Intent intentToLaunchThisActivityFromNotification = new Intent(
								m_activity, m_activityClass);
						intentToLaunchThisActivityFromNotification
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);

						intentToLaunchThisActivityFromNotification
								.setAction(launchIntent.getAction());
						if (launchIntent.getCategories() != null)
						{
							for (String category : launchIntent
									.getCategories())
							{
								intentToLaunchThisActivityFromNotification
										.addCategory(category);
							}
						}

						// Build PendingIntent used to open this activity from
						// Notification
						PendingIntent pendingIntent = PendingIntent
								.getActivity(
										m_activity,
										0,
										intentToLaunchThisActivityFromNotification,
										PendingIntent.FLAG_UPDATE_CURRENT);
						// Request to start the download
						int startResult = DownloaderClientMarshaller
								.startDownloadServiceIfRequired(m_activity,
										pendingIntent, m_downloadServiceClass);

						// downloadStarted is reported whatever startResult is, before the
						// no-download case is checked.
						downloadStarted();
						// No download needed, so the file has to be present already
						if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED
								&& !expansionFilesDelivered())
						{
							Log.e(TAG,
									"Logic error. We try to download expansion file but file doesn't exists.");
							// The activity is closed here without calling downloadStopped.
							m_activity.finish();
						}

					}
					catch (PackageManager.NameNotFoundException e)
					{
						Log.e(TAG, "Cannot find own package! MAYDAY!");
						m_activity.finish();
					}
				}

			}

		});

	}

	/**
	 * Connects the stub so the service can call onServiceConnected; does nothing before setup has
	 * created the stub.
	 */
	public void start()
	{
		if (m_activity != null && m_downloaderClientStub != null)
			m_downloaderClientStub.connect(m_activity);
	}

	/**
	 * Counterpart of start; also does nothing while no stub exists.
	 */
	public void stop()
	{
		if (m_activity != null && m_downloaderClientStub != null)
			m_downloaderClientStub.disconnect(m_activity);
	}

	/**
	 * Returns true once the file at m_fileName exists and passes native validation, caching that
	 * in m_ready. A file that fails validation is deleted so a later download can replace it, and
	 * false is returned; a missing file also gives false. Example: the first call on a valid file
	 * validates it and sets m_ready, and every later call returns true without touching the disk.
	 */
	boolean expansionFilesDelivered()
	{
		boolean res = true;

		if (m_ready == true)
		{
			res = m_ready;
		}
		else
		{
			res = false;
			File f = new File(m_fileName);
			if (f.exists())
			{
				if (validateExpansionFile(m_fileName))
				{
					res = true;
					m_ready = true;
				}
				else
				// remove this file
				{
					f.delete();
				}
			}
			else
			{
				m_ready = false;
			}
		}

		return res;
	}

	@Override
	public void onServiceConnected(Messenger m)
	{
		// Wraps the service messenger in a proxy and hands it the client messenger, so state and
		// progress callbacks reach this object.
		m_remoteService = DownloaderServiceMarshaller.CreateProxy(m);
		m_remoteService.onClientUpdated(m_downloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
		switch (newState)
		{
		// completed
		case 5:
			// Completion is re-checked through validation before the zip is opened. A file that
			// fails validation or can't be opened is reported as failed (19).
			if (expansionFilesDelivered())
			{

				ZipResourceFile file;
				try
				{

					file = APKExpansionSupport.getAPKExpansionZipFile(
							m_activity, m_expansionVersion, 0);
					resourceReady(file);
				}
				catch (IOException e)
				{
					Log.e(TAG, "Can't open zip expansion file.");
					downloadStopped(19);
				}
			}
			else
			{
				downloadStopped(19);
			}
			break;

		// paused, waiting for network permission
		case 8:
		case 9:
			// Both paused states offer Wi-Fi settings, continuing on the current connection, or
			// closing.
			showActionDialog();
			break;

		// stopped or failed
		case 7:
		case 12:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			// The raw state code is passed to native code as the stop reason.
			downloadStopped(newState);
			break;

		// All other states are ignored here; progress arrives through onDownloadProgress instead.
		default:
			break;
		}

	}

	private void showActionDialog()
	{
		// Option order matters: onClick treats index 0 as Wi-Fi settings, 1 as continue and 2 as
		// close.
		String[] options = {
				m_activity.getResources().getString(R.string.wifi_settings),
				m_activity.getResources()
						.getString(R.string.button_continue),
				m_activity.getResources().getString(R.string.button_close) };
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
		builder.setTitle(m_activity.getResources().getText(
				R.string.wifi_disabled));
		builder.setItems(options, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				if (item == 0)
				{
					m_activity.startActivity(new Intent(
							Settings.ACTION_WIFI_SETTINGS));
				}
				else if (item == 1)
				{
					ConnectivityManager connMgr = (ConnectivityManager) m_activity
							.getSystemService(Context.CONNECTIVITY_SERVICE);

					NetworkInfo mWifi = connMgr
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// When Wi-Fi isn't connected, continuing first allows cellular download and
					// then asks the service to resume.
					if (!mWifi.isConnected())
					{
						m_remoteService
								.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
					}

					m_remoteService.requestContinueDownload();
				}

				// Close (index 2) only dismisses the dialog, leaving the download paused.
				dialog.dismiss();
			}
		});
		// Not cancelable, so the user must pick one of the three options.
		builder.setCancelable(false);
		m_dialog = builder.show();
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		// Forwards the overall totals rather than per-file values, so native code sees one
		// combined progress figure.
		downloadProgress(progress.mOverallTotal, progress.mOverallProgress);
	}

}
