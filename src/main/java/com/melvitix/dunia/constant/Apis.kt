package com.melvitix.dunia.constant

class Apis {
    companion object{
        @JvmField
        var Api = "https://admin.musicapp.example/api/api.php"
    }
}
