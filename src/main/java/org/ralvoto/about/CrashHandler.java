/*
 * Captures uncaught exceptions process-wide and uploads them as text reports. On a crash it fills
 * the shared Properties p with version, channel, a signing-key slice, every Build field and the
 * stack trace, and stores p as a timestamped .txt file in private storage. It then reads every
 * .txt file there, sorted by name, into one string. A background thread posts that string over
 * HTTPS and deletes the files it read only on an ok reply. Meanwhile the crashing thread waits
 * three seconds and kills the process.
 */
package org.ralvoto.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;
import android.util.Log;

import cn.belrotor.client.ClientInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class CrashHandler implements
		UncaughtExceptionHandler {
	/**
	 * Only ever added to, so each stored report holds everything put so far, including device
	 * info.
	 */
	private Properties p;
	private UncaughtExceptionHandler defaultUEH;
	private Context context;
	private String[] reportFiles;

	private static CrashHandler me;

	private CrashHandler() {
		p = new Properties();
	}

	/**
	 * Lazily creates one shared instance; init must run before any crash so that context is set.
	 */
	public static CrashHandler getInstance() {
		if (me == null) {
			me = new CrashHandler();
		}
		return me;
	}

	/**
	 * Saves the previous default handler in defaultUEH, then installs this one for every thread.
	 */
	public void init(Context context) {
		this.context = context;
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public  void uncaughtException(Thread thread, Throwable ex) {
		Log.d("rowan", "uncaughtException");
		Log.d("rowan", "handleException");
		if (ex != null) {
			new LooperThread().start();
			// Device info must be collected first, because getReportFileName stores all of p, so
			// this order decides what the file holds.
			collectCrashDeviceInfo(context);
			getReportFileName(ex);
			// Reads every stored .txt report, including ones left by earlier crashes; they are
			// deleted only after a successful upload.
			String report = getCrashFileContent();

			new CrashReportThread(report).start();
		}

		try {
			// Gives the upload thread up to three seconds before the process is killed; slower
			// uploads are cut off, and their files are kept for a later attempt.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			Log.e("CrashHandler", "Error : ", e);
		}

		// killProcess ends the process; System.exit runs only if the process has not died yet.
		Process.killProcess(Process.myPid());
		System.exit(10);
	}

	/**
	 * Error Reporting
	 * <p/>
	 * Create a file and write crash file to internal storage
	 *
	 * @param ex
	 */
	private String getReportFileName(Throwable ex) {
		String fileName = "";
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		// Prints the full trace of ex, then walks getCause until null and prints each cause's
		// trace again on its own.
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		final String stacktrace = result.toString();
		printWriter.close();

		p.put("STACK_TRACE", stacktrace);

		try {
			long timestamp = System.currentTimeMillis();
			// For example, crash-1700000000000.txt; millis of equal length make name order match
			// time order in the later sort.
			String reportName = "crash-" + timestamp + ".txt";
			fileName = reportName;
			FileOutputStream trace = context.openFileOutput(reportName,
					Context.MODE_PRIVATE);
			// Properties.store writes a comment line, a date line and every entry in p, escaped so
			// that Properties.load can read it back.
			this.p.store(trace, "");
			trace.flush();
			trace.close();

			Log.e("CrashHandler", "an error occured while writing report file...+" + reportName);
		} catch (Exception e) {
			Log.e("CrashHandler", "an error occured while writing report file...", e);
			fileName = null;
		}
		return fileName;
	}

	/**
	 * crash file content
	 *
	 * @return string
	 */
	private String getCrashFileContent() {
		StringWriter writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		Properties crashInfo = new Properties();
		// Reads every file ending in .txt in the files directory; a null listing yields an empty
		// string.
		String[] crFiles = getCrashReportFiles(context);
		// Remembered so that deleteReportFiles removes exactly the files read here.
		reportFiles = crFiles;
		if (crFiles != null && crFiles.length > 0) {
			TreeSet<String> sortedFiles = new TreeSet<String>();
			sortedFiles.addAll(Arrays.asList(crFiles));

			for (String fileName : sortedFiles) {
				File cr = new File(context.getFilesDir(), fileName);
				try {
					crashInfo.load(new FileInputStream(cr));
					printer.println(fileName + " -----");

					writeProperties(crashInfo, printer);
					// Cleared for each file so that keys from one report do not appear in the next
					// report's block.
					crashInfo.clear();
					printer.println();
					printer.println();


				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return writer.toString();
	}


	private class LooperThread extends Thread {
		@Override
		public void run() {
			// Gives this new thread a Looper and keeps it in the message loop until the process
			// ends.
			Looper.prepare();
			Looper.loop();
		}
	}

	/**
	 * collect informaion
	 *
	 * @param ctx
	 */
	private void collectCrashDeviceInfo(Context ctx) {
		try {// Collection application version information
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				p.put("versionName", pi.versionName == null ? "not set"
						: pi.versionName);
				p.put("versionCode", String.valueOf(pi.versionCode));

				// getIdentifier returns 0 when no string named build_log_time exists, so
				// BUILD_TIME is added only when that string is defined.
				int id = context.getResources().getIdentifier("build_log_time", "string", context.getPackageName());
				if (id != 0) {
					String buildTime = context.getString(id);
					p.put("BUILD_TIME", buildTime);
				}

				p.put("RALVOTO_CHANNEL_ID", ClientInfo.getChannel(context));

				CrashKeyHolder indexInfo = getChars(ctx,ctx.getPackageName());
				p.put("INDEX", String.valueOf(indexInfo.index));
				p.put("KEY", indexInfo.key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("CrashHandler", "Error while collect package info", e);
		}

		// Use reflection to collect equipment
		// check {@link Build} class for more
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				Object obj = field.get(null);
				p.put(field.getName(),
						(obj == null ? null : obj.toString()));
				Log.d("CrashHandler",field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e("CrashHandler", "Error while collect crash info", e);
			}
		}

	}


	private static CrashKeyHolder getChars(Context context, String packageName)
	{
		String keyString = getSignaturePublicKey(context, packageName);

		// a random 32-character slice of the signing public key and its offset
		CrashKeyHolder indexInfo = new CrashKeyHolder();
		// nextInt needs a positive bound, so the key string must be longer than 32 characters; for
		// example, length 294 gives an index of 0 to 261, so the slice covers at most characters
		// 261 to 292.
		indexInfo.index = new Random(System.currentTimeMillis()).nextInt(keyString.length() - 32);
		indexInfo.key = keyString.substring(indexInfo.index, indexInfo.index + 32);
		return indexInfo;
	}

	/**
	 * Get signature public key
	 * @param context
	 * @param packageName
	 * @return String value
	 */
	private static String getSignaturePublicKey(Context context, String packageName) {
		String publicKey = null;
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Only the first signer's certificate is used.
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(pi.signatures[0].toByteArray()));
			PublicKey key = cert.getPublicKey();
			byte[] publicKeyBytes = key.getEncoded();
			// Base64.DEFAULT wraps its output into lines, so the separators are removed to get one
			// unbroken string; any failure returns null.
			publicKey = Base64.encodeToString(publicKeyBytes, Base64.DEFAULT).replaceAll(System.getProperty("line.separator"), "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return publicKey;
	}

	class CrashReportThread extends Thread {
		private String crashContent;

		CrashReportThread(String content) {
			this.crashContent = content;
		}

		public void run() {
			// upload returns "0" only for HTTP 200 with the body ok, "1" on an exception and null
			// otherwise, so only a confirmed upload deletes files.
			if ("0".equals(upload(crashContent))) {
				deleteReportFiles();
			}
		}
	}

	private void deleteReportFiles() {
		String[] files = reportFiles;
		if (files != null) {
			for (String fileName : files) {
				// Deletes the names recorded by the last getCrashFileContent call, without
				// checking the results.
				new File(context.getFilesDir(), fileName).delete();
			}
		}
	}


	/**
	 * Lists the crash report files in the app's files directory.
	 *
	 * @param ctx Context
	 * @return array    of report file names
	 */
	private String[] getCrashReportFiles(Context ctx) {
		File filesDir = ctx.getFilesDir();
		FilenameFilter filter = new TxtFileFilter();
		return filesDir.list(filter);
	}

	class TxtFileFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			return name.endsWith(".txt");
		}
	}

	/**
	 *  write property object to output stream
	 * @param p property object
	 * @param dos output stream
	 */
	private static void writeProperties(Properties p, PrintWriter dos) {
		// Entries come out in hash-table order, not in insertion or sorted order.
		Enumeration<?> e = p.propertyNames();
		String propertyName;
		while (e.hasMoreElements()) {
			propertyName = (String) e.nextElement();
			dos.print(propertyName);
			dos.print('=');
			String propertyValue = (String) p.get(propertyName);
			if (propertyValue == null) {
				propertyValue = "unknow.";
			}
			dos.println(propertyValue);
		}
	}

	/**
	 * Upload crash report with client id, package name, version name
	 * and crash details.
	 *
	 * @param crashInfo
	 */
	String upload(String crashInfo) {
		StringBuffer sb = new StringBuffer();
		URL uploadurl = null;
		try {
			uploadurl = new URL("https://ua.appmaker.example/index.php/tools/ci.php");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection conn = null;

		String clientId = ClientInfo.getClientId(context);

		// The secret key is an HMAC-MD5 of the client id, keyed with the first six characters of
		// an HMAC-MD5 of the package name.
		String info = ClientInfo.hmacMd5(context.getPackageName(), "HMAC_KEY_PLACEHOLDER");
		String key = ClientInfo.hmacMd5(clientId, info.substring(0, 6));

		sb.append("clientID=").append(clientId);
		sb.append("&packName=").append(context.getPackageName());
		sb.append("&verName=").append(ClientInfo.getAppVersion(context));
		sb.append("&secretKey=").append(key);
		sb.append("&crashInfo=").append(crashInfo);

		String fResult = null;
		try {
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, new java.security.SecureRandom());
			// Create an ssl socket factory that uses the platform's trusted certificates
			final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

			// Sets the default factory for every HttpsURLConnection the process opens later, not
			// only for this one.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);

			conn = (HttpURLConnection) uploadurl.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000); // set max connect time
			// Allows 10 s to connect and 2 s per read, while the crashing thread kills the process
			// after 3 s.
			conn.setReadTimeout(2000); // set max read return msg time
			OutputStream os = conn.getOutputStream();
			os.write(sb.toString().getBytes());
			conn.connect();
			conn.getOutputStream().flush();
			conn.getOutputStream().close();

			// Read before the status check; a non-2xx reply makes getInputStream throw,
			// readResponse then returns an empty string, and fResult stays null.
			String result = readResponse(conn);

			int responseCode = conn.getResponseCode();
			if (responseCode == 200 && result.equals("ok")) {
				fResult = "0";
			}

		} catch (Exception e) {
			e.printStackTrace();
			fResult = "1";
		}

		return fResult;

	}

	private static String readResponse(HttpURLConnection conn) {
		// Lines are joined without separators, so a body of ok followed by a newline still equals
		// ok; on IOException it returns whatever was read.
		String result = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = "";
			while ((line = reader.readLine()) != null) {
				result += line;
			}

		} catch (IOException e) {
			System.err.println(e);
		}
		return result;
	}
}
