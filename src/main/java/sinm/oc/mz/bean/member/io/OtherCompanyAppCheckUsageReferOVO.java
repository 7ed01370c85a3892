package sinm.oc.mz.bean.member.io;

/**
 * 他社アプリ利用状況取得結果。
 */
public class OtherCompanyAppCheckUsageReferOVO {
}
