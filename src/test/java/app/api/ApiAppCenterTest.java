/*
 * Drives the app's request tasks and the Mbaas member calls against a test server, each through
 * the factory its screen uses, and waits on the callback by the name of the outcome expected:
 * "success", "failure", "error" or "maintenance". Tests log seed members in with login(), change
 * server state with admin() before the call it should affect, and then check the parsed model or a
 * code string such as "000/" or "050/ME_SFM_AE00004". Weather and Reminder fit the weather
 * listener and the Omni callback to the same wait by setting the inherited callback field.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import java.util.ArrayList;

import app.api.coupon.DeleteHoldCouponTask;
import app.api.coupon.HoldCouponListTask;
import app.api.coupon.RegistHoldCouponTask;
import app.api.layout.PropertyLoader;
import app.api.news.GetNewsUnreadNumberTask;
import app.favorite.RegistFavoriteProductTask;
import app.introduction.IntroductionCampaignDetailTask;
import app.introduction.RegistIntroductionCampaignCodeTask;
import app.api.login.RegistTerminalInfo;
import app.api.lottery.GetLotCampaignDetailInfo;
import app.api.lottery.GetLotCampaignList;
import app.api.lottery.GetLotCampaignTimeLine;
import jp.co.sellalix.app.api.mbaas.request.PasswordReminderApi;
import jp.co.sellalix.app.api.weather.WeatherManager;
import jp.co.sellalix.app.common.ApiTestSupport;
import jp.co.sellalix.app.model.api.request.coupon.CouponInfo;
import jp.co.sellalix.app.model.api.response.coupon.CouponDispInfo;
import jp.co.sellalix.app.model.api.response.coupon.GetHoldCouponListResponse;
import jp.co.sellalix.app.model.api.response.coupon.HoldCouponInfo;
import jp.co.sellalix.app.model.api.response.coupon.RegistHoldCouponResponse;
import jp.co.sellalix.app.model.api.response.introduction.GetIntroductionCampaignDetailResponse;
import jp.co.sellalix.app.model.api.response.login.RegistTerminalInfoInfo;
import jp.co.sellalix.app.model.api.response.login.RegistTerminalInfoResponse;
import jp.co.sellalix.app.model.api.response.lottery.GetLotCampaignDetailInfoResponse;
import jp.co.sellalix.app.model.api.response.news.GetNewsUnreadNumberResponse;
import jp.co.sellalix.app.model.api.response.lottery.GetLotCampaignListResponse;
import jp.co.sellalix.app.model.api.response.lottery.GetLotCampaignTimeLineResponse;
import jp.co.sellalix.app.model.api.response.lottery.HoldLotCampaignInfo;
import jp.co.sellalix.app.model.api.response.lottery.LotCampaignDispInfo;
import jp.co.sellalix.app.model.app.weather.WeatherInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.omni.OmniResultCallback;
import sinm.oc.mz.MbaasEnvironment;
import sinm.oc.mz.MbaasMember;
import sinm.oc.mz.bean.member.io.MemberRegistrationTypeReferOVO;
import sinm.oc.mz.exception.MbaasAuthException;
import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasSiteBusinessException;

/**
 * The AppCenter request classes against the local server, called as their screens call them.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiAppCenterTest extends ApiTestSupport {

    @Test
    public void propertyHasNoMaintenanceAndApiMaintenanceIsReported() throws Exception {
        // The property is read before maintenance is switched on, so its flags show the normal
        // state and its favourite limit of 10 is the one the favourite test counts against.
        PropertyResult p = new PropertyResult();
        PropertyLoader.create(context, 300, p);
        await("property", p);
        assertFalse(p.property.getMaintenanceFlg());
        assertFalse(p.property.getForceUpdateFlg());
        assertEquals(10, p.property.getFavorite().getMaxNum());

        String token = login("taro@example.com", "Taro#2026");
        // Maintenance goes on only after the login, so the token is in hand and the next
        // authenticated request is the one expected to end in the "maintenance" callback rather
        // than "success".
        admin("config?maintenance=1");
        Result r = new Result();
        // A null last argument asks for the first page; passing the HoldCouponInfo of an earlier
        // answer, as done further down with 302, asks for the page after it.
        HoldCouponListTask.create(context, 301, token, null, r);
        await("maintenance", r);
    }

    @Test
    public void heldCouponsAreListedUsedAndDeleted() throws Exception {
        String token = login("hanako@example.com", "Hanako#2026");
        Result r = new Result();
        HoldCouponListTask.create(context, 301, token, null, r);
        // The seed data gives hanako 5 held coupons, and the first is still unused ("0").
        ArrayList<CouponDispInfo> held = await("success", r).<GetHoldCouponListResponse>model().getServiceInfo().getCouponTopLstLst();
        assertEquals(5, held.size());
        CouponDispInfo first = held.get(0);
        assertEquals("0", first.getCouponUseSta());

        // The coupon is used by its id and sequence number; the answer counts one updated row and
        // carries a barcode number to show.
        RegistHoldCouponTask.create(context, 304, token, new CouponInfo(first.getCouponId(), first.getCouponSeqNo()), r = new Result());
        RegistHoldCouponResponse used = await("success", r).model();
        assertEquals(1, used.getServiceInfo().getUpdNumb());
        assertFalse(used.getServiceInfo().getCouponInfo().getBarcodeNo().isEmpty());

        // Used now, the coupon sorts after the 3 unused ones and before the expired one; the page after the whole
        // list is a 050 "no data" warning.
        HoldCouponInfo all = await("success", listed(token)).<GetHoldCouponListResponse>model().getServiceInfo();
        assertEquals(first.getCouponId(), all.getCouponTopLstLst().get(3).getCouponId());
        assertEquals("1", all.getCouponTopLstLst().get(3).getCouponUseSta());
        // The whole list came back as one page, so asking for the page after it is still a
        // "success" callback that carries only the warning code.
        HoldCouponListTask.create(context, 302, token, all, r = new Result());
        assertEquals("050/ME_SZZ_AI00016", await("success", r).code());

        ArrayList<CouponInfo> delete = new ArrayList<>();
        delete.add(new CouponInfo(first.getCouponId(), first.getCouponSeqNo()));
        // Deleting takes a list of id and sequence pairs; with one pair, the 5 coupons drop to 4,
        // and the loop checks that the deleted id is gone.
        DeleteHoldCouponTask.create(context, 301, token, delete, r = new Result());
        await("success", r);
        ArrayList<CouponDispInfo> after = await("success", listed(token)).<GetHoldCouponListResponse>model().getServiceInfo().getCouponTopLstLst();
        assertEquals(4, after.size());
        for (CouponDispInfo c : after) assertNotEquals(first.getCouponId(), c.getCouponId());
    }

    /**
     * Returns the Result without waiting on it, so each caller names the outcome it expects.
     */
    private Result listed(String token) {
        Result r = new Result();
        HoldCouponListTask.create(context, 301, token, null, r);
        return r;
    }

    @Test
    public void favouriteProductsStopAtThePropertyLimit() throws Exception {
        String token = login("hanako@example.com", "Hanako#2026");
        Result r = new Result();
        // Hanako holds 2 of the limit of 10.
        for (int code = 100002; code <= 100009; code++) {
            RegistFavoriteProductTask.create(context, 305, token, String.valueOf(code), "item " + code, "0", r = new Result());
            assertEquals("000/", await("success", r).code());
        }
        // The loop added 8 codes to hanako's 2, which makes 10, the limit from the property; an
        // eleventh product is refused with ME_SFM_AE00004, yet it still reaches the "success"
        // callback with a 050 code.
        RegistFavoriteProductTask.create(context, 305, token, "200001", "item", "0", r = new Result());
        assertEquals("050/ME_SFM_AE00004", await("success", r).code());
        // 100002 was added in the loop, so adding it again gives a different refusal,
        // ME_SFM_AE00005.
        RegistFavoriteProductTask.create(context, 305, token, "100002", "item", "0", r = new Result());
        assertEquals("050/ME_SFM_AE00005", await("success", r).code());

    }

    @Test
    public void lotteryListDetailAndTimeline() throws Exception {
        String token = login("hanako@example.com", "Hanako#2026");
        Result r = new Result();
        // A null last argument asks for the first page, which here holds all 4 running campaigns.
        GetLotCampaignList.create(context, 301, token, null, r);
        HoldLotCampaignInfo list = await("success", r).<GetLotCampaignListResponse>model().getServiceInfo();
        // Hanako's L0002 gauge (3 of 3) is full: an achieved campaign, not counted among the 4 running ones that the list pages through.
        assertEquals(4, list.getTotalNum());
        assertEquals(4, list.getmLotCampaignTopLstLst().size());
        assertEquals("L0002", list.getmAchieveLotCampaignTopLstLst().get(0).getLotCampaignId());
        LotCampaignDispInfo open = list.getmLotCampaignTopLstLst().get(0);
        assertEquals("L0001", open.getLotCampaignId());
        // realized_num is the gauge's size, the gauge number how far hanako filled it.
        assertEquals("5", open.getLotCampaignRealizedNum());
        assertEquals("3", open.getLotCampaignGaugeNum());

        // The detail is looked up by the campaign id taken from the list, and its name must match
        // the name the list showed.
        GetLotCampaignDetailInfo.create(context, 302, token, "L0001", r = new Result());
        assertEquals(open.getLotCampaignName(), await("success", r).<GetLotCampaignDetailInfoResponse>model()
                .getServiceInfo().getLotCampaignDetailDispInfo().getLotCampaignName());

        // The timeline of L0001 has 3 entries; the null argument leaves its paging unset.
        GetLotCampaignTimeLine.create(context, 303, token, "L0001", null, r = new Result());
        assertEquals(3, await("success", r).<GetLotCampaignTimeLineResponse>model().getServiceInfo().getLotCampaignTimeLineList().size());
    }

    @Test
    public void staleTokenIsRepublishedAndTheRequestSentAgain() throws Exception {
        String token = login("hanako@example.com", "Hanako#2026");
        admin("expire-tokens");
        Result r = new Result();
        // The task is kept so that its token can be read after the retry.
        GetLotCampaignList task = GetLotCampaignList.create(context, 301, token, null, r);
        // The result code "000" shows the request went through, even though the token passed in
        // had been expired on the server.
        assertEquals("000", await("success", r).model.getCommonInfo().getResultCode());
        // The task now holds a token different from the one it was given, and the new one has the
        // "OT" prefix that login tokens have.
        assertNotEquals(token, task.getOmniToken());
        assertTrue(task.getOmniToken().startsWith("OT"));
    }

    @Test
    public void introductionCodeIsEnteredOncePerCampaign() throws Exception {
        String hanako = login("hanako@example.com", "Hanako#2026");
        Result r = new Result();
        // The code read here is hanako's own code for campaign I0001.
        IntroductionCampaignDetailTask.create(context, 300, hanako, "I0001", r);
        String code = await("success", r).<GetIntroductionCampaignDetailResponse>model().getServiceInfo().getInfo().getCode();

        // When hanako enters her own code, the server answers with the warning ME_SFL_AI00016
        // instead of registering it.
        RegistIntroductionCampaignCodeTask.create(context, 300, hanako, code, r = new Result());
        assertEquals("050/ME_SFL_AI00016", await("success", r).code());
        String taro = login("taro@example.com", "Taro#2026");
        // The input screen takes letters of either case; the code is the same.
        RegistIntroductionCampaignCodeTask.create(context, 300, taro, code.toLowerCase(), r = new Result());
        assertEquals("000/", await("success", r).code());
        // A second entry by the same member is refused with ME_SFL_AI00012, and that answer leaves
        // no info on the Result.
        RegistIntroductionCampaignCodeTask.create(context, 300, taro, code, r = new Result());
        assertEquals("050/ME_SFL_AI00012", await("success", r).code());
        assertNull(r.info);
    }

    @Test
    public void terminalIsTiedToTheMemberAndMembersSeeTheirNews() throws Exception {
        // A guest's terminal goes in with its prefecture ("1": guest), then the member's login ties it ("0" and the token).
        Result r = new Result();
        RegistTerminalInfo.createPrimary(context, 300, "13", r);
        // The guest registration of the terminal counts one registered row.
        assertEquals(1, await("success", r).<RegistTerminalInfoResponse>model().getServiceInfo().getMmbrInfrgNumb());
        String token = login("hanako@example.com", "Hanako#2026");
        // The second step sends the member's token for the same terminal, and the answer marks it
        // as a first login.
        RegistTerminalInfo.createSecondary(context, 300, token, r = new Result());
        RegistTerminalInfoInfo tied = await("success", r).<RegistTerminalInfoResponse>model().getServiceInfo();
        assertEquals("1", tied.getFirstLoginKbn());
        assertEquals(1, tied.getMmbrInfoTyingRgstNumb());

        // 2 of the 5 news are for members only.
        GetNewsUnreadNumberTask.create(context, 301, "0", r = new Result());
        // Without a token the count is 3, and with hanako's token it is 5: 5 news in all, less the
        // 2 for members only.
        assertEquals(3, await("success", r).<GetNewsUnreadNumberResponse>model().getServiceInfo().getOsrseUnreadNumb());
        GetNewsUnreadNumberTask.createForContent(context, 301, token, "0", r = new Result());
        assertEquals(5, await("success", r).<GetNewsUnreadNumberResponse>model().getServiceInfo().getOsrseUnreadNumb());
    }

    @Test
    public void weatherOfThePrefectureAndNoneWhereNoForecastIs() throws Exception {
        // The current 6-hour span always has its rain chance; the spans that are over are empty.
        WeatherManager.setPrefecture("東京都");
        Weather w = new Weather();
        new WeatherManager(context).loadWeather(w);
        WeatherInfo tokyo = await("success", w).info;
        assertEquals("100", tokyo.getWeatherIconNumber());
        assertEquals("15", tokyo.getHighTemperatureText());
        assertFalse(tokyo.getRainfallProbabilityText().isEmpty());

        WeatherManager.setPrefecture("選択してください");
        new WeatherManager(context).loadWeather(w = new Weather());
        await("failure", w);
    }

    /**
     * Records which listener method ran in the inherited callback field, under the names await is
     * given, and keeps the forecast on success.
     */
    private static class Weather extends Reported implements WeatherManager.WeatherListener {
        WeatherInfo info;

        @Override
        public void onSuccess(WeatherInfo weatherInfo) {
            info = weatherInfo;
            callback = "success";
        }

        @Override
        public void onFailure() {
            callback = "failure";
        }
    }

    @Test
    public void passwordReminderGivesAKeyOnlyForARegisteredMail() throws Exception {
        // Both tests that call the Mbaas classes directly initialize the environment with the test
        // context first.
        MbaasEnvironment.initialize(context);
        Reminder r = new Reminder();
        PasswordReminderApi.create("jiro@example.com").execute(r);
        assertEquals("4", await("success", r).ovo.getMemberRegistrationType());
        // A registered mail gives registration type "4" and a one-time access key with the "AK"
        // prefix.
        assertTrue(r.ovo.getOneTimeAccessKey().startsWith("AK"));

        PasswordReminderApi.create("nobody@example.com").execute(r = new Reminder());
        // An unknown mail ends in onError with a MbaasSiteBusinessException that carries the
        // message code ME_OSD_CW01012.
        assertEquals("ME_OSD_CW01012", ((MbaasSiteBusinessException) await("error", r).error).getMessageCode());
    }

    @Test
    public void outdatedTermsStopTheLoginUntilTheLatestAreAgreed() throws Exception {
        // Jiro agreed to app terms 2 and 7iD terms 4; the latest are 3 and 5: both to agree to again ("RC", "3").
        MbaasEnvironment.initialize(context);
        try {
            // The two-argument login must throw; reaching fail() means the outdated terms were not
            // caught.
            MbaasMember.loginAppMember("jiro@example.com", "Jiro#2026");
            fail();
        } catch (MbaasAuthException e) {
            assertTrue(ApiError.isRcOrFcPattern(e));
            assertEquals("3", e.getAgreementDispDivision());
        }
        // Passing "3" and "5" as the agreed versions in the last two arguments lets the same
        // credentials through, and the login returns an "OT" token.
        assertTrue(MbaasMember.loginAppMember("jiro@example.com", "Jiro#2026", null, null, null, "3", "5").getOmniToken().startsWith("OT"));
    }

    /**
     * onComplete keeps the result and ignores the exception argument, while onError keeps only the
     * exception, so each test reads the field that matches the outcome it awaited.
     */
    private static class Reminder extends Reported implements OmniResultCallback<MemberRegistrationTypeReferOVO> {
        MemberRegistrationTypeReferOVO ovo;
        MbaasException error;

        @Override
        public void onComplete(MemberRegistrationTypeReferOVO res, MbaasException e) {
            ovo = res;
            callback = "success";
        }

        @Override
        public void onError(MemberRegistrationTypeReferOVO res, MbaasException e) {
            error = e;
            callback = "error";
        }
    }
}
