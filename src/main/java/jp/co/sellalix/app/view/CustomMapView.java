/*
 * MapView subclass adding only the constructor that layout inflation calls with a context and an
 * attribute set.
 */
package jp.co.sellalix.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * 店舗詳細画面の地図ビュー（レイアウトから生成するMapView）.
 */
public class CustomMapView extends MapView {

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
