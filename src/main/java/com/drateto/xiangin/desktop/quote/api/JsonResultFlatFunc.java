/*
 * Used with flatMap on an ApiService Observable, it turns a successful JsonResult into an
 * Observable of its data, or a failed one into an error carrying the server message as a
 * YMException.
 */
package com.drateto.xiangin.desktop.quote.api;

import com.drateto.xiangin.desktop.quote.api.jsonconverter.JsonResult;
import com.drateto.ymf.YMException;
import com.drateto.ymf.util.Tools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.functions.Func1;

/**
 * <pre>
 * Handle api {@link JsonResult} and flat{@code Observable<T>}.
 * </pre>
 * */
public class JsonResultFlatFunc<T> implements Func1<JsonResult<T>, Observable<T>> {

    private final static Logger LOG = LoggerFactory.getLogger(JsonResultFlatFunc.class);

    @Override
    public Observable<T> call(JsonResult<T> jsonResult) {

        // Logs the whole result before the success check, so failed replies appear in the debug
        // log as well.
        LOG.debug("JsonResultFlatFunc: handle result --> " + Tools.json.toJson(jsonResult));

        if (jsonResult.isSuccess()) {
            // Null data is emitted as a single null item rather than as an empty Observable.
            return Observable.just(jsonResult.getData());
        } else {
            return Observable.error(new YMException(jsonResult.getMessage()));
        }
    }

}
