/*
 * Declares the Retrofit HTTP endpoints of the desktop quote client: login, catalogue lookups,
 * price quoting, upload records, orders and cart additions. Most desktop calls share the path
 * appDesktopQouteJson.ac and are told apart only by the execute query value, for example
 * execute=AppGoodsTagJson. Every method returns an RxJava Observable. Those typed as JsonResult go
 * through the JsonResult converters and can be unwrapped with JsonResultFlatFunc, while addToCart
 * yields a plain map. Order and cart calls send the session id stored in Session at login.
 */
package com.drateto.xiangin.desktop.quote.api;

import com.drateto.xiangin.desktop.quote.Session;
import com.drateto.xiangin.desktop.quote.api.jsonconverter.JsonResult;
import com.drateto.xiangin.desktop.quote.model.AddressBo;
import com.drateto.xiangin.desktop.quote.model.GoodsTagRefBO;
import com.drateto.xiangin.desktop.quote.model.GoodsTagVo;
import com.drateto.xiangin.desktop.quote.model.SlideVo;
import com.drateto.xiangin.desktop.quote.model.UploadToken;
import com.drateto.xiangin.desktop.quote.model.goods.CalculatePrice;
import com.drateto.xiangin.desktop.quote.model.goods.ExclusionVO;
import com.drateto.xiangin.desktop.quote.model.goods.GoodsDetail;
import com.drateto.xiangin.desktop.quote.model.goods.SpecValueBO;

import java.util.List;
import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

public interface ApiService {

    // === desktop login ===

    @FormUrlEncoded
    @POST("json/appinface/appDesktopQouteJson.ac?"+ Session.KEY_EXECUTE+"=outletUserLogin")
    Observable<JsonResult<Map<String,Object>>> login(@Field("userName") String userName, @Field("passWord") String passWord);

    // === desktop login end ===

    // === bo load save ===

    @Headers("Cache-Control: max-stale=86400")
    @GET("json/appinface/appDesktopQouteJson.ac?"+ Session.KEY_EXECUTE+"=AppSlideImageJson@deskloginbg")
    Observable<JsonResult<SlideVo>> findDeskloginbg();

    /**
     * Same execute action as the login background, with the part after @ selecting the slide list
     * instead of the single background; max-stale=86400 lets the HTTP cache serve a stored reply
     * up to one day old.
     */
    @Headers("Cache-Control: max-stale=86400")
    @GET("json/appinface/appDesktopQouteJson.ac?"+ Session.KEY_EXECUTE+"=AppSlideImageJson@slide")
    Observable<JsonResult<List<SlideVo>>> findBannerList();

    /**
     * Takes no parameters, so a single cached response serves every call for up to one day.
     */
    @Headers("Cache-Control: max-stale=86400")
    @GET("json/appinface/appDesktopQouteJson.ac?"+ Session.KEY_EXECUTE+"=AppGoodsTagJson")
    Observable<JsonResult<List<GoodsTagVo>>> findGoodsTagList();

    /**
     * Returns tag references for the hot list rather than for one tag, unlike findGoodsTagRefList.
     */
    @Headers("Cache-Control: max-stale=86400")
    @GET("json/appinface/appDesktopQouteJson.ac?"+ Session.KEY_EXECUTE+"=AppHotGoodsTagRefJson")
    Observable<JsonResult<List<GoodsTagRefBO>>> findHotGoodsTagRefList();

    /**
     * tagId is part of the query string, so each tag id is a separate URL and is cached
     * separately.
     */
    @Headers("Cache-Control: max-stale=86400")
    @GET("json/appinface/appDesktopQouteJson.ac?"+ Session.KEY_EXECUTE+"=AppGoodsTagIdJson")
    Observable<JsonResult<List<GoodsTagRefBO>>> findGoodsTagRefList(@Query("tagId") String tagId);

    /**
     * POST without a cache header, so the goods detail is fetched fresh each time; tagJson is sent
     * as an already serialised string field.
     */
    @FormUrlEncoded
    @POST("json/appinface/appDesktopQouteJson.ac?"+ Session.KEY_EXECUTE+"=getSpecByGoodsId")
    Observable<JsonResult<GoodsDetail>> findGoodsDetail(@Field("goodsId") String goodsId,@Field("tagJson") String tagJson);

