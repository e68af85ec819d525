/*
 * Records the microphone to AAC in an MPEG-4 file in the cache folder, using one shared instance
 * per process. prepare() first ends any recording still running and reports onRecordReset, then
 * starts a new one. stop() releases the recorder, works out duration and reports the file path. If
 * no recording was running, it reports null instead.
 */
package unnamed

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File

/**
 * Records the voice messages of the pages: [prepare] starts recording into the cache folder, and
 * [stop] ends that recording and hands its file to the listener. [duration] is the length of the
 * last recording, in seconds.
 */
class AudioRecorder private constructor(private val context: Context) {
    interface Listener {
        fun onRecordFinished(filePath: String?)
        fun onRecordReset()
    }

    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startedAt = 0L
    private var listener: Listener? = null

    var duration = 0L
        private set

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun prepare() {
        // An earlier recording that is still running is released here without onRecordFinished, so
        // its file is never reported.
        reset()
        // The millisecond timestamp gives each recording its own file name.
        val output = File(context.cacheDir, "record_${System.currentTimeMillis()}.m4a")
        @Suppress("DEPRECATION")
        recorder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else MediaRecorder()).apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(output.absolutePath)
            // If prepare or start throws, the exception reaches the caller, and recorder stays
            // null because the assignment runs only after apply completes.
            prepare()
            start()
        }
        file = output
        startedAt = System.currentTimeMillis()
    }

    fun stop() {
        val active = recorder
        if (active != null) {
            // MediaRecorder.stop throws when too little was recorded; runCatching swallows that so
            // release still runs.
            runCatching { active.stop() }
            active.release()
            recorder = null
            // Whole seconds, truncated: 2,900 ms gives 2.
            duration = (System.currentTimeMillis() - startedAt) / 1000
        }
        listener?.onRecordFinished(if (active != null) file?.absolutePath else null)
    }

    private fun reset() {
        recorder?.let { runCatching { it.stop() }; it.release() }
        recorder = null
        listener?.onRecordReset()
    }

    companion object {
        private var instance: AudioRecorder? = null

        @Synchronized
        fun getInstance(context: Context): AudioRecorder =
            instance ?: AudioRecorder(context.applicationContext).also { instance = it }
    }
}
