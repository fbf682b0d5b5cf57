package com.valtavo.iprovpn.viewmodels

import com.google.gson.reflect.TypeToken
import com.valtavo.iprovpn.beans.DataResponse

/**
 * Subclassing keeps the generic type, which is erased at runtime, so Gson can read it. data is
 * read as Any, so a reply that carries a data object parses too.
 */
internal class ChangePasswordTypeToken : TypeToken<DataResponse<Any>>() {}
