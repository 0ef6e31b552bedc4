package com.lanmedor.core.player

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import com.lanmedor.core.logger.BGSDKLogger
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue

/** The SDK's player. */
typealias BGCorePlayer = ExoPlayer

/**
 * A pool of at most [maxPlayers] players, by id. Call on the main thread.
 */
@OptIn(UnstableApi::class)
class BGPlayerHandler(private val context: Context, private val maxPlayers: Int) {

    private class PooledPlayer(val player: BGCorePlayer, val url: String, val isAd: Boolean)

    private val players = LinkedHashMap<String, PooledPlayer>()

    /**
     * The player of [id], made when the pool has room, playing the source that [sourceBuilder]
     * builds for it; null when the pool is full.
     */
    fun acquirePlayer(
        id: String,
        url: String,
        isAd: Boolean,
        sourceBuilder: (BGCorePlayer) -> MediaSource,
    ): BGCorePlayer? {
        val pooled = players[id] ?: run {
            if (players.size >= maxPlayers) return null
            PooledPlayer(ExoPlayer.Builder(context).build(), url, isAd).also { players[id] = it }
        }
        BGSDKLogger.d("BGPlayerHandler: $id plays url=${pooled.url} isAd=${pooled.isAd}")
        play(pooled.player, sourceBuilder(pooled.player))
        return pooled.player
    }

    fun loadAdMediaSource(id: String, mediaSource: MediaSource) {
        players[id]?.let { play(it.player, mediaSource) }
    }

    fun stop(id: String) {
        players[id]?.player?.stop()
    }

    /** Releases the player of [id] and frees its place in the pool. */
    fun release(id: String) {
        players.remove(id)?.player?.release()
    }

    private fun play(player: BGCorePlayer, mediaSource: MediaSource) {
        player.setMediaSource(mediaSource)
        player.prepare()
        player.playWhenReady = true
    }
}

/** One media cache for the app, in its cache folder. */
@OptIn(UnstableApi::class)
object BGExoCache {
    private const val CACHE_DIR = "bg_media_cache"
    private const val MAX_BYTES = 100L * 1024 * 1024

    private var cache: SimpleCache? = null

    /** Reads through the cache to a tracked [DefaultDataSource]; null when the cache can't be made. */
    @Synchronized
    fun getCacheDataSourceFactory(context: Context): CacheDataSource.Factory? {
        val simpleCache = cache ?: try {
            SimpleCache(
                File(context.cacheDir, CACHE_DIR),
                LeastRecentlyUsedCacheEvictor(MAX_BYTES),
                StandaloneDatabaseProvider(context),
            ).also { cache = it }
        } catch (e: Exception) {
            BGSDKLogger.d("BGExoCache: no cache — ${e.message}")
            return null
        }
        return CacheDataSource.Factory()
            .setCache(simpleCache)
            .setUpstreamDataSourceFactory(BGMediaResourceTracker.track(DefaultDataSource.Factory(context)))
    }
}

/** Records the URI of each media resource opened through a tracked factory. */
@OptIn(UnstableApi::class)
object BGMediaResourceTracker {
    private val opened = ConcurrentLinkedQueue<String>()

    fun track(factory: DataSource.Factory): DataSource.Factory =
        ResolvingDataSource.Factory(factory) { dataSpec -> dataSpec.also { opened.add(it.uri.toString()) } }

    fun drain(): List<String> = generateSequence { opened.poll() }.toList()
}
