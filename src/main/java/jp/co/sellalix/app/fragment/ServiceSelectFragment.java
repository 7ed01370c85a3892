/*
 * Shows a checklist of store services fetched from the server and hands the user's choice back to
 * the target fragment that opened it. The services passed in the arguments are kept in
 * selectedServices. When the list request with id 302 succeeds, the fetched services fill
 * services, and if any incoming entry is checked they take over the checked state of incoming
 * entries with the same code. The adapter shows that same list. Checkbox toggles and the clear
 * button edit services in place. OK returns the whole list with RESULT_OK, the close button
 * returns RESULT_CANCELED, and a failed response shows an error dialog whose result closes the
 * screen.
 */
package jp.co.sellalix.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.activity.MainActivity;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.ProductListener;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.fragment.adapter.ServiceAdapter;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.product.ServiceListResponse;
import jp.co.sellalix.app.model.app.store.Service;
import jp.co.sellalix.app.util.ProductErrorMessages;
import jp.co.sellalix.app.view.SEJToolbar;

import app.network.product.ServiceListFetcher;
import app.dialog.ErrorDialogFragment;

public class ServiceSelectFragment extends BaseFragment implements ProductListener, ServiceAdapter.ServiceListener {
    private RecyclerView recyclerView;
    private ServiceAdapter adapter;
    /**
     * Services passed in through the arguments; they are used to carry their checked state over to
     * the fetched list and are cleared when the screen is closed.
     */
    private ArrayList<Service> selectedServices = new ArrayList<>();
    /**
     * Fetched services shown in the list and returned by OK. The adapter is given this list
     * object, so edits here show after a notify call.
     */
    private ArrayList<Service> services = new ArrayList<Service>();

