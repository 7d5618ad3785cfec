/*
 * Static Android helpers: converting dp to pixels, sorting the device into phone, medium tablet or
 * large tablet by its smallest screen width, and deriving spacing and padding from that class and
 * the orientation. They also copy files and bundled assets (optionally deflating or inflating),
 * create parent directories, split paths, rate passwords into localized labels, and show or hide
 * the soft keyboard. Most methods reach the current activity or application through the static
 * DaggerActivity and DaggerApplication accessors, so those must be ready before the methods are
 * called.
 */
package com.quanetro.pwp.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.ResultReceiver;
import android.view.View;

import com.quanetro.pwp.error.ErrorLog;
import com.quanetro.pwp.error.PWPException;
import com.quanetro.pwp.ui.activity.DaggerActivity;
import com.quanetro.pwp.ui.android.R;
import com.quanetro.pwp.ui.application.DaggerApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

@SuppressWarnings("deprecation")
public class AndroidUtils {
	private static final int sdkInt = Build.VERSION.SDK_INT;

	/**
	 * Returns the toolbar's on-screen y coordinate, which getLocationOnScreen writes to index 1.
	 * Returns 0 when the current activity has no view with the toolbar id.
	 */
	public static int getToolbarTop() {
		Activity activity = DaggerActivity.getInstance();
		View v = activity.findViewById(R.id.toolbar);
		int[] pos = new int[2];
		if(v != null){
			v.getLocationOnScreen(pos);
			return pos[1];
		}
		return 0;
	}

	public static int dpToPx(int dp) {
		return dpToPx(dp, DaggerApplication.getAppContext().getResources());
	}

	/**
	 * Multiplies by the display density and truncates toward zero: 15dp at density 1.5 is 22.5,
	 * which is returned as 22.
	 */
	public static int dpToPx(int dp, Resources res) {
		float px = dp * res.getDisplayMetrics().density;
		return (int) px;
	}

	private static int getSmallestScreenWidthDp(Resources res) {
		int smallestScreenWidthDp;
		// Configuration.smallestScreenWidthDp exists from API 13 onward, so older devices compute
		// the value from raw pixels instead.
		if (sdkInt >= 13) {
			smallestScreenWidthDp = res.getConfiguration().smallestScreenWidthDp;
		} else {
			float density = res.getDisplayMetrics().density;
			int widthPx = res.getDisplayMetrics().widthPixels;
			int heightPx = res.getDisplayMetrics().heightPixels;
			// For example, 800 by 1280 px at density 1.5 gives min(533.3, 853.3), truncated to
			// 533.
			smallestScreenWidthDp = (int) Math.min(widthPx / density, heightPx / density);
		}
		return smallestScreenWidthDp;
	}

	/**
	 * Returns the index of the first zero byte, which is the length of a NUL-terminated string:
	 * {65, 66, 0, 67} gives 2. With no zero byte it returns the array length.
	 */
	public static int cStringLength(byte[] bytes) {
		int i;
		int len = bytes.length;
		for (i = 0; i < len; i += 1) {
			if (bytes[i] == 0) {
				break;
			}
		}
		return i;
	}

	/**
	 * Hands a ShowKeyboardTask to DaggerApplication.runOnMainThread. Any throwable raised on the
	 * way is logged through ErrorLog, not propagated.
	 */
	public static void showKeyboard(final View view, final ResultReceiver resultReceiver) {
		try {
			DaggerApplication.runOnMainThread(new ShowKeyboardTask(resultReceiver, view));
		} catch (Throwable t) {
			ErrorLog.logException(t);
		}
	}

	public static void copyFile(String src, String dst) {
		copyFileWithCompression(src, dst, 0);
	}

