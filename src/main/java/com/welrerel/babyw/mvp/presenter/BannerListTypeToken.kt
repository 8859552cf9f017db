/*
 * Gson type token that keeps the full generic type of a banner list response.
 */
package com.welrerel.babyw.mvp.presenter

import com.google.gson.reflect.TypeToken
import com.welrerel.babyw.bean.BannerDo
import com.welrerel.babyw.db.entity.ResponseData

internal class BannerListTypeToken :
    TypeToken<ResponseData<List<BannerDo>>>()
