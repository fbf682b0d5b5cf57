package com.valtavo.iprovpn.viewmodels

import com.google.gson.reflect.TypeToken
import com.valtavo.iprovpn.beans.DataResponse
import java.util.Objects

/**
 * Subclassing keeps the generic type, which is erased at runtime, so Gson can read it.
 */
internal class ChangePasswordTypeToken : TypeToken<DataResponse<Objects>>() {}
