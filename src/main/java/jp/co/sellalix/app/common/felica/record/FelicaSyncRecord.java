/*
 * Plain data holder of three counts plus a start and end date.
 */
package jp.co.sellalix.app.common.felica.record;

import java.util.Date;

public class FelicaSyncRecord {

	public int balanceCount = 0;

	public int usedCount = 0;

	public Date endDate;

	public Date startDate;

	public int pendingCount = 0;

}
