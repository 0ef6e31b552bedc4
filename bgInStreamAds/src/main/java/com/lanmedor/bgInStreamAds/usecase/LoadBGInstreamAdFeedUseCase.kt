package com.lanmedor.bgInStreamAds.usecase

import com.lanmedor.bgInStreamAds.repository.BGInstreamAdRepository
import com.lanmedor.core.model.FeedResponseModel
import javax.inject.Inject

/** Use case: load the in-stream ad `FeedResponseModel` for [tagId]. */
class LoadBGInstreamAdFeedUseCase @Inject constructor(
    private val repository: BGInstreamAdRepository,
) {
    /**
     * Suspends on the repository call, and a null feed goes back to the caller unchanged.
     */
    suspend operator fun invoke(tagId: String): FeedResponseModel? = repository.loadAdFeed(tagId)
}
