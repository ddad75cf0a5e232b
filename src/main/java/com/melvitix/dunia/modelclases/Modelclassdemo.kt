/*
 * Holds a name, an image string and a description, all set once through its only constructor.
 */
package com.melvitix.dunia.modelclases

class Modelclassdemo {

    var name:String = ""
    var imagurl:String = ""
    var description:String = ""

    constructor(name: String, imagurl: String, description: String) {
        this.name = name
        this.imagurl = imagurl
        this.description = description
    }
}
