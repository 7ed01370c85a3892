/*
 * Activates the device's FeliCa chip and reads one card's ID, purse value and two count/date
 * records for the caller. The work happens in a fixed order. setFelica supplies the library
 * handle, activateWithListener stores the listener and starts asynchronous activation, and the
 * library then calls finished or errorOccurred. finished opens and selects the chip and hands the
 * manager to the listener on the main thread. All state (handle, listener, chipReady) sits on the
 * single shared instance, so a second activation replaces the first listener. Every failure path
 * ends in the listener's onActivationResult(false), and every read returns null or a default
 * record instead of throwing.
 */
package jp.co.sellalix.app.common.felica;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.felicanetworks.mfc.AppInfo;
import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockList;
import com.felicanetworks.mfc.FSCEventListener;
import com.felicanetworks.mfc.Felica;
import com.felicanetworks.mfc.FelicaEventListener;
import com.felicanetworks.mfc.FelicaException;
import com.felicanetworks.mfc.PurseData;
import com.felicanetworks.mfc.RandomData;

import jp.co.sellalix.app.common.felica.record.FelicaSyncRecord;
import jp.co.sellalix.app.common.felica.record.FelicaTimeRecord;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * FeliCaチップの有効化と読み取りを行う
 */
@SuppressWarnings("serial")
public class FelicaManager implements FelicaEventListener, FSCEventListener {
	
	/**
	 * 有効化の結果を通知するリスナ
	 */
	public static interface ActivationListener {
		
		/**
		 * 有効化に成功した場合に呼ばれる
		 * スレッドはUIスレッドになる
		 * 
		 * @param felica
		 */
		public void onReady(FelicaManager felica);
		
		/**
		 * 有効化に成功した／しなかったことを通知する
		 * 
		 * @param success 成功した場合はtrue
		 */
		public void onActivationResult(boolean success);
	}
	
