package sinm.oc.mz;

import android.util.Log;

/**
 *  SDKで利用しているロガークラス
 *
 */
public class MbaasLog {

	/**
	 * デバッグログを出力 (モババSDKのデバッグモード時のみ出力)
	 * @param tag ログに出力するタグ
	 * @param msg ログに出力するメッセージ
	 */
	final static void d(String tag, String msg){
		// Every level, errors included, is dropped unless debug mode is on; the check runs again
		// on each call.
		if(MbaasEnvironment.isDebugMode()){
			Log.d(tag, msg);
		}
	}

	/**
	 * エラーログを出力 (モババSDKのデバッグモード時のみ出力)
	 * @param tag ログに出力するタグ
	 * @param msg ログに出力するメッセージ
	 * @param tr ログに出力する例外
	 */
	final static void e(String tag, String msg,Throwable tr){
		if(MbaasEnvironment.isDebugMode()){
			// This overload also passes the throwable, so logcat prints its stack trace along with
			// the message.
			Log.e(tag, msg,tr);
		}
	}

	/**
	 * インフォログを出力 (モババSDKのデバッグモード時のみ出力)
	 * @param tag ログに出力するタグ
	 * @param msg ログに出力するメッセージ
	 */
	final static void i(String tag, String msg){
		if(MbaasEnvironment.isDebugMode()){
			Log.i(tag, msg);
		}
	}

	/**
	 * バーボスログを出力 (モババSDKのデバッグモード時のみ出力)
	 * @param tag ログに出力するタグ
	 * @param msg ログに出力するメッセージ
	 */
	final static void v(String tag, String msg){
		if(MbaasEnvironment.isDebugMode()){
			Log.v(tag, msg);
		}
	}

	/**
	 * ワーニングログを出力 (モババSDKのデバッグモード時のみ出力)
	 * @param tag ログに出力するタグ
	 * @param msg ログに出力するメッセージ
	 */
	final static void w(String tag, String msg){
		if(MbaasEnvironment.isDebugMode()){
			Log.w(tag, msg);
		}
	}

	/**
	 * エラーログを出力 (モババSDKのデバッグモード時のみ出力)
	 * @param tag ログに出力するタグ
	 * @param msg ログに出力するメッセージ
	 */
	final static void e(String tag, String msg) {
		// Without a throwable, only the message is written.
		if(MbaasEnvironment.isDebugMode()){
			Log.e(tag, msg);
        }
    }
}
