package jp.tordatra.brarilix;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads the native library when the class is first used. getApplicationKey throws
 * UnsatisfiedLinkError if the library is absent.
 */
public class BrariLixWrapper {
	static { 
		System.loadLibrary("7nsApp"); 
	}

	protected Context context;
	protected ResultCallback callback;

	public static native String getApplicationKey(Context c);
	
	public interface ResultCallback {
		void onResult(BrariLixWrapper wrapper, int resultCode, String resultMessage);
	}
	
	public BrariLixWrapper(Context context) {
		this.context = context;
	}
		
	public Context getContext() {
		return context;
	}

	protected byte[] readFile(String fileName) throws IOException {
		BufferedInputStream bis = null;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fileName);
			bis = new BufferedInputStream(fis);

			// The array size comes from available() on the newly opened stream.
			int fileSize = bis.available();
			byte[] data = new byte[fileSize];
			bis.read(data, 0, fileSize);
			fis.close();
			return data;
		} finally {
			if (bis != null) {
				bis.close();
			}
		}
	}

	protected void writeFile(String fileName, byte[] data) throws IOException {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			bos = new BufferedOutputStream(fos);
			bos.write(data);
			bos.flush();
			// Closing bos in finally also closes fos, so fos ends up closed twice. Closing a
			// stream that is already closed does nothing.
			fos.close();
		} finally {
			if (bos != null) {
				bos.close();
			}
		}
	}

	protected void onEvent(String name, String param) {
	}

	protected String getHexAlphabet() {
		return "0123456789abcdef";
	}

	/**
	 * Each call builds a new Activity wrapper and asks the native side for the key again.
	 */
	protected String computeKey(){
		final BrariLixWrapper wrapper = this;
		// The native side reads the package name from this context
		return getApplicationKey(new Activity(){
			@Override
			public String getPackageName() {
				// Returns the runtime class name, so a subclass gives a different package name
				// from BrariLixWrapper itself.
				return wrapper.getClass().getName();
			}
		});
	}
}
