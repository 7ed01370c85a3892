package jp.co.sellalix.app.common.felica;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.felicanetworks.mfc.Felica;

import jp.co.sellalix.app.common.Logger;

/**
 * モバイルFeliCa接続クラス
 *
 */
public class FelicaConnection implements ServiceConnection {

	// シングルトン
	private static final FelicaConnection instance = new FelicaConnection();

	/**
	 * Holds the context that made the current binding, which disconnect uses to unbind.
	 */
	private Context context = null;

	/**
	 * bindServiceが成功し、まだ解除されていない場合はtrue
	 */
	private boolean bound = false;

	/**
	 * FeliCaサービスから取得したインスタンス
	 */
	public Felica felica = null;

	/**
	 * コンストラクタ
	 */
	private FelicaConnection() {
	}

	/**
	 *
	 * @return 当クラスの唯一のインスタンス
	 */
	public static FelicaConnection getInstance() {
		return instance;
	}

	/**
	 * 未接続の場合はFeliCaサービスにバインドする
	 *
	 * @param context コンテキスト
	 */
	public void connect(final Context context) throws Exception {
		// コンテキストが未設定の場合は設定が必要
		if (context == null) {
			throw new Exception("connect error:Context is not set.");
		}

		// 接続済みの場合は再接続しない
		if (bound) {
			return;
		}

		// Stored only when a new binding is made, so disconnect unbinds on the context that bound.
		this.context = context;

		// FeliCaモバイル機能にバインドする
		Intent intent = new Intent();
		intent.setClass(context, Felica.class);
		// Binding is asynchronous; felica stays null until onServiceConnected runs later.
		boolean result = context.bindService(intent, this, Context.BIND_AUTO_CREATE);

		if (!result) {
			// 接続に失敗した場合
			throw new Exception("connect error:Context#bindService() failed.");
		}
		bound = true;
	}

	/**
	 * FeliCaサービスとのバインドを解除する
	 */
	public void disconnect() throws Exception {
		if (context == null) {
			// コンテキストが未設定の場合は設定が必要
			throw new Exception("connect error:Context is not set.");
		}

		// Returns only when no binding is held, even if the service was dropped or not yet connected.
		if (!bound) {
			// 接続されていなければなにもしない
			return;
		}

		// バインドを解除する
		context.unbindService(this);
		bound = false;
		felica = null;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder service) {
		// Felica取得してマネージャにつなぐ
		felica = ((Felica.LocalBinder)service).getInstance();
		// The cast requires that the binder comes from the Felica service bound in connect.
		FelicaManager.getInstance().setFelica(felica);

		Logger.logInfo("[FelicaConnection] onServiceConnected: " + felica);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		// Felica nullにしてマネージャにつなぐ
		FelicaManager.getInstance().setFelica(null);
		felica = null;

		Logger.logInfo("[FelicaConnection] onServiceDisconnected");
	}
}
