/*
 * Shows a list of services, each row with a name, an icon loaded from the service's URL and a
 * check box reflecting isChecked(). A tap anywhere on the row becomes a click on the check box, so
 * both paths end in the same ServiceListener call with the row's bound position.
 */
package jp.co.sellalix.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.model.app.store.Service;

/**
 * 画面表示用サービスリストアダプター
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {

    /**
     * チェック変更イベントリスナー
     */
    public interface ServiceListener {
        void onServiceCheckedChanged(int position);        // チェックボタン状態変更時イベント
    }

    /**
     * Kept by reference from the constructor; getItemCount and onBindViewHolder read it directly.
     */
    private ArrayList<Service> services;    // サービスリスト
    private Context context;                // カレントコンテクスト
    private ServiceListener listener;        // リスナー

    public ServiceAdapter(Context c, ServiceListener l, ArrayList<Service> s) {
        // コンストラクタ
        this.context = c;
        this.listener = l;
        this.services = s;
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
        // サービスセルを表示する
        Service service = this.services.get(position);
        holder.getNameText().setText(service.getName());
        // The check box state comes from the model on every bind, so a reused row drops any toggle
        // left over from its previous service.
        holder.getCheckBox().setChecked(service.isChecked());
        ImageLoader.loadInto(this.context, holder.getIconView(), service.getUrl());
        holder.getCheckBox().setChecked(service.isChecked());
        // The position is captured when the row is bound, not read at tap time, so it is the index
        // this service had at that bind; each bind replaces the previous listener.
        holder.getCheckBox().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onServiceCheckedChanged(position);
            }
        });
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // サービスセルを作成する
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_service, parent, false);
        return new ServiceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // アイテムカウントを返す
        return this.services.size();
    }

    /**
     * セルの構成パーツ
     */
    public class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView nameText;        // サービス名
        private final ImageView iconView;        // サービスアイコン
        private final CheckBox checkBox;        // チェックボタン

        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.service_name);
            this.iconView = itemView.findViewById(R.id.service_icon);
            this.checkBox = itemView.findViewById(R.id.checkBox);
            itemView.setOnClickListener(this);
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public TextView getNameText() {
            return nameText;
        }

        @Override
        public void onClick(View v) {
            Logger.logInfo("onClick");
            // performClick toggles the CheckBox and runs the click listener set in
            // onBindViewHolder, so a row tap behaves like tapping the box itself.
            getCheckBox().performClick();
        }
    }
}
