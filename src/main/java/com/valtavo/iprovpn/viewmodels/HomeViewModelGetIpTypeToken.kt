/*
 * Type token that lets HomeViewModel.getIp have Gson parse the reply as IpInfo.
 */
package com.valtavo.iprovpn.viewmodels

import com.google.gson.reflect.TypeToken
import com.valtavo.iprovpn.beans.IpInfo

internal class HomeViewModelGetIpTypeToken : TypeToken<IpInfo>() {}
