package com.lanmedor.bgInStreamAds.spi

import javax.inject.Scope

/** Component-scoped annotation for the in-stream ads vertical. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class BGInstreamAdScope
