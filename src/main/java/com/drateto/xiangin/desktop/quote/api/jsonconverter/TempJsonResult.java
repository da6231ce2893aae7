package com.drateto.xiangin.desktop.quote.api.jsonconverter;

import com.google.gson.JsonElement;

/**
 * The envelope with its data still as JSON, before it is converted to the data type. It also
 * serves as the answer of a raw JsonResult endpoint.
 */
class TempJsonResult extends JsonResult<JsonElement> {
}