	/**
	 * activateFelica() に渡す証明書
	 */
	private static final String[] certificates = new String[] {
		"MIICVzCCAU4WBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMjg1NRYEMDAwMDAqGBMyMDIxMDQyN" +
		"zAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAwFghTVjAwMDI0MhYzaHR0cHM6Ly9tcy5mb" +
		"m9wZi5qcC93cy9yZXZvY2F0aW9uP2s9MDImaT0xMDAwMDEmbj0xMIG6MBIWBDAwMDEECjAIFgYxM" +
		"DAwMDEwdhYEMDAwMgRuMGwEAgAABAIAATBiMGAWBEZFMDAwWDAUFggwMDAwNTU4QhYIMDAwMDU1O" +
		"EIwFBYIMDAwMDU1OTcWCDAwMDA1NTk3MBQWCDAwMDA1NjBCFggwMDAwNTYwQjAUFggwMDAwNTY0R" +
		"hYIMDAwMDU2NEYwLBYEMDAwNAQkMCIEICXfeFx3WdpCCqQ57n/7Zp+yYck9oAsSS66IfPcf8GpLA" +
		"4IBAQCDqjyuIk1hqR3A0qUndjNdLhtcVkbMGbPG9nvwlMactl1VQbar5Y2gJ1enD8NYJ54tMfUKu" +
		"1Ppm1s5RL/Zhs+UofAYJpf0XrAQJy/b4lwJx0djtYyKwQUNQYoItM/jjCmPJMjxqScLjwUTvYyn7u" +
		"YqwR0YENm2fcJhYemJgzS1Cv6f/c6MUd5eGharLjinOTdrBYD4Na470IAJRHqLEB8i9lseVkSDPAv" +
		"jQdFEuWmq439ZQhd4CCWhjarqStDezRckspgdsRSoQGpwEgVSwGMmDyDburboj8PJlEa8JPJzBdCP" +
		"UwYFDfku67XUv/sstaAxyqYoLrHZktXWfz++ED/+",
		"MIICVzCCAU4WBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMjg1NhYEMDAwMDAqGBMyMDIxMDQyN" +
		"zAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAwFghTVjAwMDI0MhYzaHR0cHM6Ly9tcy5mb" +
		"m9wZi5qcC93cy9yZXZvY2F0aW9uP2s9MDImaT0xMDAwMDImbj0xMIG6MBIWBDAwMDEECjAIFgYxM" +
		"DAwMDIwdhYEMDAwMgRuMGwEAgAABAIAATBiMGAWBEZFMDAwWDAUFggwMDAwNTU4QhYIMDAwMDU1O" +
		"EIwFBYIMDAwMDU1OTcWCDAwMDA1NTk3MBQWCDAwMDA1NjBCFggwMDAwNTYwQjAUFggwMDAwNTY0R" +
		"hYIMDAwMDU2NEYwLBYEMDAwNAQkMCIEICXfeFx3WdpCCqQ57n/7Zp+yYck9oAsSS66IfPcf8GpLA" +
		"4IBAQAn0NEO1kz8PixAFN0BRLCH2ZpA4hA2CdJ1GsCuD24AD13RYSw5DYtwX1OHQi7yWuV+Y3je6f" +
		"OI1s0xR4vjaEM5kQEPvNFzGPkdCM9Md5h8jG3Qs5cMFW49a071rjn2pTE/VNV/6a0ljvwamcgZwIzo" +
		"4oTqmStidvySzEKRdlmF2g2GrKWBZ8f3+YZKCC3ogTFnYNJapHxIsTQA83M7+0d03THAMzTXVN8+/" +
		"k8B4juVpU87GwvnEHjqDrdVW8ZiTcpvzEl5IIyV8O9X+ojHGY55puAXVG57iuCJipAYS0GhmcEI6Zy" +
		"GacnkBIFqeYgVMQKg+tJyne7XU73X8fdvoSJb",	
		"MIICVzCCAU4WBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMjg1NxYEMDAwMDAqGBMyMDIxMDQyN" +
		"zAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAwFghTVjAwMDI0MhYzaHR0cHM6Ly9tcy5mb" +
		"m9wZi5qcC93cy9yZXZvY2F0aW9uP2s9MDImaT0xMDAwMDMmbj0xMIG6MBIWBDAwMDEECjAIFgYxM" +
		"DAwMDMwdhYEMDAwMgRuMGwEAgAABAIAATBiMGAWBEZFMDAwWDAUFggwMDAwNTU4QhYIMDAwMDU1O" +
		"EIwFBYIMDAwMDU1OTcWCDAwMDA1NTk3MBQWCDAwMDA1NjBCFggwMDAwNTYwQjAUFggwMDAwNTY0R" +
		"hYIMDAwMDU2NEYwLBYEMDAwNAQkMCIEICXfeFx3WdpCCqQ57n/7Zp+yYck9oAsSS66IfPcf8GpLA" +
		"4IBAQCIZ+AKf8uZ577LLixoVg8k4yuvgXZR7EmnASofg0/0m+zUeQBadnUCdDZMoHvAnBU005Zqy" +
		"0XmhZsIAZ2YCipXgCEK/UWiB9cYP8Y4K/cJIvUITNHixDG9QLMYlNe9A7F612SjFgz/9WJDXSeWuh" +
		"mPmaq+W4DMaqGsDeu29iNvVqYi6sZW31bIYK+igPJDtuUTbEUk+z45LsORHQYdVQsfQ4NeVSFJ+Wy" +
		"p+wT8GdYXJ8Mky8nhg5xbqZk7qOPbUVEPnBAENorv8dyhU2E8MnousHH0KerogShesjP906wl1Newx" +
		"ku7lurHRg3i73B8YtA1Mjga9WxuuJWUPncgNVwU",
		"MIICVzCCAU4WBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMjg1OBYEMDAwMDAqGBMyMDIxMDQyN" +
		"zAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAwFghTVjAwMDI0MhYzaHR0cHM6Ly9tcy5mb" +
		"m9wZi5qcC93cy9yZXZvY2F0aW9uP2s9MDImaT0xMDAwMDcmbj0xMIG6MBIWBDAwMDEECjAIFgYxM" +
		"DAwMDcwdhYEMDAwMgRuMGwEAgAABAIAATBiMGAWBEZFMDAwWDAUFggwMDAwNTU4QhYIMDAwMDU1O" +
		"EIwFBYIMDAwMDU1OTcWCDAwMDA1NTk3MBQWCDAwMDA1NjBCFggwMDAwNTYwQjAUFggwMDAwNTY0R" +
		"hYIMDAwMDU2NEYwLBYEMDAwNAQkMCIEICXfeFx3WdpCCqQ57n/7Zp+yYck9oAsSS66IfPcf8GpLA" +
		"4IBAQCgUEWWgacH317VYxMdhYh5hq3ox4sjubKDJtW3+UV7FpY/6QNMQdcQhqmX0BTQw16fBLb0b" +
		"2GDPL5vCuq79/4IZlPQMFLrkjU/pZ4WNz209Ni+NElb8LiS6WWY4oXBz72Bb2KVziqr/CmJ5vYovq" +
		"ls094+7zONNN0ATU6/q3FKUY4pUsGFpmT+/3pKmrKrA9oCo0RzZUjAqbupbOKBMQ0vFIwxleJzybk" +
		"aRUBwFgZMobxJ5HRHOwNSNSXfS3/bYHIdkrxo/FPBSVdqWKk2nllAWeydpozpaWOgWZ+hFNiITRIX" +
		"K72aJks5zd01Y84OFVo0HZmEyNkHdQrJNfkBEnEG",
		"MIICVzCCAU4WBDAwMDEWAjAyFgYwMDAwMDAWDFNOMDAwMDAwMjg1ORYEMDAwMDAqGBMyMDIxMDQyN" +
		"zAwMDAwMCswOTAwGBMyMDk5MTIzMTIzNTk1OSswOTAwFghTVjAwMDI0MhYzaHR0cHM6Ly9tcy5mb" +
		"m9wZi5qcC93cy9yZXZvY2F0aW9uP2s9MDImaT0xMDAwMDgmbj0xMIG6MBIWBDAwMDEECjAIFgYxM" +
		"DAwMDgwdhYEMDAwMgRuMGwEAgAABAIAATBiMGAWBEZFMDAwWDAUFggwMDAwNTU4QhYIMDAwMDU1O" +
		"EIwFBYIMDAwMDU1OTcWCDAwMDA1NTk3MBQWCDAwMDA1NjBCFggwMDAwNTYwQjAUFggwMDAwNTY0R" +
		"hYIMDAwMDU2NEYwLBYEMDAwNAQkMCIEICXfeFx3WdpCCqQ57n/7Zp+yYck9oAsSS66IfPcf8GpLA" +
		"4IBAQB6cbvkU+nJ/BCX5w+htps2yz/8nwtfW4SNnhK5wv9WG0MQFAiXk/NFATFMPfOjLnLfcezsZ" +
		"Srp0O6r8MAI9DrFKyfWrMYuw+zhkXg7SWEdMHR1FciW8aob+mAdxt97Wo7Yh+4Z4G82s0HO/h9iIEv" +
		"pd/92UZypnQGNNesF+CNcYGrPjoAzOueYlimc7koh2taFKBZOkca2Zla6zCOfveKbc/PYlL9WFigPJ" +
		"oYw8pGYTVW4W/Bx8hYKkhuHH7vzcy1XJfpdToyGrP2rKIOXu1E0jzjzIOQ85BvOuKRigvZXBsCATZJ" +
		"ny67xumENpJYrq/j3bB4DbTApENHqpPQluD+7"
	};
	