    /**
     * The context parameter is not used. The list is stored under the key "services", which
     * onCreate reads back.
     */
    public static Bundle createBundle(Context context, ArrayList<Service> services) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("services", services);
        return args;
    }

    public static Bundle createBundleWithTitle(Context context, ArrayList<Service> services, String title) {
        Bundle args = createBundle(context, services);
        // A null title leaves the key out of the bundle rather than storing null.
        if (null != title) {
            args.putString("title", title);
        }
        return args;
    }

    public static ServiceSelectFragment newInstance(Context context, String title, ArrayList<Service> services) {
        ServiceSelectFragment fragment = new ServiceSelectFragment();
        fragment.setArguments(createBundleWithTitle(context, services, title));
        return fragment;
    }

    @Override
    public SEJToolbar.ButtonType getLeftButtonType() {
        return SEJToolbar.ButtonType.CLOSE;
    }

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle bundle) {
        // 402 is the request code the error dialog is shown with in onResponseSuccess, so only
        // that dialog's result closes the screen.
        if (requestCode == 402) {
            // エラーダイアログの結果を受けて画面を閉じる
            navigateBack();
        }
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_store_conditions);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.menu_new_storesearch);
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    @Override
    public void onServiceCheckedChanged(int position) {
        // Flips the checked flag of the tapped row. The position indexes services directly, so it
        // must match the adapter's positions. The set call puts back the same object.
        Service service = services.get(position);
        service.setChecked(!service.isChecked());
        services.set(position, service);
    }

    @Override
    public void onTap() {
        // Taps are only logged, and long taps do nothing.
        Logger.logInfo("=>onDenited:");
    }

    @Override
    public void onLongTap() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must hold a "services" list. If the key is missing, getParcelableArrayList
        // returns null and addAll throws a NullPointerException.
        ArrayList<Service> args_services = getArguments().getParcelableArrayList("services");
        selectedServices.addAll(args_services);
        isCreated = false;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store_service, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResponseSuccess(int requestId, int responseCode, ResponseModel response) {
        super.onResponseSuccess(requestId, responseCode, response);

        // 302 is the request id that onViewCreated passes to ServiceListFetcher.
        if (302 == requestId) {

            // The list is emptied before the result code is checked, so each response with this id
            // discards the earlier entries.
            services.clear();
            ServiceListResponse serviceListResponse = (ServiceListResponse) response;
            // Result codes "100" and "500" are the failure cases. Any other code, including null,
            // is handled as success.
            if (!"100".equals(serviceListResponse.getResultCode()) && !"500".equals(serviceListResponse.getResultCode())) {
                if (serviceListResponse.getResult() == null)
                    return;
                if (serviceListResponse.getResult().getServices() == null)
                    return;

                for (jp.co.sellalix.app.model.api.response.product.Service respService : serviceListResponse.getResult().getServices()) {
                    // Null entries and entries without a flag name are skipped.
                    if (respService != null && respService.getServiceFlgName() != null)
                        services.add(new Service(respService.getServiceFlgName(), respService.getServiceName(), respService.getServiceIconUrl()));
                }

                // Earlier choices are copied over only when at least one incoming service is
                // checked. Otherwise the fetched services keep the checked state the Service
                // constructor gives them.
                boolean isSelected = false;
                for (Service ser : selectedServices) {
                    if (ser.isChecked()) {
                        isSelected = true;
                        break;
                    }
                }

                if (isSelected) {
                    for (int i = 0; i < services.size(); i++) {
                        Service service = services.get(i);
                        for (int j = 0; j < selectedServices.size(); j++) {
                            Service selctService = selectedServices.get(j);
                            // The first incoming entry with an equal code decides the state.
                            // Example: fetched A, B and C with incoming B checked and C unchecked
                            // give A as built, B checked and C unchecked.
                            if (service.getCode().equals(selctService.getCode())) {
                                service.setChecked(selctService.isChecked());
                                services.set(i, service);
                                break;
                            }
                        }
                    }
                }
                // The adapter was given services, so this redraw shows the new entries.
                adapter.notifyDataSetChanged();
            } else {
                // 402 comes back through onResult, which closes the screen.
                int errorCode = 402;
                String errorMessage = ProductErrorMessages.getErrorMessage(serviceListResponse.getErrors());
                // The dialog reports back to this fragment with request code 402, which onResult
                // handles.
                ErrorDialogFragment.showCommonErrorDialog(errorCode, ServiceSelectFragment.this, getFragmentManager(), errorMessage, false);
            }
        }
    }

    @Override
    public void refreshToolbarAndLoading() {
        super.refreshToolbarAndLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        getApp().sendScreenName(getScreenName());
    }

    @Override
    public void onStart() {
        super.onStart();

        refreshToolbarAndLoading();
        // The application listener is added here and removed in onStop, so the registration lasts
        // from start to stop.
        if (getActivity() != null)
            getApp().addListener(this);
    }

    @Override
    public void onStop() {
        // getApp may return null at this point, so removal is skipped in that case.
        SEJApplication application = getApp();
        if (application != null) {
            application.removeListener(this);
        }

        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button okButton = (Button) view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK returns the full list, checked or not, through the target's onActivityResult
                // with the target request code. Without a target fragment nothing is sent, no
                // analytics are sent, and the screen stays open.
                Fragment target = getTargetFragment();
                if (null == target) {
                    return;
                }

                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("services", services);
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

                // Builds the analytics label from the codes of the checked services joined by
                // commas. For example, checked A and C give "A,C"; with none checked the label
                // stays empty.
                String labels = "";
                for (int i = 0; i < services.size(); i++) {
                    Service service = services.get(i);
                    if (service.isChecked()) {
                        if (!"".equals(labels)) {
                            labels += ",";
                        }
                        labels += service.getCode();
                    }
                }
                getApp().sendGaHitOrScreen(getString(R.string.event_category_store_conditions), getString(R.string.event_action_conditions_setting), labels);

                navigateBack();
            }
        });

        Button clearButton = (Button) view.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear only unchecks the rows on screen. Nothing reaches the target until OK or
                // close.
                for (int i = 0; i < services.size(); i++) {
                    Service service = services.get(i);
                    service.setChecked(false);
                    services.set(i, service);
                }
                adapter.notifyDataSetChanged();
                getApp().sendGaHitOrScreen(getString(R.string.event_category_store_conditions), getString(R.string.event_action_conditions_deselect), null);
            }
        });

        // RecyclerViewの準備
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);      // 縦

        // セパレータを作成
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());

        // RecyclerViewの設定
        recyclerView = (RecyclerView) view.findViewById(R.id.service_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);

        // アダプタのインスタンスを作成
        adapter = new ServiceAdapter(getContext(), this, services);
        recyclerView.setAdapter(adapter);

        // The fetch starts only after the adapter is set, because the success callback calls
        // adapter.notifyDataSetChanged.
        ServiceListFetcher.create(this.getActivity(), 302, this);
    }

    @Override
    public void bindLeftButton(SEJToolbar toolbar) {
        toolbar.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while loading is blocked.
                if (isLoadingBlocked()) {
                    return;
                }
                switch (getLeftButtonType()) {
                    case MENU:
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).closeDrawerAndRefresh();
                        }
                        break;
                    // getLeftButtonType here returns CLOSE. Closing clears both lists, sends
                    // RESULT_CANCELED with an empty intent to the target, and goes back. With no
                    // target fragment the tap does nothing.
                    case CLOSE:
                        Fragment target = getTargetFragment();
                        if (null == target) {
                            return;
                        }
                        selectedServices.clear();
                        services.clear();
                        Intent intent = new Intent();
                        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
                        navigateBack();
                        break;
                    case BACK:
                        navigateBack();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
