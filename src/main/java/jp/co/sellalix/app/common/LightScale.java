package jp.co.sellalix.app.common;

/**
 * 周囲の明るさ別の地図スケール
 *
 * 明るい:0～800lux
 * やや暗い:800～5000lux
 * 暗い:5000～1000000lux
 */
public class LightScale {

	/**
	 * 感光から割り出された明るさの分類
	 *
	 * @param lux 感光
	 * @return 地図のズームレベル
	 */
	public static float getScaleForLux(float lux) {

		// Lux outside 0 to 1000000, including negative or NaN values, keeps 14.5. Exactly 800
		// gives 14.5, and anything just above 800 gives 11.86.
		float scale = 14.5f;

		if (0f <= lux && lux <= 800f) {
			scale = 14.5f;
		}

		if (800f < lux && lux <= 5000f) {
			scale = 11.86f;
		}

		if (5000f < lux && lux <= 1000000f) {
			scale = 4.21f;
		}
		return scale;
	}

	/**
	 * 基準のスケールを取得します。
	 *
	 * @return 基準スケール
	 */
	public static float getBaseScale() {
		return 14.5f;
	}
}
