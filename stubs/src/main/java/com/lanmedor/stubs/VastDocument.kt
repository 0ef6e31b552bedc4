// Stand-in helper shared by the ImaAdsLoader and backend stand-ins: reads the ads of a VAST or
// VMAP document.
package com.lanmedor.stubs

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.xml.sax.InputSource

data class VastAd(
    val id: String?,
    val universalAdId: String?,
    val mediaUrl: String?,
    val durationSeconds: Double,
    val clickThroughUrl: String?,
    /** 1-based: the `sequence` attribute, else the ad's place in the document. */
    val position: Int,
    val totalAds: Int,
)

object VastDocument {
    /** Each `<Ad>` of the document, inline or inside a VMAP break; throws on XML that does not parse. */
    fun parseAds(xml: String): List<VastAd> {
        val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(xml)))
        val ads = document.getElementsByTagName("Ad")
        return (0 until ads.length).map { index ->
            val ad = ads.item(index) as Element
            VastAd(
                id = ad.getAttribute("id").ifBlank { null },
                universalAdId = ad.text("UniversalAdId"),
                mediaUrl = ad.text("MediaFile"),
                durationSeconds = ad.text("Duration")?.let(::seconds) ?: 0.0,
                clickThroughUrl = ad.text("ClickThrough"),
                position = ad.getAttribute("sequence").toIntOrNull() ?: (index + 1),
                totalAds = ads.length,
            )
        }
    }

    private fun Element.text(tag: String): String? =
        getElementsByTagName(tag).item(0)?.textContent?.trim()?.ifBlank { null }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" as seconds. */
    private fun seconds(hms: String): Double = hms.split(':').fold(0.0) { total, part -> total * 60 + part.toDouble() }
}
