package com.lanmedor.bgInStreamAds.usecase

import com.lanmedor.bgInStreamAds.repository.BGInstreamAdRepository
import com.lanmedor.core.ads.instream.model.BGInstreamAdTagModel
import javax.inject.Inject

/** Use case: load the [BGInstreamAdTagModel] for a tag id. */
class LoadBGInstreamAdConfigUseCase @Inject constructor(
    private val repository: BGInstreamAdRepository,
) {
    /**
     * Nothing is cached here: each call asks the repository again, and null passes through
     * unchanged.
     */
    suspend operator fun invoke(tagId: String): BGInstreamAdTagModel? = repository.loadTagConfig(tagId)
}
