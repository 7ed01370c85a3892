/*
 * Static format checks for user input: each method returns false for null, then tests the string
 * against a whole-string regular expression or a length bound, and isMaxLength and the nanaco
 * check reuse isLengthBetween.
 */
package jp.co.sellalix.app.common;

import sinm.oc.mz.bean.member.io.AppMemberInfoReferOVO;

/**
 * 入力値のバリデーション（フォーマットチェック）用
 */
public class InputValidator {
    public static boolean isValidEmail(String email)
    {
        if (email == null) {
            return false;
        } else {
            return email.matches("^[a-zA-Z0-9_\\-\\/\\?\\+][\\.a-zA-Z0-9_\\-\\/\\?\\+]*@([a-zA-Z0-9_\\-]*[a-zA-Z0-9_\\-]\\.)+([a-zA-Z0-9][a-zA-Z0-9]*)$");
        }
    }
    public static boolean isMaxLength(String str, int max)
    {
        // Null gives false, and the empty string passes because the lower bound is 0.
        return isLengthBetween(str, 0, max);
    }
    public static boolean isValidAsciiText(String str)
    {
        if (str == null) {
            return false;
        }
        else {
            // Needs at least one character, and every character must be an ASCII letter, digit or
            // listed symbol, so spaces, quotes, &, <, >, backslash and non-ASCII text fail.
            return str.matches("^[a-zA-Z0-9!#$%\\(\\)\\*\\+,\\-\\.\\/:;=\\?@\\[\\]\\^_`\\{\\}\\|~]+$");
        }
    }

    /**
     * nanacoNotMemberの二要素認証を要するかバリデーションする
     *
     * @param nanacoNo  NANACO番号
     * @param dto 会員情報
     * @return true/false
     */
    public static boolean isNanacoTwoFactorAuthRequired(String nanacoNo, AppMemberInfoReferOVO dto)
    {
        Logger.logInfo("validateNanacoNotNetMemberTwoFactorAuth test002 nanacoNo:" + nanacoNo);

        // Null or any length other than 16 returns false before dto is read; a 16-character number
        // gives true unless its nanaco type is "02".
        if (nanacoNo != null) {
            //nanaco番号チェック 16桁
            if (isLengthBetween(nanacoNo, 16, 16)) {
                String nanacoType = dto.getNanacoMstInfo().getNanacoType();
                //nanacoTypeが02の場合は不要
                if ("02".equals(nanacoType)){
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }
    public static boolean isNumeric(String str)
    {
        if (str == null) {
            return false;
        } else {
            return str.matches("^[0-9]+$");
        }
    }

    /**
     * 文字列が数字または記号を含み、かつ大文字と小文字を両方含む場合にTRUEを返す
     *
     * @param str  入力された文字列
     * @return  true/false
     */
    public static boolean isStrongPassword(String str)
    {
        if(str == null) {
            return false;
        }

        // letterCount counts digits and symbols, caseCount counts upper and lower case, each from
        // 0 to 2; "Passw0rd" gives 1 and 2 and passes, "password1" has caseCount 1 and fails, and
        // length is not checked.
        int letterCount = 0;
        int caseCount = 0;

        boolean hasNumber = str.matches(".*[0-9]+.*");
        boolean hasSymbol = str.matches(".*[!#$%\\(\\)\\*\\+,\\-\\.\\/:;=\\?@\\[\\]\\^_`\\{\\}\\|~]+.*");
        boolean hasUpperCase = str.matches(".*[A-Z]+.*");
        boolean hasLowerCase = str.matches(".*[a-z]+.*");

        if (hasNumber) {
            letterCount++;
        }
        if (hasSymbol) {
            letterCount++;
        }
        if (hasUpperCase) {
            caseCount++;
        }
        if (hasLowerCase) {
            caseCount++;
        }

        // 数字または記号を含む
        if (letterCount >= 1) {
            // 大文字と小文字を両方含む
            if (caseCount >= 2) {
                return true;
            }
        }

        return false;
    }
    public static boolean isLengthBetween(String str, int min, int max)
    {
        // Both bounds are inclusive, so ("abc", 3, 3) is true.
        return (str != null) && (str.length() >= min) && (str.length() <= max);
    }
}
