/*
 * Shows a scrollable list that merges pages of server news with inbox messages from the Marketing
 * Cloud SDK, and also loads the user's badge progress. onCreate resets paging state and reads the
 * inbox once. onViewCreated creates the adapter once, then sends news request 300 (store-filtered
 * or token-based) and, when there is a session, badge request 301. Each news response appends a
 * page to newsContentInfos, and rebuildNewsList regenerates newsList, the list shared with the
 * adapter, from both sources. onReachedBottom asks for the next page while hasMore holds, using
 * the last item as the cursor.
 */
package jp.co.sellalix.app.fragment.myseven.news;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.messages.inbox.InboxMessage;
import com.salesforce.marketingcloud.messages.inbox.InboxMessageManager;

import com.squareup.picasso.Callback;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.api.badge.BadgeListLoader;
import app.api.news.GetNewsContentInfoTask;

import jp.co.sellalix.app.R;
import jp.co.sellalix.app.common.AppPreferences;
import jp.co.sellalix.app.common.DateParser;
import jp.co.sellalix.app.common.LinearLayoutManagerWrapper;
import jp.co.sellalix.app.common.Logger;
import jp.co.sellalix.app.common.SEJApplication;
import jp.co.sellalix.app.common.image.ImageLoader;
import jp.co.sellalix.app.fragment.BaseFragment;
import jp.co.sellalix.app.fragment.NotificationPermissionFragment;
import jp.co.sellalix.app.fragment.ScrollListener;
import jp.co.sellalix.app.fragment.lottery.LotteryWebFragment;
import jp.co.sellalix.app.fragment.myseven.notice.adapter.NewsListAdapter;
import jp.co.sellalix.app.fragment.myseven.notice.decoration.ItemSpacingDecoration;
import jp.co.sellalix.app.model.api.CommonInfo;
import jp.co.sellalix.app.model.api.request.news.NewsLstPrevsLstLineInfo;
import jp.co.sellalix.app.model.api.response.AppProperty;
import jp.co.sellalix.app.model.api.response.ResponseModel;
import jp.co.sellalix.app.model.api.response.badge.BadgeGetInfo;
import jp.co.sellalix.app.model.api.response.badge.BadgeListInfo;
import jp.co.sellalix.app.model.api.response.badge.GetBadgeListResponse;
import jp.co.sellalix.app.model.api.response.news.GetNewsContentInfoResponse;
import jp.co.sellalix.app.model.api.response.news.NewsContentInfo;
import jp.co.sellalix.app.model.api.response.news.NewsContentInfoList;
import jp.co.sellalix.app.model.app.badge.MySevenBadgeInfo;
import jp.co.sellalix.app.model.app.news.News;
import jp.co.sellalix.app.view.SEJToolbar;

import sinm.oc.mz.exception.MbaasException;

