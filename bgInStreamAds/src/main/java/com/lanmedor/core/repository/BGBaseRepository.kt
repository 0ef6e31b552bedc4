package com.lanmedor.core.repository

import com.lanmedor.core.network.BGNetworkManager
import javax.inject.Inject

/** A repository of the SDK; its network manager is injected after construction. */
abstract class BGBaseRepository {
    @Inject
    lateinit var networkManager: BGNetworkManager
}
