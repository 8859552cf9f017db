package com.welrerel.babyw.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One JSON row per request type and user: the id is made from both, so an insert replaces that user's row.
 */
@Entity
class RequestPictureEntity(
    requestMethod: String?,
    @JvmField var json: String?,
    @JvmField var userId: String?,
    @JvmField var phone: String? = null
) {
    @JvmField var type: String? = requestMethod
    @PrimaryKey @JvmField var id: Long = "$requestMethod|$userId".hashCode().toLong()
}