public class NewsListFragment extends BaseFragment implements
        NewsListAdapter.NewsClickListener,
        ScrollListener.BottomReachedListener {

    /**
     * The same instance is handed to the adapter in onViewCreated, so rebuildNewsList clears and
     * refills it rather than replacing it; a new list would leave the adapter showing stale data.
     */
    private ArrayList<News> newsList;
    private NewsListAdapter adapter;
    /**
     * Set true only in onCreate. It is cleared when a news page does not hold exactly 20 items or
     * has no service info, and it gates both onReachedBottom and the filtering of old inbox
     * messages.
     */
    private boolean hasMore;
    private View noNewsView;

    /**
     * Collects every non-null item from all pages in arrival order; its last element supplies the
     * send date and id sent as the cursor for the next page.
     */
    private ArrayList<NewsContentInfo> newsContentInfos;
    private ArrayList<MySevenBadgeInfo> badgeInfos;
    /**
     * Created only when there is a session id, which is also the only case in which badge request
     * 301 is sent, so the badge branch can post to it.
     */
    private Handler handler;
    /**
     * Starts as an empty non-null list in onCreate and is replaced by the SDK result when the
     * inbox is read.
     */
    private List<InboxMessage> inboxMessages;
    /**
     * Set when the adapter is first created and cleared after the first news response has stored
     * the previous read time.
     */
    private boolean isFirstLoad;

    @Override
    public SEJToolbar.ButtonType getRightButtonType() {
        return SEJToolbar.ButtonType.NONE;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.screen_name_notice_list);
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.title_news_list);
    }

    @Override
    public SEJToolbar.TitleType getRightButtonStyle() {
        return SEJToolbar.TitleType.TEXT;
    }

    /**
     * Rebuilds badgeInfos from scratch, dropping badges that isHiddenBadge reports as hidden. It
     * sorts and marks the balloon before image loading starts, so the callbacks attach bitmaps to
     * already-ordered entries.
     */
    private void updateBadgeList(List<BadgeGetInfo> list){
        if(badgeInfos == null){
            badgeInfos = new ArrayList<>();
        }else{
            badgeInfos.clear();
        }
        MySevenBadgeInfo mySevenBadgeInfo;
        for (BadgeGetInfo badgeGetInfo: list) {
            if(!badgeGetInfo.isHiddenBadge(getResources())){
                mySevenBadgeInfo = new MySevenBadgeInfo(badgeGetInfo);
                badgeInfos.add(mySevenBadgeInfo);
            }
        }

        sortBadgesAndShowBalloon();
        loadBadgeImages();
    }

    private void loadBadgeImages() {
        for (final MySevenBadgeInfo badge : badgeInfos) {
            // Each badge gets a throwaway ImageView that is never shown; it serves only as the
            // load target, and the bitmap is read back from it in onSuccess.
            final ImageView imageView = new ImageView(getContext());
            ImageLoader.loadWithTransform(
                    getContext(),
                    imageView,
                    badge.getBadgeGetInfo().getBadgeImgUrl(),
                    null,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            // バッジ画像を設定
                            if(getContext() == null && imageView.getDrawable() == null)
                            {
                                return;
                            }

                            // 画面が破棄されていれば何もしない
                            if(getView() == null){
                                return;
                            }

                            // The loaded drawable is cast to BitmapDrawable and its bitmap is
                            // stored on the badge entry.
                            badge.setBadgeImage(getContext(), ((BitmapDrawable)imageView.getDrawable()).getBitmap());
                        }
                        @Override
                        public void onError(Exception e) {
                            Logger.logError(e);
                        }
                    }
            );
        }
    }

    /**
     * Returns the category of the given news, or null if none is set.
     */
    private String getNewsCategory(News news) {
        // Relies on the adapter, which exists once onViewCreated has run. The result becomes the
        // analytics label in onNewsClick and may be null.
        AppProperty.NewsContent content = adapter.findNewsContent(news);
        if (content != null) {
            return content.getCategory();
        }

        return null;
    }

    @Override
    public void onResponseSuccess(int requestCode, int responseCode, final ResponseModel responseModel) {
        // Ends the loading indicator before branching, so it is cleared for both request codes and
        // for responses that are ignored.
        endLoading();
        super.onResponseSuccess(requestCode, responseCode, responseModel);

        // 301 is the badge-list request code registered in onViewCreated.
        if (requestCode == 301) {
            Logger.logWithTag("GetBadgeListResponse", responseModel);
            if(getActivity() == null || responseModel == null || responseModel.getServiceInfo() == null)
            {
                return;
            }

            final GetBadgeListResponse badgeListResponse = (GetBadgeListResponse) responseModel;
            // A missing or empty badge list leaves both the application's stored badges and the
            // screen untouched.
            if(((BadgeListInfo) badgeListResponse.getServiceInfo()).getBadgeGetLstLst() == null || ((BadgeListInfo) badgeListResponse.getServiceInfo()).getBadgeGetLstLst().size() <= 0){
                return;
            }
            // The list is saved on the application synchronously, before the posted UI update
            // runs.
            getSejApplication().setBadgeGetInfo(((BadgeListInfo) badgeListResponse.getServiceInfo()).getBadgeGetLstLst());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have detached between the post and the run, so the check is
                    // repeated here.
                    if(getActivity() == null)
                    {
                        return;
                    }

                    updateBadgeList(((BadgeListInfo) badgeListResponse.getServiceInfo()).getBadgeGetLstLst());
                    showBadgeAchievement(((BadgeListInfo) badgeListResponse.getServiceInfo()).getBadgeGetLstLst());
                }
            });
        }
        else if (requestCode == 300) {
            if(getActivity() == null)
            {
                return;
            }

            Logger.logWithTag("GetNewsContentInfoResponse", responseModel);
            if (responseModel != null && responseModel.getServiceInfo() != null) {
                GetNewsContentInfoResponse response = (GetNewsContentInfoResponse) responseModel;

                ArrayList<NewsContentInfo> infos =
                        ((NewsContentInfoList) response.getServiceInfo()).getNewsContentInfoLst();
                
                // Only the first response after the adapter is created saves the server's previous
                // read time to preferences; later page responses skip it.
                if (isFirstLoad) {
                    String prevTime = ((NewsContentInfoList) response.getServiceInfo()).getNewsContentPrevOsrseLstReadTmpDate();
                    long prevDate = DateParser.parseDateToLong(getContext(), prevTime);
                    Logger.logInfo("LoginDate 前回時間:" + prevDate);
                    AppPreferences.setPrevOsrseLstReadTmp(getContext(), prevDate);
                    isFirstLoad = false;
                }

                if (infos != null && infos.size() > 0) {
                    // Null entries within a page are skipped and not counted toward the cursor.
                    for (NewsContentInfo info : infos) {
                        if (info == null) {
                            continue;
                        }
                        newsContentInfos.add(info);
                    }
                }

                // A full page of 20 means more may follow. For example, 20 items keep hasMore,
                // while 13 or 0 items clear it, and nothing here sets it back to true.
                if (null == infos ||
                        infos.size() <= 0 ||
                        infos.size() != 20) {
                    hasMore = false;
                }

                rebuildNewsList();
            } else {
                // With no service info, paging stops, but any inbox messages read in onCreate are
                // still shown.
                hasMore = false;
                if(inboxMessages.size() > 0) {
                    rebuildNewsList();
                }
                if (adapter == null || adapter.getItemCount() == 0) {
                    setEmptyViewVisible(true);
                }
            }
        }
    }

    /**
     * お知らせとInboxメッセージからお知らせリストを作り直す
     */
    private void rebuildNewsList() {
        // The size before clearing decides below whether the adapter gets a range update or a full
        // refresh.
        int oldSize = newsList.size();
        newsList.clear();

        // The whole list is rebuilt from all pages plus all inbox messages on every response, so
        // inbox entries are not appended twice.
        for (NewsContentInfo info : newsContentInfos) {
            News news = new News(info);
            newsList.add(news);
        }

        Logger.logInfo("mInboxMessages " + inboxMessages);
        if(inboxMessages != null) {
            try {
                SEJApplication app = getSejApplication();
                //日付加工用フォーマット
                SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
                sdf.applyPattern(getActivity().getString(R.string.date_format3));

                // lastDate stays null until at least 20 news items have accumulated, so inbox
                // messages are then all kept. Otherwise it is the send date of the last news item,
                // parsed with date_format3, the same pattern used below to write inbox dates.
                Date lastDate = null;
                //続きがある場合、取得済みのお知らせより古いメッセージは表示させない為
                if (newsContentInfos.size() >= 20) {
                    //最終送信日
                    lastDate = sdf.parse(newsContentInfos.get(
                            newsContentInfos.size() - 1).getSnddatTmp());
                }
                Date sendDate;
                //InboxMessage変換用クラス
                NewsContentInfo imsNewsContentInfo;
                // Each message has its own try, so one bad message is logged and skipped without
                // losing the others.
                for (InboxMessage m : inboxMessages) {
                    Logger.logInfo("mInboxMessages ループ");
                    try {
                        imsNewsContentInfo = new NewsContentInfo();
                        sendDate = m.sendDateUtc();
                        Logger.logInfo("mInboxMessages ループ mhas " + hasMore + " : sendDate " + sendDate + " : lastDate " + lastDate);
                        //送信日がない場合は何もしない
                        //続きがあり、最終送信日より古いメッセージは追加しない
                        if (sendDate != null &&
                                !(hasMore && lastDate != null && lastDate.after(sendDate))) {
                            Logger.logInfo("mInboxMessages ループ lastDate " + lastDate);
                            // An inbox message is mapped onto news fields: its id, its subject as
                            // the text, the customKeys "url" value as the link target, and the
                            // shared message icon from app properties.
                            imsNewsContentInfo.setOsrseId(m.id());
                            imsNewsContentInfo.setText(m.subject());

                            Map<String, String> map = m.customKeys();
                            if (null != map && map.containsKey("url")) {
                                imsNewsContentInfo.setNextLayoutUrl(map.get("url"));

                            }
                            imsNewsContentInfo.setIconUrl(app.getAppProperty().getSalesforceMessageIcon(app));
                            //お知らせと同じフォーマットで送信日を設定
                            imsNewsContentInfo.setSnddatTmp(sdf.format(sendDate));
                            News s = new News(imsNewsContentInfo);
                            // Keeps the source inbox message on the News item so it can be told
                            // apart from server news.
                            s.mInboxMessage = m;
                            newsList.add(s);
                        }
                    } catch (Exception e) {
                        Logger.logError(e);
                    }
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        // Merged news and inbox items are ordered together by News.sort, after all of them have
        // been added.
        News.sort(newsList);

        // When a non-empty list grew, the old range is reported as changed and the rest as
        // inserted. For example, 20 old and 35 new items give changed 0–19 and inserted 20–34. A
        // first fill or a shrink falls back to a full refresh.
        if (oldSize > 0 && oldSize < adapter.getItemCount()) {
            adapter.notifyItemRangeChanged(0, oldSize);
            adapter.notifyItemRangeInserted(oldSize, adapter.getItemCount() - oldSize);
        } else {
            adapter.notifyDataSetChanged();
        }

        setEmptyViewVisible(adapter.getItemCount() == 0);
    }

    /**
     * Skipped while the application reports a badge check in progress. The list is sorted for
     * display and stored, then either processed fully when this is a first login or badges already
     * exist, or passed to updateBadges.
     */
    private void showBadgeAchievement(List<BadgeGetInfo> list) {
        SEJApplication app = getSejApplication();
        if(null == app){
            return;
        }

        if(app.isBadgeChecking()){
            return;
        }

        BadgeGetInfo.sortListForShowAchieve(list);
        app.updateBadgeList(list);
        if (app.isFirstLogin() || app.hasBadges()) {
            app.processBadges(true);
        } else {
            app.updateBadges(list);
        }
    }

    private void setEmptyViewVisible(boolean visible) {
        if (visible) {
            noNewsView.setVisibility(View.VISIBLE);
        } else {
            noNewsView.setVisibility(View.GONE);
        }
    }

    /**
     * 指定されたURLのタイプに応じてニュースを開きます。
     * @param news 選択されたNews
     */
    @Override
    public void onNewsClick(News news) {
        // Dispatch order matters: lottery one-time-token URLs are checked first, then serial-code
        // URLs, and everything else is handled as a deep link.
        String url = news.getNextLayoutUrl();
                if (LotteryWebFragment.containsOneTimeToken(url)) {
            //lottery URLの場合の処理
            startFragmentWithBundle(0, LotteryWebFragment.class,
                    LotteryWebFragment.createArgsWithTitle(getContext(), url,
                            getSessionId()));
        } else if (SerialCodeFragment.isSerialCodeUrl(url)) {
            //シリアルコードURLの場合の処理
            startFragmentWithBundle(0, SerialCodeFragment.class,
                    SerialCodeFragment.createArgsWithTitle(getContext(), url,
                            getSessionId()));
        } else {
            // Scheme URLs whose text contains the sms or gift host are rewritten by
            // parseSmsOrGiftUrl before being handed to the deep-link handler.
            boolean isSchemeUrl = isSchemeUrl(url);

            if(isSchemeUrl){
                if(url.contains(getString(R.string.url_scheme_host_sms))){
                    url = parseSmsOrGiftUrl(url);
                } else if (url.contains(getString(R.string.url_scheme_host_gift))){
                    url = parseSmsOrGiftUrl(url);
                }
            }

            // The notice-article screen name is stored as the previous deep-link info before the
            // link is handled.
            AppPreferences.setPreDeeplinkInfo(getContext(),
                    this.getString(R.string.screen_name_notice_article));

            handleDeepLink(url, this.getString(R.string.screen_name_notice_article),
                    this.getScreenName(), false);
        }

        // The analytics hit is sent for every click after navigation starts; the category label is
        // null when the adapter finds no matching content.
        String newsCategory = getNewsCategory(news);
                getSejApplication().sendGaHitOrScreen(getString(R.string.event_category_notice_list),
                getString(R.string.event_action_notice_tap), newsCategory);
    }

    /**
     * NewsListの一番下に来たときに呼ばれます。
     * 続きのNewsを取得します。
     */
    @Override
    public void onReachedBottom() {
        // Paging needs hasMore and at least one server item. The last item's send date and id
        // become the cursor, and the endpoint follows the same session check as the first request.
        if (hasMore && newsList != null && newsContentInfos.size() > 0) {
            NewsContentInfo newsInfo =
                    newsContentInfos.get(newsContentInfos.size() - 1);
            NewsLstPrevsLstLineInfo info = new NewsLstPrevsLstLineInfo(
                    newsInfo.getSnddatTmp(),
                    newsInfo.getOsrseId()
            );

            if (getSessionId() == null) {
                requestNewsFromStore(info);
            } else {
                requestNewsPageWithToken(info);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs once per fragment instance, so the inbox is read once even if the view is
        // recreated, and the paging state survives view recreation.
        super.onCreate(savedInstanceState);
        hasMore = true;
        newsContentInfos = new ArrayList<>();
        newsList = new ArrayList<>();
        inboxMessages = new ArrayList<>();
        checkInboxMessages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    /**
     * Reads the inbox only when a token and a login date are stored and the current time is more
     * than 15 minutes past the login date. For example, a login at 10:00:00 allows a read only
     * after 10:15:00.
     */
    private void checkInboxMessages() {
        String token = AppPreferences.getOmniToken(getContext());
        String loginDateString = AppPreferences.getLoginDate(getContext());

        //ログイン後の時間取得
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        //現在時刻
        Date nowDate = new Date(System.currentTimeMillis());
        //時間計算用
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);

        Date nowDateTime = calendar.getTime();
        Date loginDateAfter = nowDateTime;
        try {
            // If the login date is missing or unparseable, loginDateAfter stays equal to now;
            // compareTo then returns 0 and the read below is skipped.
            loginDateAfter = sdf.parse(loginDateString);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(loginDateAfter);
            calendar2.add(Calendar.MINUTE, 15);
            loginDateAfter = calendar2.getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        Logger.logInfo("LoginDate nowDate : " + nowDateTime +
                " : loginDateAfter :" + loginDateAfter);
        if (null != loginDateAfter) {
            Logger.logInfo("LoginDate 比較結果 : " +
                    nowDateTime.compareTo(loginDateAfter));
        }

        if (token != null && loginDateString != null && nowDateTime.compareTo(loginDateAfter) > 0) {
            try {
                Logger.logInfo("[SMC] 取得開始");

                Logger.logInfo("[SMC] getMessages前 ContactKey = " + MarketingCloudSdk.getInstance().getRegistrationManager().getContactKey());

                InboxMessageManager manager = MarketingCloudSdk.getInstance().getInboxMessageManager();
                inboxMessages = manager.getMessages();
                // Every message is marked read right after being fetched, whether or not it passes
                // the date filter in rebuildNewsList.
                manager.markAllMessagesRead();

                Logger.logInfo("[SMC] 取得終了 : " + inboxMessages.size() + "件");
            } catch (Exception e) {
                // Any SDK failure falls back to an empty list, so rebuildNewsList always gets a
                // non-null list.
                inboxMessages = new ArrayList<>();
                Logger.logInfo("[SMC] 取得失敗");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SEJApplication app = getSejApplication();
        if(null == app){
            return;
        }
        app.notifyResume();
        if(!isNetworkConnected()){
            // When offline, the empty message shows only if nothing is loaded yet, so an existing
            // list stays visible.
            setEmptyViewVisible(adapter == null || adapter.getItemCount() == 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.newsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(getActivity()));

        // The adapter is null only on the first view creation; a recreated view reattaches the
        // existing adapter and list without fetching again.
        if(adapter == null) {
            adapter = new NewsListAdapter(getActivity(), this, newsList);
            adapter.setAppProperty(getSejApplication().getAppProperty());
            isFirstLoad = true;
            // Without a session the first page is filtered by the popinfo id; with a session it is
            // fetched by token and an attribution event is sent.
            if (getSessionId() == null) {
                requestNews();
            } else {
                requestNewsWithToken();
                getSejApplication().sendAppsFlyerEvent(getString(R.string.appsflyer_event_notice_list));
            }
        }

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new ItemSpacingDecoration(getActivity()));
        recyclerView.addOnScrollListener(new ScrollListener(this));
        noNewsView = view.findViewById(R.id.noNewsMessage);

        if (getSessionId() != null) {
            //バッジを表示するための処理
            handler = new Handler();
            putPendingFragment(301
                    , BadgeListLoader.create(getContext()
                    , 301
                    , getSessionId()
                    , 999
                    , "1"
                    , null
                    , this));
        }

        showTutorialIfNeeded();
    }

    /**
     * Shows the notification permission screen on the first display
     * and on every 20th display of the news list.
     */
    private void showTutorialIfNeeded() {
        // The counter drives when the notification permission screen appears. At 0 the screen is
        // offered and the counter set to 1. Values 1 to 19 only increment. At 20 the screen is
        // offered again and the counter reset to 1. So the screen follows the first display and
        // then every 20 displays.
        int fragmentCount = AppPreferences.getCountNewsListFragmentShow(getContext());
        if (fragmentCount >= 20) {
            boolean isNotificationDisabled = !areNotificationsEnabled();
            if (isNotificationDisabled) {
                startFragmentForResult(0, NotificationPermissionFragment.class);
            }
            AppPreferences.setCountNewsListFragmentShow(getContext(), 1);
        } else {
            AppPreferences.setCountNewsListFragmentShow(getContext(), fragmentCount + 1);
        }
        if (fragmentCount == 0) {
            boolean isNotificationDisabled = !areNotificationsEnabled();
            if (isNotificationDisabled) {
                startFragmentForResult(0, NotificationPermissionFragment.class);
            }
            AppPreferences.setCountNewsListFragmentShow(getContext(), 1);
        }
    }

    @Override
    public void onResponseError(int requestCode, int responseCode, CommonInfo commonInfo, MbaasException e) {
        // On a news error, paging state is left unchanged, so reaching the bottom again can retry;
        // the empty view appears only if nothing is loaded.
        endLoading();

        if (requestCode == 300) {
            setEmptyViewVisible(adapter == null || adapter.getItemCount() == 0);
        }

        super.onResponseError(requestCode, responseCode, commonInfo, e);
    }


    private void requestNews() {
        requestNewsFromStore(null);
    }

    private void requestNewsFromStore(NewsLstPrevsLstLineInfo info) {
        stopLoading();
        String userStoreFilterCode = getSejApplication().getPopinfoId();
        // The store-filtered request is built with createNewer and the popinfo id; a null info
        // means the first page.
        putPendingFragment(300, GetNewsContentInfoTask.createNewer(getActivity(), 300,
                userStoreFilterCode, info, this));
    }

    private void requestNewsWithToken() {
        requestNewsPageWithToken(null);
    }

    private void requestNewsPageWithToken(NewsLstPrevsLstLineInfo info) {
        stopLoading();
        String omniToken = getSessionId();
        // The token request is built with createOlder and the session id; a null info means the
        // first page.
        putPendingFragment(300, GetNewsContentInfoTask.createOlder(getActivity(), 300,
                omniToken, info, this));
    }

    /**
     * Orders badges ascending by points still needed (threshold minus gauge), then by display
     * order. For example, remaining 1 comes before remaining 2, and two badges with remaining 2
     * and display orders 3 and 5 put order 3 first.
     */
    private class BadgeComparator implements Comparator<MySevenBadgeInfo> {
        public int compare(MySevenBadgeInfo object1, MySevenBadgeInfo object2) {
            int iDisp1, iDisp2;
            long iRate1, iRate2;

            iDisp1 = object1.getBadgeGetInfo().getBadgeDispOrdr();
            iDisp2 = object2.getBadgeGetInfo().getBadgeDispOrdr();

            iRate1 = object1.getRnkAchieveTrsld() - object1.getGaugeRsekNum();
            iRate2 = object2.getRnkAchieveTrsld() - object2.getGaugeRsekNum();
            if( iRate1 > iRate2 )
                return 1;
            if( iRate1 < iRate2 )
                return -1;

            if( iDisp1 > iDisp2 )
                return 1;
            if( iDisp1 == iDisp2 )
                return 0;
            else
                return -1;
        }
    }

    /**
     * After sorting, the first badge needing 1 or 2 more points and not hidden gets the balloon;
     * the loop stops there, so at most one badge shows it.
     */
    private void sortBadgesAndShowBalloon(){
        //バッジを達成までの条件順にソート
        Collections.sort(badgeInfos, new BadgeComparator());
        long nextPointsToAchieve;
        for (MySevenBadgeInfo badge: badgeInfos) {
            nextPointsToAchieve = badge.getRnkAchieveTrsld() - badge.getGaugeRsekNum();
            if(nextPointsToAchieve > 0 && nextPointsToAchieve < 3){
                if(!badge.getBadgeGetInfo().isHiddenBadge(getResources())) {
                    badge.setShowBalloon(true);
                    break;
                }
            }
        }
    }
}
