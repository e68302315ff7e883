/*
 * Static helpers used across the app: a per-install random id kept in private storage, creation of
 * an apk file under external storage, dp/px conversion, network and foreground checks, manifest
 * meta-data and version lookup, distinct random picks, and clock-based time-slot and same-day
 * checks. The installation file is the only state shared between calls. getInstallationId is
 * synchronized, so its check-then-create runs for one caller at a time within the process.
 */
package com.altemex.daemon.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AppUtils {
	public static final String INSTALLATION_FILE_NAME = "INSTALLATION";
	public static final String APP_STORAGE_PATH = Environment.getExternalStorageDirectory() + "/Altemex/";

	/**
	 * The first call writes a fresh random UUID to INSTALLATION in the app's files directory, and
	 * every call returns that file's text, so the id stays the same until the file is deleted. Any
	 * I/O failure is rethrown unchecked as RuntimeException.
	 */
	public synchronized static String getInstallationId(Context context) {
		String installation;
		File installationFile = new File(context.getFilesDir(), INSTALLATION_FILE_NAME);
		try {
			if (!installationFile.exists())
				writeInstallationId(installationFile);
			installation = readFileText(installationFile);
		} catch (Exception e) {
			throw new RuntimeException(e);

		}
		return installation;
	}

	private static String readFileText(File installationFile) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installationFile, "r");
		// The buffer covers the whole file, which for the id written below is the 36 characters of
		// a UUID string.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		// Decodes with the platform default charset, the same one getBytes() uses in
		// writeInstallationId.
		return new String(bytes);
	}

	private static void writeInstallationId(File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		String id = UUID.randomUUID().toString();
		try {
			out.write(id.getBytes());
		} finally {
			out.close();
		}
	}
	
	public static void createApkFile(String apkName) {
        // Does nothing when external storage isn't mounted. An IOException from createNewFile is
        // only printed.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(APP_STORAGE_PATH);
            // For apkName demo this yields the Altemex directory plus demo.apk. An existing file
            // is left as it is, and a new one is created empty.
            File tempFile = new File(file + "/" + apkName + ".apk");

            if (!file.exists()) {
                file.mkdirs();
            }
            if (!tempFile.exists()) {
                try {
                    tempFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }
	
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, cast to 3.
        return (int) (px / scale + 0.5f);
    }
    /**
     * 判断是否有网络连接
     * 
     * @return true：有网络；false：没有网络
     */
    public static boolean isNetworkAvailable(Context context) {
         // Only checks that an active network exists; its connected state is not queried.
         return ((ConnectivityManager) context.getSystemService(
                 Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    /** Get a metadata string value with a given key name.  */
    public static String getMetaDataString(Context context, String name) {
        String msg = null;
        // Returns null when context or name is null, when the package has no meta-data bundle,
        // when the key is absent, or when the lookup fails.
        if (context != null && name != null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo =
                        pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = appInfo != null ? appInfo.metaData : null;
                if (metaData != null) {
                    msg = metaData.getString(name);
                }
            } catch (PackageManager.NameNotFoundException e) {
                msg = null;
            }
        }
        return msg;
    }
    /** 获取App版本号 */
    public static String getAppVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        // Stays empty if the package lookup fails, while a package with no versionName yields
        // null.
        String versionName = "";
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 随机指定范围内N个不重复的数
     * @param min 指定范围最小值
     * @param max  指定范围最大值
     * @param n  随机数个数
     */

    public static int[] generateRandomNumbers(int min, int max, int n) {
        // Rejects ranges that cannot supply n distinct values: min 1, max 3, n 4 returns null.
        if (n > (max - min + 1) || max < min) {
            return null;
        }
        int[] result = new int[n];
        int count = 0;
        while (count < n) {
            // Draws uniformly from min to max inclusive. For 1..3 this is Math.random() * 3 cast
            // down, plus 1, giving 1, 2 or 3.
            int num = (int) (Math.random() * (max - min + 1)) + min;
            boolean unique = true;
            // Scans the values picked so far, and a repeat is redrawn, so the loop takes more
            // draws as n approaches the size of the range.
            for (int j = 0; j < count; j++) {
                if (num == result[j]) {
                    unique = false;
                    break;
                }
            }
            if (unique) {
                result[count] = num;
                count++;
            }
        }
        return result;
    }

    /**
     * 判断APP是否在后台
     */
    @SuppressWarnings("deprecation")
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the single top task. An empty list counts as not in background.
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * 根据当前时间返回所处时段的序号
     */
    public static int getTimeSlot(){
    	// Each slot's start is exclusive and its end inclusive. 12:00 is after 10:59 and before
    	// 14:59, giving 1; 10:59 equals slot 0's end, giving 0; 4:59 matches no earlier slot and
    	// falls to 3.
    	String[] nowSlot = {"4:59-10:59","10:59-14:59","14:59-18:59","18:59-4:59"};
		for (int i = 0; i < nowSlot.length; i++) {
			SimpleDateFormat format =  new SimpleDateFormat("HH:mm");  
			Date date = new Date();
			String nowTime = format.format(date);
			String[] rangeStr = nowSlot[i].split("-");
			try {
				Date nowDate= format.parse(nowTime);  
				Date beginningDate = format.parse(rangeStr[0]);
				Date endingDate = format.parse(rangeStr[1]);
				// Reaching index 3 means no earlier slot matched, so the overnight range is never
				// compared. Its wrap past midnight would not fit the after/before test anyway.
				if(i==3){  
					return 3;
				}
				// An end time belongs to its own slot, so 14:59 gives 1, not 2.
				if(nowDate.equals(endingDate)){
					return i;
				}

				if (nowDate.after(beginningDate) && nowDate.before(endingDate)) {
					return i;
				} 
			    
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Reached only when parsing throws, including for the last slot.
		return 0;
    }
    /**
     * 判断是否属于同一天
     */
    public static boolean isSameDay(long storeTime,long nowTime){
    	Date date1 = new Date(storeTime); 
    	Date date2 = new Date(nowTime);
    	
    	// Compares calendar dates in the default time zone, so 23:59 and 00:01 on consecutive days
    	// are different days although only two minutes apart.
    	SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd"); 
    	String result1 = format.format(date1); 
    	String result2 = format.format(date2); 
    	
    	return result1.equals(result2);
    }

    // 检测当前是否有网络连接
    public static boolean isNetworkConnected(Context context) {
        // Same test as isNetworkAvailable: true whenever any active network exists.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null;
    }
}
