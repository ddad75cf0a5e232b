/*
 * Holds records of several kinds (categories, artists, albums, tracks and videos) in one
 * serializable class whose fields are all strings. Each secondary constructor fills only the
 * fields of one kind and leaves the rest at the empty string set by their initializers. A reader
 * must therefore know which constructor built an instance to know which fields carry data. The
 * class has no methods and only stores values.
 */
package com.melvitix.dunia.modelclases

import java.io.Serializable

/**
 * With no primary constructor, each secondary constructor runs the property initializers first and
 * then assigns its own subset. Every parameter is a String, so overloads differ only by argument
 * count (1, 4, 5, 6, 7, 9 and 10), and a new constructor needs a count not already used.
 */
class ModelMain : Serializable {
    var category_name: String = ""
    var featured: String = ""
    var alias: String = ""
    var createDate: String = ""
    var title: String = ""
    var mp3: String = ""
    var coverImage: String = ""
    var track_id: String = ""
    var album_name: String = ""
    var views: String = ""
    var artist_name: String = ""
    var description: String = ""
    var thumbnailImage: String = ""
    var id: String = ""
    var video_id: String = ""
    var video_title: String = ""
    var video_description: String = ""
    var video_thumbnail: String = ""
    var total_views: String = ""
    var video_url: String = ""
    var video_type: String = ""
    var favourite_check: String = ""


    constructor(id: String, category_name: String, thumbnailImage: String, featured: String, alias: String, createDate: String) {
        this.id = id
        this.category_name = category_name
        this.thumbnailImage = thumbnailImage
        this.featured = featured
        this.alias = alias
        this.createDate = createDate
    }

    /**
     * The four-argument form sets artist_name and description but leaves album_name and views
     * empty, which tells it apart from the five-argument form below.
     */
    constructor(id: String, artist_name: String, description: String, thumbnailImage: String) {
        this.id = id
        this.artist_name = artist_name
        this.description = description
        this.thumbnailImage = thumbnailImage
    }
    constructor(id: String, album_name: String, artist_name: String, thumbnailImage: String, views: String) {
        this.id = id
        this.album_name = album_name
        this.artist_name = artist_name
        this.thumbnailImage = thumbnailImage
        this.views = views
    }


    constructor(category_name: String) {
        this.category_name = category_name

    }
    /**
     * Puts the picture in coverImage, not thumbnailImage, so code reading instances built this way
     * must use coverImage.
     */
    constructor(id: String, title: String, mp3: String,coverImage:String, artist_name: String, track_id: String, favourite_check: String) {
        this.id = id
        this.title = title
        this.mp3 = mp3
        this.coverImage = coverImage
        this.artist_name = artist_name
        this.track_id = track_id
        this.favourite_check = favourite_check
    }
    /**
     * The count goes into total_views, not views, and category_name stays empty unless the
     * ten-argument form below is used.
     */
    constructor(id: String, video_id: String, video_title: String, video_description: String, video_thumbnail: String, total_views: String, video_url: String, video_type: String, favourite_check: String) {
        this.id = id
        this.video_id = video_id
        this.video_title = video_title
        this.video_description = video_description
        this.video_thumbnail = video_thumbnail
        this.total_views = total_views
        this.video_url = video_url
        this.video_type = video_type
        this.favourite_check = favourite_check
    }
    constructor(id: String, video_id: String, video_title: String, video_description: String, video_thumbnail: String, total_views: String, video_url: String, video_type: String, favourite_check: String,category_name: String) {
        this.id = id
        this.video_id = video_id
        this.video_title = video_title
        this.video_description = video_description
        this.video_thumbnail = video_thumbnail
        this.total_views = total_views
        this.video_url = video_url
        this.video_type = video_type
        this.favourite_check = favourite_check
        this.category_name = category_name
    }
}
