package com.lanmedor.bgInStreamAds.analytics

import org.junit.Assert.assertEquals
import org.junit.Test

class BGInstreamVastUrlHashTest {
    @Test
    fun hashesUtf8BytesWithDjb2Xor() {
        assertEquals("0000000000001505", vastUrlHash(""))
        assertEquals("000000000002b5c4", vastUrlHash("a"))
        assertEquals("0000000000596e26", vastUrlHash("ab"))
        // "é" is the bytes C3 A9, each taken unsigned.
        assertEquals("000000000059628f", vastUrlHash("é"))
    }
}