	/**
	 * FelicaException: ID値に対応するメッセージテーブル
	 */
	private static final Map<Integer, String> errorNames = new WeakHashMap<Integer, String>() {{
		// Maps FelicaException IDs to names for logging only. An ID missing from the table logs as
		// "null". Cases 1 and 8 in handleFelicaException match ID_UNKNOWN_ERROR and ID_OPEN_ERROR
		// here.
		this.put(1, "ID_UNKNOWN_ERROR");
		this.put(2, "ID_ILLEGAL_STATE_ERROR");
		this.put(3, "ID_IO_ERROR");
		this.put(4, "ID_GET_KEY_VERSION_ERROR");
		this.put(5, "ID_READ_ERROR");
		this.put(6, "ID_WRITE_ERROR");
		this.put(7, "ID_SET_NODECODESIZE_ERROR");
		this.put(8, "ID_OPEN_ERROR");
		this.put(9, "ID_GET_NODE_INFORMATION_ERROR");
		this.put(10, "ID_GET_PRIVACY_NODE_INFORMATION_ERROR");
		this.put(11, "ID_SET_PRIVACY_ERROR");
		this.put(12, "ID_PERMISSION_ERROR");
		this.put(13, "ID_GET_BLOCK_COUNT_INFORMATION_ERROR");
	}};
	
