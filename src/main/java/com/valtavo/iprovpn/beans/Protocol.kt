/*
 * Plain holder pairing a protocol's full name and short title with an integer index, all three
 * required by its constructor.
 */
package com.valtavo.iprovpn.beans

class Protocol {
    var full_name: String=""
    var title: String=""
    var index: Int=0
    constructor(full_name: String, title: String, index: Int) {
        this.full_name = full_name
        this.title = title
        this.index = index
    }
}
