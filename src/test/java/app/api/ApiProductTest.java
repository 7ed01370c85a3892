/*
 * Calls the product search, ranking, shop list and stock request classes against a test server
 * through their static factories, waits for the "success" callback, and checks the parsed response
 * models. Each test builds a new Result per call, so a later wait cannot see an earlier answer.
 * One keyword call is expected to answer HTTP 400, and the test reads both the status kept on the
 * Result and the error body.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.util.ArrayList;
import java.util.List;

import app.network.product.ItemListByGenreCall;
import app.network.product.ItemListByKeywordCall;
import app.network.product.RankingItemListFetcher;
import app.network.product.ShopListFetcher;
import app.network.product.StockFromItemFetcher;
import jp.co.sellalix.app.model.api.response.product.Item;
import jp.co.sellalix.app.model.api.response.product.ItemListByGenreResponse;
import jp.co.sellalix.app.model.api.response.product.ItemListByKeywordResponse;
import jp.co.sellalix.app.model.api.response.product.RankingItemListResponse;
import jp.co.sellalix.app.model.api.response.product.Shop;
import jp.co.sellalix.app.model.api.response.product.ShopListResponse;
import jp.co.sellalix.app.model.api.response.product.StockFromItemResponse;
import jp.co.sellalix.app.model.api.response.product.StockFromItemResult;

import jp.co.sellalix.app.common.ApiTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Product API request classes against the local server, with the arguments their screens pass
 * (pages of 20 from offset 1, ranking daily "0" / weekly "1", the shop list around the user).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiProductTest extends ApiTestSupport {

    @Test
    public void genreAndKeywordPagesStartAtOffsetOne() throws Exception {
        Result r = new Result();
        // For the genre list the page size 20 comes before the offset 1; the first page holds all
        // 10 items of genre 020000.
        ItemListByGenreCall.newInstance(context, 303, "13", "020000", 20, 1, r);
        ItemListByGenreResponse genre = await("success", r).model();
        assertEquals("000", genre.getResultCode());
        assertEquals(10, genre.getResult().getItems().size());
        assertEquals("200001", genre.getResult().getItems().get(0).getCode());

        // The keyword call takes the offset before the page size, so 21, 20 asks for the second
        // page; with only 10 hits it answers "050" and still reports the total of 10.
        ItemListByKeywordCall.newInstance(context, 323, "13", "おにぎり", 21, 20, r = new Result());
        ItemListByKeywordResponse next = await("success", r).model();
        assertEquals("050", next.getResultCode());
        assertEquals(10, next.getTotal().intValue());

        // A bad keyword is a 400 whose body still reaches onResponseSuccess, with its error code.
        ItemListByKeywordCall.newInstance(context, 323, "13", "<script>", 1, 20, r = new Result());
        ItemListByKeywordResponse bad = await("success", r).model();
        // The HTTP status is kept on the Result apart from the body, whose result code "100" and
        // first error code show why it was refused.
        assertEquals(400, r.status);
        assertEquals("100", bad.getResultCode());
        assertEquals("PROD_AE_00013", bad.getErrors()[0].getErrorCode());
    }

    @Test
    public void rankingFollowsThePeriod() throws Exception {
        Result r = new Result();
        // Only the period argument changes between the two calls, "0" and then "1", and each top
        // item differs; the other arguments stay as the screen passes them.
        RankingItemListFetcher.create(context, 310, "13", "010000", null, "0", 0, 1, 50, r);
        List<Item> daily = await("success", r).<RankingItemListResponse>model().getResult().getItems();
        RankingItemListFetcher.create(context, 310, "13", "010000", null, "1", 0, 1, 50, r = new Result());
        List<Item> weekly = await("success", r).<RankingItemListResponse>model().getResult().getItems();
        assertEquals(10, daily.size());
        assertEquals("100005", daily.get(0).getCode());
        assertEquals("100003", weekly.get(0).getCode());
    }

    @Test
    public void shopsWithinRangeNearestFirst() throws Exception {
        ArrayList<String> services = new ArrayList<>();
        services.add("atm");
        Result r = new Result();
        // The first pair of coordinates and the 5000 radius set where to search, and the second
        // pair is where distances are measured from; here both pairs are the same point.
        ShopListFetcher.create(context, 301, "35.6812", "139.7671", "5000", "35.6812", "139.7671", services, r);
        ShopListResponse res = await("success", r).model();
        List<Shop> shops = res.getResult().getShops();
        // 100008 and 100003 have an ATM within 5 km of 100001 (which has none).
        assertEquals(2, shops.size());
        assertEquals("100008", shops.get(0).getShopId());
        // Distances come back as strings, so they are parsed before being compared; the nearer
        // shop comes first, and both lie within the 5000 radius.
        assertTrue(Integer.parseInt(shops.get(0).getDistance()) < Integer.parseInt(shops.get(1).getDistance()));
        assertTrue(Integer.parseInt(shops.get(1).getDistance()) <= 5000);
        assertEquals("atm", shops.get(0).getServices().get(0).getServiceFlgName());
    }

    @Test
    public void stockOfAnItemNearestFirst() throws Exception {
        Result r = new Result();
        StockFromItemFetcher.create(context, 305, "010000", "100001", "35.6812", "139.7671", "5000", "35.6812", "139.7671", r);
        StockFromItemResult stock = await("success", r).<StockFromItemResponse>model().getResult();
        assertEquals("100008", stock.getStocks().get(0).getShopId());
        // The nearest distance the result reports is the distance of its first stock entry, which
        // shows that the list starts with the nearest shop.
        assertEquals(stock.getNearestDistance(), stock.getStocks().get(0).getDistance());
        assertEquals(Integer.valueOf(1), stock.getStocks().get(0).getStockCnt());
    }
}
