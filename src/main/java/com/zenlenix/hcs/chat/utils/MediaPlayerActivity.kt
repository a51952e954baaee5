/*
 * Plays a video from the url extra on a SurfaceView, but starts playback only once three
 * independent events have occurred: the player is prepared, the video reports a nonzero size, and
 * the layout has been measured. Each of these callbacks sets its flag and calls tryStartPlayer, so
 * whichever arrives last triggers the start. Creating the surface discards any existing player and
 * prepares a new one asynchronously, and configuration changes wait for the next layout pass and
 * refit the surface. Pausing saves the position so that the next start seeks back to it, and
 * completion finishes the activity.
 */
package com.zenlenix.hcs.chat.utils

import android.app.Activity
import android.content.res.Configuration
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.Toast
import io.zenlenix.thailand.dms.prod.R

class MediaPlayerActivity : Activity(), MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    private var mediaPlayer: MediaPlayer? = null
    private var surfaceView: SurfaceView? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var vedioUrl: String? = null
    private var opType: String? = null
    private var progressBar: ProgressBar? = null
    @JvmField
    val viewCache = mutableMapOf<Int, View>()
    private var playerLayout: View? = null
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Set only by a nonzero onVideoSizeChanged report; it is one of the three start conditions.
     */
    private var videoSizeKnown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_player)
        surfaceView = findViewById<View>(R.id.surface) as SurfaceView
        progressBar = findViewById<View>(R.id.progress_bar) as ProgressBar
        surfaceHolder = surfaceView!!.getHolder()
        surfaceHolder!!.addCallback(this)
        surfaceHolder!!.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

        // A null extras bundle throws here; url becomes the data source and name is stored in
        // opType.
        val extras = intent.extras!!
        vedioUrl = extras.getString("url")
        opType = extras.getString("name")
        progressBar!!.setVisibility(View.VISIBLE)
        initLayout()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passing true makes the next layout pass only refit the surface to the new dimensions
        // instead of trying to start playback.
        waitForLayout(true)
    }

    private fun resetState() {
        videoWidth = 0
        videoHeight = 0
        videoSizeKnown = false
        playerPrepared = false
    }

    private fun initLayout() {
        playerLayout = findViewById(R.id.layout_media_player)
        waitForLayout(false)
    }

    private fun waitForLayout(startWhenReady: Boolean) {
        playerLayout!!.getViewTreeObserver().addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself on its first call, so each waitForLayout reacts
                    // to one layout pass only.
                    playerLayout!!.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    layoutReady = true
                    if (startWhenReady) {
                        resizeSurface()
                    } else {
                        tryStartPlayer()
                    }
                }
            })
    }

    /**
     * resetState clears the prepared and size flags, so a new player waits for fresh callbacks.
     * layoutReady is kept. A setup failure releases the player, hides the progress bar and shows a
     * message.
     */
    private fun preparePlayer() {
        progressBar!!.setVisibility(View.VISIBLE)

        resetState()
        try {
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setDataSource(vedioUrl)
            mediaPlayer!!.setDisplay(surfaceHolder)
            mediaPlayer!!.prepareAsync()
            mediaPlayer!!.setOnBufferingUpdateListener(this)
            mediaPlayer!!.setOnCompletionListener(this)
            mediaPlayer!!.setOnPreparedListener(this)
            mediaPlayer!!.setOnVideoSizeChangedListener(this)
            mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        } catch (e: Exception) {
            e.printStackTrace()
            releasePlayer()
            progressBar!!.setVisibility(View.INVISIBLE)
            Toast.makeText(this, "Unable to play this video", Toast.LENGTH_SHORT).show()
        }
    }

    private fun releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    private fun resizeSurface() {
        try {
            // Fits the surface inside the layout while keeping the aspect ratio. For example, a
            // 1920x1080 video (ratio 1.78) in a 1080x1920 layout (ratio 0.56) takes the first
            // branch and gets width 1080 and height 1080/1.78 ≈ 607. A 640x480 video (ratio 1.33)
            // in a 1920x1080 layout gets width 1440 and height 1080.
            val videoRatio = mediaPlayer!!.videoWidth.toFloat() / mediaPlayer!!.videoHeight
            val layoutWidth = playerLayout!!.width
            val layoutHeight = playerLayout!!.height
            val layoutRatio = layoutWidth.toFloat() / layoutHeight
            val params = surfaceView!!.layoutParams

            if (videoRatio > layoutRatio) {
                params.width = layoutWidth
                params.height = (layoutWidth.toFloat() / videoRatio).toInt()
            } else {
                params.width = (videoRatio * layoutHeight).toInt()
                params.height = layoutHeight
            }
            surfaceView!!.layoutParams = params
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun tryStartPlayer() {
        // Playback starts only when all three flags are set, so the callback that sets the last
        // one is the one that starts it.
        if (playerPrepared && videoSizeKnown && layoutReady) {
            startPlayer()
        }
    }

    private fun startPlayer() {
        progressBar!!.visibility = View.INVISIBLE
        // This is skipped when the player is already playing, so a repeated trigger does not
        // restart it.
        if (!mediaPlayer!!.isPlaying) {
            // setFixedSize gives the surface buffer the video's own pixel size, while
            // resizeSurface sets the view's on-screen size.
            surfaceHolder!!.setFixedSize(videoWidth, videoHeight)
            resizeSurface()
            // On resume, onPause has stored the position and set wasPlaying, so playback continues
            // from that point once and the flag is then cleared.
            if (wasPlaying) {
                mediaPlayer!!.seekTo(position) // seek to the last point
                wasPlaying = false // reset wasPlaying
            }
            mediaPlayer!!.start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
        resetState()
    }

    /**
     * Holds -1 until onPause records a position. resetState does not clear it, so it survives the
     * new player created on the next surfaceCreated.
     */
    private var position = -1
    private var wasPlaying = false

    override fun onPause() {
        super.onPause()
        // With no player yet, there is nothing to save.
        val mp: MediaPlayer = mediaPlayer ?: return
        if (mp.isPlaying()) {
            mp.pause()
            position = mp.currentPosition
            wasPlaying = true
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {}
    override fun onCompletion(mp: MediaPlayer) {
        finish()
    }

    private var playerPrepared = false
    private var layoutReady = false
    override fun onPrepared(mediaplayer: MediaPlayer) {
        playerPrepared = true
        tryStartPlayer()
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        // Reports with a zero width or height are ignored, so the start keeps waiting for a real
        // size.
        if (width != 0 && height != 0) {
            videoWidth = width
            videoHeight = height
            videoSizeKnown = true
            tryStartPlayer()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // A new surface always gets a fresh player, and the old one is released first.
        releasePlayer()
        preparePlayer()
    }

    override fun surfaceChanged(surfaceholder: SurfaceHolder, i: Int, j: Int, k: Int) {}

    override fun surfaceDestroyed(surfaceholder: SurfaceHolder) {}
}