	/**
	 * Mode 1 deflates while writing dst, mode 2 inflates while reading src, and any other value
	 * copies bytes unchanged. On failure, dst is closed and deleted and PWPException(5002) is
	 * thrown. On success, the early return skips that throw, and the finally block still closes
	 * both streams.
	 */
	public static void copyFileWithCompression(String src, String dst, int decompressMode) {
		InputStream in = null;
		OutputStream os = null;
		File file = null;
		try {
			file = new File(dst);
			// dst is opened, and so created or truncated, before src is opened. A missing source
			// therefore still leaves a dst behind for the catch block to delete.
			os = new BufferedOutputStream(new FileOutputStream(file));
			if (decompressMode == 1) {
				os = new DeflaterOutputStream(os);
			}

			File previousFile = new File(src);
			in = new BufferedInputStream(new FileInputStream(previousFile));
			if (decompressMode == 2) {
				in = new InflaterInputStream(in);
			}

			byte[] buffer = new byte[8192];
			while (true) {
				int bytesRead = in.read(buffer, 0, buffer.length);
				if (bytesRead < 0) {
					break;
				}
				os.write(buffer, 0, bytesRead);
			}
			os.flush();
			return;
		} catch (Throwable t) {
			// remove the partially written destination file
			if (file != null && file.exists()) {
				// The stream is closed before the delete so its handle is released. It is then set
				// to null so the finally block does not close it a second time.
				if (os != null) {
					try {
						os.close();
					} catch (Throwable t2) {
					}
					os = null;
				}
				file.delete();
			}
		}finally {
			try {
				if (in != null)
					in.close();
				if (os != null)
					os.close();
			} catch (Throwable t3) {
			}
		}
		throw new PWPException(5002);
	}