    /**
     * The form field here is lowercase goodsid, unlike goodsId in findGoodsDetail; the result is a
     * two-level map ending in lists of ExclusionVO.
     */
    @FormUrlEncoded
    @POST("json/appinface/appDesktopQouteJson.ac?"+ Session.KEY_EXECUTE+"=findMutexList")
    Observable<JsonResult<Map<String,Map<String,List<ExclusionVO>>>>> findGoodsMutexes(@Field("goodsid") String goodsId);

    /**
     * Filtered by the addressid query value and cached up to one day per distinct addressid.
     */
    @Headers("Cache-Control: max-stale=86400")
    @GET("json/appinface/appDesktopQouteJson.ac?"+ Session.KEY_EXECUTE+"=findProvinceList@support")
    Observable<JsonResult<List<AddressBo>>> findSupportAddressList(@Query("addressid") String addressid);

    /**
     * Both ids go in the query string, so each paper and weight-spec pair is cached separately.
     */
    @Headers("Cache-Control: max-stale=86400")
    @GET("json/appinface/appDesktopQouteJson.ac?"+ Session.KEY_EXECUTE+"=appPaperWeightJson")
    Observable<JsonResult<List<SpecValueBO>>> findWeightValueList(@Query("paperid") String paperid,
                                                                  @Query("weightspecid") String weightspecid);

    /**
     * Not cached, since the price depends on every field; quantity and priceRequire are
     * form-encoded as their string forms, such as "500" and "true".
     */
    @FormUrlEncoded
    @POST("json/appinface/appDesktopQouteJson.ac?"+ Session.KEY_EXECUTE+"=qouteTerminal")
    Observable<JsonResult<List<CalculatePrice>>> quote(@Field("goodsid") String goodsid,
                                                      @Field("specs") String specs,
                                                      @Field("crafts") String crafts,
                                                      @Field("quantity") int quantity,
                                                      @Field("cityid") String cityid,
                                                      @Field("supplierid") String supplierid,
                                                      @Field("priceRequire") boolean priceRequire);

    // === bo load save end ===

    // === file upload ===

    @FormUrlEncoded
    @POST("json/qiniu/uptokenJson.ac")
    Observable<JsonResult<UploadToken>> uploadToken(@Field("contextType") String contextType);

    /**
     * Declared with a raw JsonResult, so the reply's data has no declared type and callers can
     * read only success and message.
     */
    @FormUrlEncoded
    @POST("json/qiniu/callBackJson.ac")
    Observable<JsonResult> saveUploadResult(@Field("key") String key,
                                            @Field("sourcetable") String sourcetable,
                                            @Field("sourceid") String sourceid,
                                            @Field("sourcefield") String sourcefield);

    /**
     * Identifies the stored file by its resource URL rather than by the key used in
     * saveUploadResult.
     */
    @FormUrlEncoded
    @POST("json/qiniu/deleteMediaJson.ac")
    Observable<JsonResult> deleteUploadResult(@Field("resurl") String resurl);

    // === file upload end ===

    // === create order ===

    @FormUrlEncoded
    @POST("json/appinface/desktopqoute/appOrderCreationJson.json")
    Observable<JsonResult<Map<String,String>>> createOrder(@Field(Session.KEY_SESSIONID) String sessionid,
                                                 @Field("qiniu_goods_url") String material,
                                                 @Field("priceParam") String priceParam,
                                                 @Field("totalPrice") long totalPrice,
                                                 @Field("supplierid") String supplierid,
                                                 @Field("detailsid") String detailsid);

    // === create order end ===

    // === add to cart ===
    @FormUrlEncoded
    @POST("json/appinface/desktopqoute/appShopCartAdderJson.json")
    Observable<Map<String,Object>> addToCart(@Field(Session.KEY_SESSIONID) String sessionid,
                                 @Field("priceParam") String priceParam,
                                 @Field("totalPrice") long totalPrice,
                                 @Field("supplierid") String supplierid);

    // === add to cart end ===

    @FormUrlEncoded
    @POST("appproject/desktopquote/get2PostScreen.ac")
    Observable<JsonResult<String>> get2PostScreen(@Field("__put__") String uuid);

}
