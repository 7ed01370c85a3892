/*
 * Container fragment for a tab that builds its content fragment by reflection from a class stored
 * in its own arguments. create or createWithArgs packs the class and an optional argument bundle.
 * onCreate unpacks them and places a new instance in R.id.mainContent of the child fragment
 * manager, and getContentFragment later reads that child back. The content is placed only on a
 * fresh create, because a recreated instance has its child restored by the fragment manager.
 */
package jp.co.sellalix.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;

/**
 * タブのコンテンツ.
 * 指定されたクラスの Fragment を表示する.
 */
public class TabContentFragment extends Fragment {
    public static String FRAGMENT_CLASS_KEY = "fragmentClass";
    public static String FRAGMENT_ARGS_KEY = "fragmentArgs";

    private Class<BaseFragment> fragmentClass;

    private Bundle fragmentArgs;

    public boolean preload;

    /**
     * Fragment を生成する.
     * @param fragmentClass タブ内容として表示する Fragment のクラスを指定する.
     */
    public static TabContentFragment create(Class fragmentClass) {
        // Same as createWithArgs, with no content arguments.
        return createWithArgs(fragmentClass, null);
    }

    /**
     * Fragment を生成する.
     * @param fragmentClass タブ内容として表示する Fragment のクラスを指定する.
     * @param args fragmentClass に渡す Arguments を指定する.
     */
    public static TabContentFragment createWithArgs(Class fragmentClass, Bundle args) {
        TabContentFragment fragment = new TabContentFragment();
        Bundle arguments = new Bundle();
        // A Class object is Serializable, so it can be stored in the arguments and survive
        // recreation.
        arguments.putSerializable(FRAGMENT_CLASS_KEY, fragmentClass);
        arguments.putBundle(FRAGMENT_ARGS_KEY, args);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * タブの表示内容として保持されている Fragment の実体を取得する.
     */
    public BaseFragment getContentFragment() {
        // Returns null while the fragment is not added, and also before the child transaction has
        // executed.
        if (!isAdded()) return null;
        return (BaseFragment)getChildFragmentManager().findFragmentById(R.id.mainContent);
    }

    /**
     * Fragment のインスタンスを生成する.
     * 指定した Class からリフレクションを使用して Fragment のインスタンスを生成する.
     */
    public BaseFragment instantiateContentFragment() {
        BaseFragment fragment = null;
        try {
            // newInstance needs an accessible no-argument constructor. On failure the error is
            // logged, reported when an activity is available, and null is returned.
            fragment = fragmentClass.newInstance();
            if (fragmentArgs != null) {
                fragment.setArguments(fragmentArgs);
            }
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            Logger.logError(e);
            if (getActivity() != null) {
                ((SEJApplication) getActivity().getApplication()).reportException(e);
            }
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unchecked")
        Class<BaseFragment> fragmentClass = null;
        if (null != getArguments() && getArguments().containsKey(FRAGMENT_CLASS_KEY)) {
            fragmentClass = (Class<BaseFragment>)getArguments().getSerializable(FRAGMENT_CLASS_KEY);
            fragmentArgs = getArguments().getBundle(FRAGMENT_ARGS_KEY);
        }
        this.fragmentClass = fragmentClass;

        // The first call only checks that the class can be instantiated; the fragment actually
        // committed is a second, separate instance from the next call.
        if (savedInstanceState == null && instantiateContentFragment() != null) {
            // 表示する Fragment を配置する
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.mainContent, instantiateContentFragment());
            fragmentTransaction.commit();
            getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_content, container, false);
    }

}