	/**
	 * FelicaException: TYPE値に対応するメッセージテーブル
	 */
	private static final Map<Integer, String> typeNames = new WeakHashMap<Integer, String>() {{
		// Maps FelicaException TYPE values to names for logging. The values are sparse, so
		// unlisted values such as 4 or 22 log as "null". Value 31 here is the one
		// handleFelicaException tests.
		this.put(1, "TYPE_NOT_OPENED");
		this.put(2, "TYPE_CURRENTLY_ONLINE");
		this.put(3, "TYPE_NOT_SELECTED");
		this.put(5, "TYPE_NOT_ACTIVATED");
		this.put(6, "TYPE_INVALID_RESPONSE");
		this.put(7, "TYPE_TIMEOUT_OCCURRED");
		this.put(8, "TYPE_OPEN_FAILED");
		this.put(9, "TYPE_SELECT_FAILED");
		this.put(10, "TYPE_GET_KEY_VERSION_FAILED");
		this.put(11, "TYPE_SERVICE_NOT_FOUND");
		this.put(12, "TYPE_BLOCK_NOT_FOUND");
		this.put(13, "TYPE_PIN_NOT_CHECKED");
		this.put(14, "TYPE_READ_FAILED");
		this.put(15, "TYPE_PURSE_FAILED");
		this.put(16, "TYPE_CASH_BACK_FAILED");
		this.put(17, "TYPE_INVALID_PIN");
		this.put(18, "TYPE_CHECK_PIN_LIMIT");
		this.put(19, "TYPE_CHECK_PIN_OVERRUN");
		this.put(20, "TYPE_WRITE_FAILED");
		this.put(21, "TYPE_ENABLE_PIN_FAILED");
		this.put(24, "TYPE_FELICA_NOT_SET");
		this.put(25, "TYPE_DEVICELIST_NOT_SET");
		this.put(26, "TYPE_LISTENER_NOT_SET");
		this.put(27, "TYPE_COMMUNICATION_START_FAILED");
		this.put(28, "TYPE_SET_NODECODESIZE_FAILED");
		this.put(29, "TYPE_GET_CONTAINER_ISSUE_INFORMATION_FAILED");
		this.put(31, "TYPE_NOT_IC_CHIP_FORMATTING");
		this.put(32, "TYPE_ILLEGAL_NODECODE");
		this.put(34, "TYPE_GET_NODE_INFORMATION_FAILED");
		this.put(35, "TYPE_GET_PRIVACY_NODE_INFORMATION_FAILED");
		this.put(36, "TYPE_SET_PRIVACY_FAILED");
		this.put(37, "TYPE_NOT_CLOSED");
		this.put(38, "TYPE_ILLEGAL_METHOD_CALL");
		this.put(42, "TYPE_ALREADY_ACTIVATED");
		this.put(43, "TYPE_GET_BLOCK_COUNT_INFORMATION_FAILED");
		this.put(44, "TYPE_RESET_FAILED");
		this.put(45, "TYPE_GET_SYSTEM_CODE_LIST_FAILED");
		this.put(46, "TYPE_GET_CONTAINER_ID_FAILED");
		this.put(47, "TYPE_REMOTE_ACCESS_FAILED");
		this.put(49, "TYPE_CURRENTLY_ACTIVATING");
		this.put(50, "TYPE_ILLEGAL_SYSTEMCODE");
		this.put(54, "TYPE_INVALID_SELECTED_INTERFACE");
		this.put(55, "TYPE_FELICA_NOT_AVAILABLE");
	}};
	
	/**
	 * Created eagerly and shared. Because the constructor is private, every caller and every
	 * library callback works on the same listener, handle and chipReady.
	 */
	private static final FelicaManager instance = new FelicaManager();
	
	public static FelicaManager getInstance() {
		return instance;
	}
	
	/**
	 * Set by activateWithListener and called from the library callbacks with no null check, so it
	 * must be set before activate runs.
	 */
	private ActivationListener listener = null;
	/**
	 * Library handle supplied by setFelica. Every chip operation first passes ensureFelicaSet.
	 */
	private Felica felica = null;
	/**
	 * Set true at the start of finished and cleared by handleException. finished reads it after
	 * open and select to tell whether either one failed.
	 */
	private boolean chipReady = false;
	
	private FelicaManager() {}
	
	/**
	 * Throws IllegalArgumentException rather than returning a flag. The callers catch that type
	 * separately to log it and, in activate, to report failure.
	 */
	private void ensureFelicaSet() {
		if (null == felica) {
			throw new IllegalArgumentException("Felica is not set");
		}
	}
	
