/*
 * Encrypts and decrypts strings with a Conceal Crypto object. The entity name it uses is a random
 * UUID, which is stored in default SharedPreferences under "encryptionKey" after being wrapped by
 * a separate CryptoSystem cipher. ensureEncryptionKey has to run first, because encryptString and
 * decryptString return null until a stored key exists. On first use the wrapped key is unwrapped
 * and kept in the static cachedKey, so later calls skip the preference read. The CryptoSystem is
 * also created lazily and shared in a static field, and Base64 carries the binary data in both
 * layers.
 */
package jp.co.sellalix.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;

import app.crypto.api.CryptoSystem;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.UUID;

import javax.crypto.NoSuchPaddingException;

/**
 * 暗号化ライブラリを利用し、文字列の暗号化・復号を行います。
 * <p>
 * 暗号化に使用する鍵は、暗号化してSharedPreferencesに保存します。
 * </p>
 * <p>
 * 鍵の長さは256bitです。
 * </p>
 */
class EncryptedPrefs {

    /**
     * Preference key under which the wrapped entity-name string is stored; getEncryptionKey,
     * saveEncryptionKey and hasEncryptionKey all use it.
     */
    private static final String ENCRYPTION_KEY = "encryptionKey";
    /**
     * Alias handed to CryptoSystem.Factory when the wrapping cipher is built.
     */
    private static final String ALIAS = "sejKeyEncryptAlias";

    /**
     * Created by encrypt or decrypt the first time either needs it, then reused. If creation
     * throws, it stays null and the next call tries again.
     */
    private static CryptoSystem cipher;

    /**
     * 復号済みの暗号鍵文字列のキャッシュ
     */
    private static String cachedKey = "";

    /**
     * 暗号化オブジェクトを生成します。
     * 利用できない場合はnullです。
     *
     * @param context コンテキスト
     * @return 暗号化オブジェクト
     */
    private static com.facebook.crypto.Crypto getKeyChain(Context context) {
        com.facebook.crypto.Crypto keyChain;

        // Built with KEY_256 each time it is needed. When isAvailable() is false this returns null,
        // and both string methods then return null.
        com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain keyChainBacking =
            new com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain(context, com.facebook.crypto.CryptoConfig.KEY_256);
        keyChain = com.facebook.android.crypto.keychain.AndroidConceal.get().createDefaultCrypto(keyChainBacking);

        if (!keyChain.isAvailable()) {
            return null;
        }

        return keyChain;
    }


    /**
     * 暗号化された文字列をキーチェーンを使い復号します。復号に失敗した場合はnullを返します。
     *
     * @param s 暗号化された文字列
     * @return 復号された文字列
     */
    static String decryptString(final Context context, final String s) {
        // With no stored key there is nothing to unwrap, so this returns before the cache is read
        // or filled.
        if (!hasEncryptionKey(context)) {
            return null;
        }
        String keyString;

        // A new Crypto is built and checked for availability on every call, because getKeyChain
        // keeps nothing.
        com.facebook.crypto.Crypto keyChain = getKeyChain(context);
        if (keyChain == null) {
            return null;
        }

        //暗号鍵が空か、null
        if (cachedKey == null || cachedKey.isEmpty()) {
            //保存されている暗号鍵文字列を取り出して復号する
            cachedKey = decrypt(context, getEncryptionKey(context));
        }

        // If decrypt failed, it returned an empty string, which leaves cachedKey empty so the next
        // call tries again. No empty check follows here, so an empty name reaches Entity.create.
        keyString = cachedKey;

        // The input is expected to be Base64 text in the form encryptString produces.
        byte[] deBinary = Base64.decode(s, Base64.DEFAULT);

        try {
            // The entity must be built from the same key string that was used when encrypting;
            // otherwise decryption throws and null is returned.
            byte[] data = keyChain.decrypt(deBinary, com.facebook.crypto.Entity.create(keyString));
            return new String(data, "utf-8");
        } catch (KeyChainException | CryptoInitializationException | IOException e) {
            Logger.logError(e);
        }
        return null;
    }

