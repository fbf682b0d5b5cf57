/*
 * Shared flow of server failure messages. Late collectors miss earlier ones, and one emission can
 * wait in the buffer.
 */
package com.valtavo.iprovpn.utils

import kotlinx.coroutines.flow.MutableSharedFlow

object ServerFailureMessage {
    val snackBarMessage = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 1)
}