	/**
	 * FelicaException: 例外処理
	 * 
	 * @param e
	 */
	private void handleFelicaException(FelicaException e) {
		// Both lookups can be null for codes the tables lack. The logged message then shows "null"
		// but still goes out.
		String errorName = errorNames.get(e.getID());
		String typeName = typeNames.get(e.getType());
		// Cleans up by error kind. For an unknown error it both closes and inactivates. For an
		// open error it inactivates only when the type is 31. Failures during cleanup are
		// swallowed so the original error still gets logged.
		switch (e.getID()) {
		case 1:
			try {
				felica.close();
				felica.inactivateFelica();
			} catch (FelicaException fe1) {
				//無視
			}
			break;
		case 8:
			if (31 == e.getType()) {
				try {
					felica.inactivateFelica();
				} catch (FelicaException fe1) {
					//無視
				}
			}
			break;
		default:
			//何もせず
		}
		
		String exceptionMsg = "caught FelicaException\n" +
				"(ID, TYPE)=(" + errorName + ", " + typeName + ")";
		String flagMsg = null;
		// Only the IDs listed here carry status flags worth logging. Every other ID adds no second
		// line.
		switch (e.getID()) {
		case 1:
			flagMsg = "(Non-recoverable error)";	//Unknown Error
			break;
		case 5:
			flagMsg = "Status Flag1:" + e.getStatusFlag1()
					+ ", StatusFlag2:" + e.getStatusFlag2();	//Read(Sys統括エラー)
			break;
		case 11:
			flagMsg = "Status Flag1:" + e.getStatusFlag1()
					+ ", StatusFlag2:" + e.getStatusFlag2();	//Set Privacy
			break;
		case 6:
			flagMsg = "Status Flag1:" + e.getStatusFlag1()
					+ ", StatusFlag2:" + e.getStatusFlag2();	//Write(Sys統括エラー)
			break;
		case 9:
			flagMsg = "Status Flag1:" + e.getStatusFlag1()
					+ ", StatusFlag2:" + e.getStatusFlag2();	//Get NodeInformation
			break;
		case 10:
			flagMsg = "Status Flag1:" + e.getStatusFlag1()
					+ ", StatusFlag2:" + e.getStatusFlag2();	//Get PrivacyNodeInformation
			break;
		case 13:
			flagMsg = "Status Flag1:" + e.getStatusFlag1()
					+ ", StatusFlag2:" + e.getStatusFlag2();	//Get BlockCountInformation
			break;
		default:
			//何もせず
		}
		if (null != flagMsg) {
			exceptionMsg += "\n" + flagMsg;
		}
		log(exceptionMsg);
	}
	
	/**
	 * Used for every non-FelicaException failure and by open, close, select and deactivate for all
	 * failures. It clears chipReady first, then closes and inactivates, ignoring errors from that
	 * cleanup.
	 */
	private void handleException(Exception e) {
		chipReady = false;
		try {
			felica.close();
			felica.inactivateFelica();
		} catch (FelicaException fe1) {
			//無視
		}
		log(e.getMessage());
	}
	
	/**
	 * Stores the listener before calling activate, because activate and the later callbacks report
	 * through it.
	 */
	public static void activateWithListener(ActivationListener listener) {
		FelicaManager instance = getInstance();
		instance.listener = listener;
		instance.activate();
	}
	
	/**
	 * Every message gets the same prefix and the debug tag "MfcUse", so all output from this class
	 * can be filtered together.
	 */
	private void log(String msg) {
		msg = "requestToDisplay() " + msg;
		Log.d("MfcUse", msg);
	}
	
	/**
	 * FeliCaを有効化する。結果は finished() / errorOccurred() で通知される
	 */
	public void activate() {
		// Returns as soon as the request is accepted. The outcome arrives later through finished()
		// or errorOccurred(int, String, AppInfo).
		try {
			log("Felica#activateFelica() start check Felica");
			ensureFelicaSet();
			log("Felica#activateFelica() start activate Felica");
			// Passes the five certificate strings unchanged, and passes this object as the event
			// listener that will receive the result.
			felica.activateFelica(certificates, this);
			log("Felica#activateFelica() succeeded. waiting...");
		} catch (IllegalArgumentException e) {
			log(e.getMessage());
			e.printStackTrace();
			// A missing handle, a library exception or any other exception here all end with the
			// same false result to the listener.
			listener.onActivationResult(false);
		} catch (FelicaException e) {
			handleFelicaException(e);
			e.printStackTrace();
			listener.onActivationResult(false);
		} catch (Exception e) {
			handleException(e);
			e.printStackTrace();
			listener.onActivationResult(false);
		}
	}
	
	public void close() {
		try {
			ensureFelicaSet();
			felica.close();
			log("Felica#close() succeeded!");
		} catch (Exception e) {
			handleException(e);
		}
	}
	
	/**
	 * Activation failure callback. type selects the log text and detail is appended when present.
	 * For type 7 the AppInfo PID of the other user is included.
	 */
	@Override
	public void errorOccurred(int type, String detail, AppInfo info) {
		String message;
		
		switch (type) {
		case 1:
			message = "Felica#activateFelica() failed\nError:unknown error";
			break;
		case 7:
			message = "Felica#activateFelica() failed\nError:FeliCa Chip is used by other application(PID:" + info.getPid() + ")";
			break;
		case 4:
			message = "Felica#activateFelica() failed\nError:valid permits not found";
			break;
		case 3:
			message = "Felica#activateFelica() failed\nError:HTTP error";
			break;
		case 8:
			message = "Felica#activateFelica() failed\nError:MFC version is too old";
			break;
		case 9:
			message = "Felica#activateFelica() failed\nError:MFC utility version is too old";
			break;
		default:
			message = "Felica#activateFelica() failed\nError:unexpected error";
			break;
		}
		
		if (null != detail) {
			message += "\nerror detail:" + detail;
		}
		
		log(message);
		// Reports failure without closing or inactivating, since activation never completed.
		listener.onActivationResult(false);
	}

