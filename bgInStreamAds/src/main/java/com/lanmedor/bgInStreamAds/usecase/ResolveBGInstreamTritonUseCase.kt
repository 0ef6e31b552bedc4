package com.lanmedor.bgInStreamAds.usecase

import com.lanmedor.bgInStreamAds.repository.BGInstreamAdRepository
import com.lanmedor.core.ads.instream.model.BGInstreamVastModel
import javax.inject.Inject

/** Use case: resolve a VAST XML body to a [BGInstreamVastModel]. */
class ResolveBGInstreamTritonUseCase @Inject constructor(
    private val repository: BGInstreamAdRepository,
) {
    /**
     * Takes the XML body itself, not a URL. A null from the repository is returned unchanged.
     */
    suspend operator fun invoke(vastXml: String): BGInstreamVastModel? = repository.loadVastCreative(vastXml)
}
