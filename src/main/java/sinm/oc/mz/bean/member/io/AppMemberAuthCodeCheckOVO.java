package sinm.oc.mz.bean.member.io;

/**
 * アプリ会員認証コード確認結果。
 */
public class AppMemberAuthCodeCheckOVO {
}