	public static boolean fileExists(String path) {
		try {
			return new File(path).exists();
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the text after the last '/', or the whole string when there is none: "a/b/c.txt"
	 * gives "c.txt".
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static void hideKeyboard() {
		try {
			DaggerApplication.runOnMainThread(new HideKeyboardTask());
		} catch (Throwable t) {
			ErrorLog.logException(t);
		}
	}

	/**
	 * Copies an asset to the file at path in 4 KB chunks. The nested finally blocks close out
	 * before in. Any failure, including a missing asset, is rethrown wrapped in PWPException.
	 */
	public static void copyAsset(String assetPath, String path) {
		InputStream in;
		FileOutputStream out;
		try {
			in = DaggerApplication.getAppContext().getAssets().open(assetPath);
			try {
				out = new FileOutputStream(path);
				try {
					byte[] buf = new byte[4096];
					int r;
					do {
						r = in.read(buf, 0, buf.length);
						// A zero-length read writes nothing, and the loop ends only when read
						// reports -1.
						if (r > 0) {
							out.write(buf, 0, r);
						}
					} while (r >= 0);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (Throwable t) {
			throw new PWPException(t);
		}
	}

	/**
	 * True only on an Amazon-made device whose shorter side is exactly 800 px at density 1.5. That
	 * is about 533dp, which is below the 600dp medium-tablet threshold.
	 */
	private static boolean isAmazon800Tablet(Resources res) {
		if (isAmazonDevice()) {
			float density = res.getDisplayMetrics().density;
			int widthPx = res.getDisplayMetrics().widthPixels;
			int heightPx = res.getDisplayMetrics().heightPixels;
			float size = Math.min((float) widthPx, (float) heightPx);
			if (size == 800 && density == 1.5) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the text after the last dot, or "" when there is none: "a.tar.gz" gives "gz".
	 */
	public static String getFileExtension(String fileName) {
		int dotPos = fileName.lastIndexOf('.');
		if (dotPos >= 0) {
			return fileName.substring(dotPos + 1);
		}
		return "";
	}

	public static boolean isLandscape() {
		boolean isLandscape = DaggerApplication.getInstance().getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE;
		return isLandscape;
	}

	/**
	 * A path ending in '/' is itself the directory to create; otherwise its parent is. mkdirs also
	 * creates any missing ancestors. Any throwable becomes PWPException, including the one raised
	 * when a bare name has no parent and getParentFile returns null.
	 */
	public static void ensureParentDirectory(String path) {
		try {
			File file = new File(path);

			File parentDirectory;
			if (path.endsWith("/")) {
				parentDirectory = file;
			}
			else {
				parentDirectory = file.getParentFile();
			}

			if (!parentDirectory.exists()) {
				parentDirectory.mkdirs();
			}
		} catch (Throwable t) {
			throw new PWPException(t);
		}
	}

	public static boolean isTablet() {
		return isLargeTablet() || isMediumTablet();
	}

	/**
	 * Returns null under 4 characters and weak for 4 or 5. From 6 characters up it counts mixed
	 * case, letters with digits, and any symbol: 2 or 3 gives strong, 1 gives good, 0 gives fair.
	 * For example, "abcD12" scores 2 (strong) and "abcdef" scores 0 (fair).
	 */
	public static String passwordStrengthLabel(String password) {
		Context context = DaggerApplication.getAppContext();
		String label = null;
		boolean lowercase = false;
		boolean uppercase = false;
		boolean digit = false;
		boolean symbol = false;

		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (!uppercase && Character.isLetter(c)
					&& Character.isUpperCase(c)) {
				uppercase = true;
			} else if (!lowercase && Character.isLetter(c)
					&& Character.isLowerCase(c)) {
				lowercase = true;
			} else if (!digit && Character.isDigit(c)) {
				digit = true;
			} else if (!symbol && !Character.isLetterOrDigit(c)) {
				symbol = true;
			}
		}

		boolean mixedCase = uppercase && lowercase;
		boolean alphanum = (uppercase || lowercase) && digit;

		if (password.length() >= 4) {
			if (password.length() < 6) {
				label = context.getString(R.string.wiznew_string_password_weak);
			} else {
				int n2 = 0;
				if (mixedCase) {
					n2++;
				}
				if (alphanum) {
					n2++;
				}
				if (symbol) {
					n2++;
				}
				if (n2 > 1) {
					label = context
							.getString(R.string.wiznew_string_password_strong);
				} else if (n2 > 0) {
					label = context.getString(R.string.wiznew_string_password_good);
				} else {
					label = context.getString(R.string.wiznew_string_password_fair);
				}
			}
		}
		return label;
	}

	public static boolean isLargeTablet() {
		Resources res = DaggerApplication.getInstance().getResources();
		int sw = getSmallestScreenWidthDp(res);
		return sw >= 720;
	}

	public static boolean isMediumTablet() {
		Resources res = DaggerApplication.getInstance().getResources();
		int sw = getSmallestScreenWidthDp(res);
		return sw >= 600 && sw < 720 || isAmazon800Tablet(res); //Amazon devices with an 800px short side at density 1.5 also count
	}

	/**
	 * Returns 0 on phones. Tablets get a dp value chosen by size and orientation: a medium tablet
	 * in landscape at density 2 uses 160dp, which is 320 px.
	 */
	public static int getSpacingPx() {
		int spacingDp;

		if (!isTablet()) { //phone
			return 0;
		} else if (isMediumTablet()) {
			spacingDp = isLandscape() ? 160 : 40;
		} else { //(isLargeTablet())
			spacingDp = isLandscape() ? 220 : 100;
		}
		return AndroidUtils.dpToPx(spacingDp);
	}

	/**
	 * @return Number of pixels of top padding for the status bar: 20dp on tablets in portrait, otherwise 0
	 */
	public static int getStatusBarPadding() {
		int paddingPx = 0;

		if (isTablet()) {
			// Portrait tablets need 20dp of padding; landscape needs none.
			int paddingDp = isLandscape() ? 0 : 20;
			paddingPx = dpToPx(paddingDp);
		}
		return paddingPx;
	}

	/**
	 * The comparison ignores case, so "AMAZON" also matches, and a null manufacturer yields false.
	 */
	public static boolean isAmazonDevice() {
		boolean isAmazon = Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("Amazon");
		return isAmazon;
	}
}