	@Override
	public void finished() {
		log("Felica#activateFelica() succeeded!");
		
		// open and select run on the activation callback thread. onReady is then posted to the
		// main looper, and close and deactivate run right after it returns, so the listener must
		// finish all of its reads inside onReady. onActivationResult(true) is sent only after the
		// chip has been inactivated.
		this.chipReady = true;
		// open and select report failure only by going through handleException, which clears
		// chipReady. That is why chipReady is checked right after them.
		this.open();
		this.select();
		if (!this.chipReady) {
			listener.onActivationResult(false);
			return;
		}
		
		// The Runnable keeps the order onReady, close, deactivate, then the true result. The
		// listener therefore learns of success only after the chip is released.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onReady(FelicaManager.getInstance());
				FelicaManager.this.close();
				FelicaManager.this.deactivate();
				listener.onActivationResult(true);
			}
		});
	}
	
	/**
	 * Returns a record even on failure. If readPurse returns null, the NullPointerException is
	 * caught and updatedAt keeps the record's initial value.
	 */
	public FelicaTimeRecord purseInfo() {
		FelicaTimeRecord purseInfo = new FelicaTimeRecord();
		 try {
            // Reads block 0 of the purse service with this code through readPurse, which logs
            // purse, cash-back and execID itself.
            PurseData purse = this.readPurse(21911);
			purseInfo.updatedAt = purse.getPurseData();
			purse.getCashBackData();
			purse.getExecID();
        } catch (Exception e) {
            e.printStackTrace();
        }
		return purseInfo;
	}
	
	
	/**
	 * @return カードID(切り捨て。)
	 */
	public String cardId() {
		// Returns null on any failure, whether the read returns null or the block is shorter than
		// eight bytes.
		RandomData card;
		byte[] cardIdAll;
		byte[] cardId;
		StringBuilder sb;

		try {
			card = this.readRandom(21899, 0);
			cardIdAll = card.getBytes();
			cardId = new byte[8];
			
			// Copies only the first eight bytes. ByteBuffer.get throws BufferUnderflowException
			// when fewer remain, and that ends in the null return.
			ByteBuffer.wrap(cardIdAll).get(cardId, 0, 8);
			
			sb = new StringBuilder();
			// Writes each nibble as a decimal number, high nibble first. For example, byte 0x15
			// gives "15", but byte 0x1A gives "110", so the string length depends on the nibble
			// values.
			for (byte b : cardId) {
				byte high = (byte) ((b & 0xF0) >>> 4);
				sb.append("" + (high & 0x0F));
				byte low = (byte) (b & 0x0F);
				sb.append("" + low);
			}
			
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Computes two year-end boundary dates, then fills usedCount and pendingCount from the
	 * matching records in one 16-byte random block. A failed read leaves the counts as the
	 * record's constructor set them.
	 */
	public FelicaSyncRecord monthlyPassInfo() {
		FelicaSyncRecord monthlyPassInfo = new FelicaSyncRecord();
		int fromYear;
		Date fromDate;
		Date untilDate;
		Calendar cal;
		RandomData monthlyPass;
		byte[] monthlyPassBuff;
		int count1;
		Date date1;
		int count2;
		Date date2;
		
		// Calendar.MONTH is zero-based, so values below 3 are January to March. In those months
		// the period is taken to start in the previous calendar year.
		cal = Calendar.getInstance();
		fromYear = cal.get(Calendar.YEAR);
		if (cal.get(Calendar.MONTH) < 3) {
			fromYear--;
		}
		
		cal = Calendar.getInstance();
		cal.clear();
		// Builds the day from a cleared Calendar, so the time is midnight in the default time
		// zone. This matches what parseDate builds and lets compareTo test for exact equality. For
		// example, if the clock reads February of year Y, fromYear is Y-1, fromDate is March 31 of
		// Y and untilDate is March 31 of Y+1.
		cal.set(Calendar.YEAR, fromYear + 1);
		cal.set(Calendar.MONTH, 2);
		cal.set(Calendar.DATE, 31);
		fromDate = cal.getTime();
		
		cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, fromYear + 2);
		cal.set(Calendar.MONTH, 2);
		cal.set(Calendar.DATE, 31);
		untilDate = cal.getTime();
		
		monthlyPassInfo.startDate = fromDate;
		monthlyPassInfo.endDate = untilDate;
		
		// Reads block 1 of this service. A null result leaves monthlyPassBuff null, and the
		// copyOfRange calls below then throw into the catch blocks.
		monthlyPass = this.readRandom(22027, 1);
		monthlyPassBuff = (null == monthlyPass) ? null : monthlyPass.getBytes();
		try {
			//配置上境界を超えるアクセスでexceptionが発生する為try-catch
			count1 = this.parse3ByteInt(Arrays.copyOfRange(monthlyPassBuff, 0, 3));
			date1 = this.parseDate(Arrays.copyOfRange(monthlyPassBuff, 3, 5));
			if (date1.compareTo(fromDate) == 0) {
				monthlyPassInfo.usedCount = count1;
			}
			
			if (date1.compareTo(untilDate) == 0) {
				monthlyPassInfo.pendingCount = count1;
			}
		} catch (Exception e) {
			//配列境界越えが発生したらexceptionをログ出力対象へ
			e.printStackTrace();
		}

		try {
			//同上
			count2 = this.parse3ByteInt(Arrays.copyOfRange(monthlyPassBuff, 5, 8));
			date2 = this.parseDate(Arrays.copyOfRange(monthlyPassBuff, 8, 10));
			if (date2.compareTo(fromDate) == 0) {
				monthlyPassInfo.usedCount = count2;
			}
			if (date2.compareTo(untilDate) == 0) {
				monthlyPassInfo.pendingCount = count2;
			}
		} catch (Exception e) {
			//配列境界越えが発生したらexceptionをログ出力対象へ
			e.printStackTrace();
		}
		// Sums whatever the two records set. A boundary with no matching record contributes the
		// record's initial value.
		monthlyPassInfo.balanceCount = monthlyPassInfo.usedCount + monthlyPassInfo.pendingCount;
		return monthlyPassInfo;
	}
	
	/**
	 * Errors go through handleException, which retries close and inactivation and ignores their
	 * failures.
	 */
	public void deactivate() {
		try {
			ensureFelicaSet();
			felica.inactivateFelica();
			log("Felica#inactivateFelica() succeeded!");
		} catch (Exception e) {
			handleException(e);
		}
	}
	
	/**
	 * Callback for online operations. The request is logged in hex and always answered with a
	 * single zero byte.
	 */
	@Override
	public byte[] operationRequested(int sessionId, String appName, byte[] input) {
		String msg = "operationRequested() called, deviceID:" + sessionId + "param:" + appName;
		msg += "\ndata:" + this.bytesToHex(input);
		log(msg);
		byte[] result = new byte[] {0};
		return result;
	}

	/**
	 * Must run after activation succeeds and before select and any read. finished calls it in that
	 * order.
	 */
	public void open() {
		try {
			ensureFelicaSet();
			felica.open();
			log("Felica#open() succeeded!");
		} catch (Exception e) {
			handleException(e);
		}
	}
	
	/**
	 * Reads block 0 of the purse service with the given code and returns null on any failure.
	 * Callers must therefore check for null before use.
	 */
	public PurseData readPurse(int code) {
		try {
			ensureFelicaSet();
		} catch (IllegalArgumentException e) {
			log("Felica#read() (Purse Service) failed." + e.getMessage());
			return null;
		}
			
		try {
			//Purse Service から読みだすようにする
			Block block = new Block(code, 0);
			BlockList blockList = new BlockList();
			blockList.add(block);
				
			// Reads a one-block list and casts the first element, so the code must name a
			// purse-type service or the cast fails into the generic handler.
			PurseData ret = (PurseData) felica.read(blockList)[0];
				
			String message = "Felica#read() (Purse Service) result:" + "\n" +
					"purse:" + ret.getPurseData() + ", " +
					"cashback:" + ret.getCashBackData() + ", " +
					"execID:" + ret.getExecID();
			message += "\nuserData:" + this.bytesToHex(ret.getUserData());
			log(message);
			return ret;
		} catch (IllegalArgumentException e) {
			log(e.getMessage());
		} catch (FelicaException e) {
			handleFelicaException(e);
		} catch (Exception e) {
			handleException(e);
		}
		return null;
	}
	
	public RandomData readRandom(int code, int blockNumber) {
		try {
			ensureFelicaSet();
		} catch (IllegalArgumentException e) {
			log("Felica#read() (Random Service) failed." + e.getMessage());
			return null;
		}
			
		try {
			//Random Service から読みだすようにする
			Block block = new Block(code, blockNumber);
			BlockList blockList = new BlockList();
			blockList.add(block);
				
			// Like readPurse but for random-access services, taking any block number. The cast
			// requires the code to name a random-type service.
			RandomData ret = (RandomData) felica.read(blockList)[0];
				
			String message = "Felica#read() (Random Service) result:" + "\n" +
					this.bytesToHex(ret.getBytes());
			log(message);
			return ret;
		} catch (IllegalArgumentException e) {
			log(e.getMessage());
		} catch (FelicaException e) {
			handleFelicaException(e);
		} catch (Exception e) {
			handleException(e);
		}
		return null;
	}
	
	public void select() {
		try {
			ensureFelicaSet();
			// Selects by this fixed system code. open must already have succeeded, or the failure
			// is caught and clears chipReady.
			felica.select(65024);
			log("Felica#select(int) succeeded!");
		} catch (Exception e) {
			handleException(e);
		}
	}
	
	/**
	 * Must be called before activate. Otherwise ensureFelicaSet fails and activation reports
	 * false.
	 */
	public void setFelica(Felica felica) {
		this.felica = felica;
	}
	
	/*
	 * 
	 * FSCサービス用メソッド
	 * 
	 */

	@Override
	public void finished(int status) {
		// Online-operation completion callback. It only logs the status and does not notify the
		// listener.
		String message = "online finished!\nstatus:" + status;
		log(message);
	}

	/**
	 * Online-operation failure callback. It logs type and detail, then sends
	 * onActivationResult(false) to the same listener used for activation.
	 */
	@Override
	public void errorOccurred(int type, String detail) {
		String message = "online error occurred..\nError:";
		switch (type) {
		case 3:
			message += "HTTP error";
			break;
		case 4:
			message += "error reported from the server";
			break;
		case 1:
			message += "unknown error";
			break;
		case 2:
			message += "interrupted";
			break;
		default:
			message += "unexpected error";
			break;
		}
		if (null != detail) {
			message += "\nerror detail:" + detail;
		}
		
		log(message);
		listener.onActivationResult(false);
	}
	
	/*
	 * byteを文字列に変換するメソッド
	 */
	private String bytesToHex(byte[] bytes) {
		// Formats each byte as unpadded lowercase hex separated by commas. For example, {0x05,
		// 0xAB} gives "5,ab", and a null array gives the text "null".
		if (null == bytes) {
			return "null";
		}
		
		String s = new String();
		for (int i = 0; i < bytes.length; i++) {
			s += (Integer.toHexString((int) bytes[i] & 0xFF));
			if (i != bytes.length - 1) {
				s += ",";
			}
		}
		return s;
	}
	

    /**
     * @param byteArray 3byteのbyte配列
     * @return 変換後のint
     */
    private int parse3ByteInt(byte[] byteArray) {
    	// Builds a 20-bit big-endian value because the top four bits of the first byte are masked
    	// off. For example, bytes 0x12, 0x34, 0x56 give 0x023456 = 144470.
    	int r  = ((byteArray[0] & 0x0F) << 16) +
                  ((byteArray[1] & 0xFF) <<  8) +
                   (byteArray[2] & 0xFF);
    	
    	log("convert3bytesToInt : " + bytesToHex(byteArray));
    	log("result : " + r);
    	
    	return r;
    }
    
    private Date parseDate(byte[] byteArray) {
    	// Unpacks 16 bits as a 7-bit year offset from 2000, a 4-bit one-based month and a 5-bit
    	// day. For example, bytes 0x2A, 0x6F give offset 21, month 3 (index 2 after the
    	// subtraction) and day 15.
    	int target1 = byteArray[0] & 0xFF;
    	int target2 = byteArray[1] & 0xFF;
    	
    	int year = ((target1 & 0xFE) >>> 1) + 2000;
    	int month = (((target1 & 0x01) << 3) | ((target2 & 0xE0) >>> 5)) - 1;
    	int date = target2 & 0x1F;
    	
    	// Uses a cleared Calendar so the time is midnight in the default time zone, matching the
    	// boundary dates in monthlyPassInfo. Out-of-range fields are not rejected; the non-strict
    	// Calendar rolls them over.
    	Calendar cal = Calendar.getInstance();
    	cal.clear();
    	cal.set(Calendar.YEAR, year);
    	cal.set(Calendar.MONTH, month);
    	cal.set(Calendar.DATE, date);
    	
    	Date result = cal.getTime();
    	
    	log("convertYMD : " + bytesToHex(byteArray));
    	log("result : " + result.toString());

    	return result;
    }
}