    /**
     * 暗号化キーチェーンを使用し、文字列を暗号化します。
     *
     * @param data 暗号化したい文字列
     * @return 暗号化された文字列
     */
    static String encryptString(final Context context, final String data) {
        if (!hasEncryptionKey(context)) {
            return null;
        }

        com.facebook.crypto.Crypto keyChain = getKeyChain(context);
        String keyString;
        if (keyChain == null) {
            return null;
        }

        //暗号鍵が空か、null
        if (cachedKey == null || cachedKey.isEmpty()) {
            //保存されている暗号鍵文字列を取り出して復号する
            cachedKey = decrypt(context, getEncryptionKey(context));
        }

        keyString = cachedKey;
        // An empty key means the stored value could not be unwrapped, so no ciphertext is produced
        // under an empty entity name.
        if (TextUtils.isEmpty(keyString)) {
            return null;
        }

        try {
            // A null data makes getBytes throw NullPointerException, which the catch below
            // handles, so null input also yields null.
            byte[] entityData = keyChain.encrypt(data.getBytes("utf-8"), com.facebook.crypto.Entity.create(keyString));
            return Base64.encodeToString(entityData, Base64.DEFAULT);
        } catch (KeyChainException | CryptoInitializationException | NullPointerException | IOException e) {
            Logger.logError(e);
        }
        return null;
    }

    /**
     * 暗号化ライブラリを利用し、暗号化します。
     *
     * @param str 暗号化したい文字列
     * @return 暗号化された文字列
     */
    private static String encrypt(final Context context, final String str) {
        // Failures in creating the cipher or in encrypting are logged and turned into an empty
        // string, which ensureEncryptionKey treats as failure.
        try {
            if (null == cipher) {
                cipher = createCipher(context);
            }

            // getBytes() uses the platform default charset, matching new String(bytes) in decrypt.
            final byte[] bytes = cipher.encrypt(str.getBytes());
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            Logger.logError(e);
        }
        return "";
    }

    /**
     * 暗号化ライブラリを利用し、復号します。
     *
     * @param encoded 暗号化された文字列
     * @return 復号された文字列
     */
    private static String decrypt(final Context context, final String encoded) {
        try {
            if (null == cipher) {
                cipher = createCipher(context);
            }

            // A null or malformed Base64 value throws here and ends in the empty-string return.
            final byte[] decode = Base64.decode(encoded, Base64.DEFAULT);
            final byte[] bytes = cipher.decrypt(decode);

            return new String(bytes);
        } catch (Exception e) {
            Logger.logError(e);
        }
        return "";
    }

    /**
     * Returns the wrapped key exactly as stored, or an empty string when the preference is absent.
     */
    private static String getEncryptionKey(final Context context) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSharedPreferences.getString(ENCRYPTION_KEY, "");
    }

    /**
     * 暗号化オブジェクトを生成します。
     *
     * @param context コンテキスト
     * @return 暗号化オブジェクト
     */
    private static CryptoSystem createCipher(final Context context)
        throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
        NoSuchAlgorithmException, NoSuchProviderException, CertificateException,
        NoSuchPaddingException {
        return new CryptoSystem.Factory(ALIAS, context).create();
    }

    /**
     * When no key is stored, this wraps a fresh UUID and saves it. When a stored value can't be
     * unwrapped, it re-wraps that stored text, or falls back to a fresh UUID if the text or the
     * re-wrap is empty. cachedKey is never cleared here, so a key already cached stays in use.
     */
    static void ensureEncryptionKey(final Context context) {
        // キーがSharedPrefにないとき
        if (!hasEncryptionKey(context)) {
            // 鍵を生成して、SharedPrefに暗号化して保存する
            final String encrypt = encrypt(context, UUID.randomUUID().toString());
            // If encrypt failed, the value saved here is an empty string.
            saveEncryptionKey(context, encrypt);
        } else { // キーがSharedPrefにあるとき
            // 保存されている値を取り出す
            final String encryptionKey = getEncryptionKey(context);

            // 復号できるか

            if (TextUtils.isEmpty(decrypt(context, encryptionKey))) {

                // 再度暗号化できるか
                String key = encryptionKey;
                // This wraps the stored wrapped text, not a plain key, so the value saved below
                // unwraps to that old stored string.
                final String s = encrypt(context, key);

                // SharedPrefに保存する
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(s)) {
                    // どちらかが空のときは、キーを再生成して暗号化する
                    saveEncryptionKey(context, encrypt(context, UUID.randomUUID().toString()));
                } else {
                    saveEncryptionKey(context, s);
                }
            }
        }
    }


    /**
     * Delegates to AppPreferences.hasKey with the same preference key that getEncryptionKey and
     * saveEncryptionKey use.
     */
    static boolean hasEncryptionKey(final Context context) {
        return AppPreferences.hasKey(context, ENCRYPTION_KEY);
    }

    private static void saveEncryptionKey(final Context context, final String key) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putString(ENCRYPTION_KEY, key);
        // commit writes synchronously and blocks the calling thread until the write ends; its
        // boolean result is ignored.
        edit.commit();
    }
}
