/*
 * Builds a probe address by putting the mutable dns value into the host name.
 */
package com.valtavo.iprovpn.constants

object ServerConnectionUrl {

    var dns : String = ""

    fun getServerConnectionUrl() : String{
        return "http://api-$dns.probehost.example/_vpn_response_check.php"
    }
}
