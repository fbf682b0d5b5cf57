/*
 * Keeps TokenResponse as the data type, so Gson builds typed token fields for validatePassword
 * instead of generic maps.
 */
package com.valtavo.iprovpn.viewmodels

import com.google.gson.reflect.TypeToken
import com.valtavo.iprovpn.beans.DataResponse
import com.valtavo.iprovpn.beans.TokenResponse

internal class HomeViewModelValidatePasswordTypeToken :
    TypeToken<DataResponse<TokenResponse>>() {
}
