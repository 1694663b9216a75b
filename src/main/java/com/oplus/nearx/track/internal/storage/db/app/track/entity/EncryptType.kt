/*
 * Integer codes for the two AES CTR no-padding modes, told apart by IV.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.entity

internal object EncryptType {

        const val AES_CTR_NOPADDING_WITH_CONST_IV = 0  //常量IV
        const val AES_CTR_NOPADDING_WITH_RANDOM_IV = 1  //随机IV

}
