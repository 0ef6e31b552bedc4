package com.lanmedor.bgInStreamAds.usecase

import com.lanmedor.bgInStreamAds.repository.BGInstreamAdRepository
import javax.inject.Inject

/** Use case: fetch a VAST XML body for [adsUrl]. */
class FetchBGInstreamVastUseCase @Inject constructor(
    private val repository: BGInstreamAdRepository,
) {
    /**
     * The repository result passes through unchanged, and a null is not retried or replaced.
     */
    suspend operator fun invoke(adsUrl: String): String? = repository.fetchVastXml(adsUrl)
}
