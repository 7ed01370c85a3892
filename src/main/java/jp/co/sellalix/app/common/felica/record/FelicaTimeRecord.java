/*
 * Plain data holder with a single long field, updatedAt.
 */
package jp.co.sellalix.app.common.felica.record;

public class FelicaTimeRecord {
	public long updatedAt;
}
