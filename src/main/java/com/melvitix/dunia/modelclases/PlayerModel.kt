/*
 * Holds five strings that the init block copies from the constructor arguments into properties
 * starting as empty strings; being Serializable, instances can pass through Java serialization.
 */
package com.melvitix.dunia.modelclases

import java.io.Serializable

class PlayerModel(id: String, name: String, artist: String, image: String, streamurl: String) : Serializable {
    var id: String = ""
    var name: String = ""
    var artist: String = ""
    var image: String = ""
    var streamurl: String = ""

    init {
        this.id=id
        this.name=name
        this.artist=artist
        this.image=image
        this.streamurl=streamurl
    }
}
