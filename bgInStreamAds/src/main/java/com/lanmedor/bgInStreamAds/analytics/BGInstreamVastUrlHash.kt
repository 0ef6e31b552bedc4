package com.lanmedor.bgInStreamAds.analytics

// djb2-xor over UTF-8 bytes, seed 5381, rendered as a 16-digit zero-padded lowercase
// hex string.
private const val DJB2_SEED = 5381L
private const val DJB2_MULTIPLIER = 33L
private const val HEX_RADIX = 16
private const val HASH_HEX_WIDTH = 16

fun vastUrlHash(url: String): String {
    var hash = DJB2_SEED
    // Long overflow wraps silently. Example: "a" gives 5381*33 = 177573 = 0x2B5A5, xor 0x61 =
    // 0x2B5C4, rendered as "000000000002b5c4".
    for (b in url.encodeToByteArray()) hash = (hash * DJB2_MULTIPLIER) xor (b.toLong() and 0xFF)
    return hash.toULong().toString(HEX_RADIX).padStart(HASH_HEX_WIDTH, '0')
}
