/*
 * A dialog fragment that shows an hours-and-minutes clock with two circular seek bars and a
 * seconds readout, all driven by the Time held in timeData. The LiveData observer renders each new
 * Time and moves both seekers. Dragging a seeker replaces timeData with seconds reset to 0 and
 * animates the text sizes while the touch lasts. A java.util.Timer, tied to the view lifecycle,
 * ticks once a second: it counts up or down by the sign of stopwatchData and posts results to the
 * main thread. The color and starting time come from the arguments Bundle that createArgs builds.
 */
package app.it23.arrange.utility

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.it23.progressapp.R
import app.ui.binding.ClockBaseBinding
import app.model.color.MaterialColor
import app.it23.arrange.view.SecondsTextUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

open class TimeSeekerDialog : DialogFragment() {
    /**
     * Set while either seeker is being touched; a tick skips its work while it is true, and
     * results already posted to the main thread are dropped.
     */
    private var dragging = false
    lateinit var binding : ClockBaseBinding
    /**
     * Pixel sizes; onCreateView replaces these defaults with dimension resources before any touch
     * can start a size animation.
     */
    private var normalTextSize = 16.0F
    private var focusTextSize = 32.0F
    private var normalSecondTextSize = 16.0F
    private var focusSecondTextSize = 48.0F

    private lateinit var style : MaterialColor

    /**
     * Current clock value; drags and minute rollovers replace the Time object, while a tick inside
     * a minute only changes seconds on the existing one.
     */
    val timeData = MutableLiveData<Time>().apply { value = Time() }
    /**
     * Counting direction for the timer: positive adds a second per tick, negative removes one,
     * zero pauses.
     */
    val stopwatchData = MutableLiveData<Int>().apply { value = 0 }

    /**
     * Created on first use, when the view lifecycle reaches ON_CREATE.
     */
    val timer by lazy { Timer() }

    /**
     * hours and minutes are fixed per instance; seconds stays mutable so a tick within the same
     * minute can change it without posting a new LiveData value.
     */
    class Time(val hours : Int = 0, val minutes : Int = 0)  {

        var seconds = 0

        override fun toString(): String = "Time(hours=$hours, minutes=$minutes, seconds=$seconds)"
    }

    companion object {
        /**
         * The keys written here are the ones onCreate reads back; the color travels as a
         * Serializable.
         */
        fun createArgs(style : MaterialColor, hours : Int, minutes : Int, seconds : Int) : Bundle {
            return Bundle().apply {
                putSerializable("color",style)
                putInt("hour",hours)
                putInt("minute",minutes)
                putInt("second",seconds)
            }
        }

        /**
         * Returns hour, colon and minute to the normal size and grows the seconds text to its
         * focus size, each animated from the view's current pixel size.
         */
        fun applyNormalSizes(dialog: TimeSeekerDialog) {
            dialog.apply {
                animateTextSize(binding.hour, binding.hour.textSize , normalTextSize)
                animateTextSize(binding.colon, binding.colon.textSize , normalTextSize)
                animateTextSize(binding.minute, binding.minute.textSize , normalTextSize)
                animateTextSize(binding.second, binding.second.textSize , focusSecondTextSize)
            }
        }

        /**
         * The inverse of applyNormalSizes, used during a drag: the clock digits grow to focus size
         * while the seconds text shrinks to its normal size.
         */
        fun applyFocusSizes(dialog: TimeSeekerDialog) {
            dialog.apply {
                animateTextSize(binding.hour, binding.hour.textSize , focusTextSize)
                animateTextSize(binding.colon, binding.colon.textSize , focusTextSize)
                animateTextSize(binding.minute, binding.minute.textSize , focusTextSize)
                animateTextSize(binding.second, binding.second.textSize , normalSecondTextSize)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing color falls back to MaterialColor.DEFAULT_PRIMARY; missing integer keys read
        // as 0.
        arguments?.let { bundle ->
            style = bundle.getSerializable("color") as MaterialColor? ?: MaterialColor.DEFAULT_PRIMARY
            val hour = bundle.getInt("hour")
            val minute = bundle.getInt("minute")
            val second = bundle.getInt("second")

            timeData.value = Time(hour,minute).apply {
                this.seconds = second
            }
        }
    }

    /**
     * Each call starts a new ValueAnimator with its default duration, interpolating between the
     * two pixel sizes.
     */
    private fun animateTextSize(tv : TextView, fromPx : Float, toPx : Float) {
        ValueAnimator.ofFloat(fromPx,toPx).run {

            addUpdateListener(TextSizeListener(tv))
            start()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // getDimension returns pixels, which matches the COMPLEX_UNIT_PX unit that
        // TextSizeListener applies.
        inflater.context.apply {
            normalTextSize = resources.getDimension(R.dimen.timer_page_clock_text_size_normal)
            focusTextSize = resources.getDimension(R.dimen.timer_page_clock_text_size_focus)
            normalSecondTextSize  = resources.getDimension(R.dimen.timer_page_second_text_size_normal)
            focusSecondTextSize = resources.getDimension(R.dimen.timer_page_second_text_size_focus)
        }

        binding = ClockBaseBinding.inflate(inflater,container,false).apply {

            // Both seeker pointers, and the minute seeker's progress arc, take the color chosen by
            // style.
            val color : Int = inflater.context.getColor(MaterialColor.getColorRes(style))
            hourSeeker.apply {
                setPointerColor(color)
            }
            minuteSeeker.apply {
                setPointerColor(color)
                setCircleProgressColor(color)
            }


            // Both seekers follow one pattern: touch start sets dragging and enlarges the clock
            // digits, touch end clears it and restores the normal sizes.
            hourSeeker.setOnSeekBarChangeListener(object : CircularSeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: CircularSeekBar?) {
                    dragging = true
                    applyFocusSizes(this@TimeSeekerDialog)
                }

                override fun onProgressChanged(seekBar: CircularSeekBar?, progress: Int, fromUser: Boolean) {
                    // Only user-originated changes rewrite timeData; the new Time keeps the
                    // minutes, takes the progress as hours and resets seconds to 0.
                    if(fromUser) timeData.value?.let { time ->
                        timeData.value = Time(progress,time.minutes).apply {
                            this.seconds = 0
                        }
                    }
                }

                override fun onStopTrackingTouch(seekBar: CircularSeekBar?) {
                    dragging = false
                    applyNormalSizes(this@TimeSeekerDialog)
                }
            })

            minuteSeeker.setOnSeekBarChangeListener(object : CircularSeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: CircularSeekBar?) {
                    dragging = true
                    applyFocusSizes(this@TimeSeekerDialog)
                }

                override fun onProgressChanged(seekBar: CircularSeekBar?, progress: Int, fromUser: Boolean) {
                    // Same as the hour seeker, but the progress becomes the minutes and the hours
                    // are kept.
                    if(fromUser) timeData.value?.let { time ->
                        timeData.value = Time(time.hours,progress).apply {
                            this.seconds = 0
                        }
                    }
                }

                override fun onStopTrackingTouch(seekBar: CircularSeekBar?) {
                    dragging = false
                    applyNormalSizes(this@TimeSeekerDialog)
                }
            })

            // Bound to the view lifecycle; renders each new Time with zero padding below 10 (7
            // becomes "07"). Seconds changed in place by a tick don't reach this observer.
            timeData.observe(viewLifecycleOwner, Observer<Time> { time : Time ->
                hour.text = if(time.hours < 10) "0${time.hours}" else time.hours.toString()
                hourSeeker.progress = time.hours

                minute.text = if(time.minutes < 10) "0${time.minutes}" else time.minutes.toString()
                minuteSeeker.progress = time.minutes

                second.text = if(time.seconds < 10) "0${time.seconds}" else time.seconds.toString()
            })

            // Starts the one-second tick, after a one-second delay, when the view lifecycle is
            // created, and cancels the Timer when it is destroyed.
            viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when(event) {
                        Lifecycle.Event.ON_CREATE -> timer.scheduleAtFixedRate(object : TimerTask() {
                            override fun run() {

                                // This runs on the Timer's background thread, so it only computes
                                // the next value here and writes LiveData from Dispatchers.Main.
                                if(dragging) return

                                timeData.value?.let { time ->

                                    stopwatchData.value?.let { sw : Int ->
                                        var second = time.seconds

                                        // A zero stopwatchData ends this tick without any change.
                                        when {
                                            sw > 0 -> ++second
                                            sw < 0 -> --second
                                            else -> return
                                        }

                                        when {

                                            // Counting up from 0:59:59: second 60 becomes 0,
                                            // minute 60 becomes 0 and hour becomes 1, giving
                                            // 1:00:00.
                                            second >= 60 -> { //next minute
                                                second -= 60

                                                var hour = time.hours
                                                var minute = time.minutes

                                                ++minute

                                                if(minute >= 60) { //next hour

                                                    minute -= 60

                                                    ++hour

                                                    // Counting up past 11:59:59 pushes hour to 12, which
                                                    // is clamped so the clock holds at 11:59:59.
                                                    if(hour >= 12) {
                                                        //max clock size
                                                        hour = 11
                                                        second = 59
                                                        minute = 59
                                                    }
                                                }

                                                // The value is set on the main thread because this runs
                                                // on the Timer thread.
                                                val next = Time(hour,minute).apply {this@apply.seconds = second}
                                                GlobalScope.launch(Dispatchers.Main) {
                                                    // The identity check drops this result if a drag or
                                                    // another tick replaced timeData between the read on
                                                    // the Timer thread and this run.
                                                    if(!dragging && timeData.value === time) timeData.value = next
                                                }
                                            }

                                            // Counting down from 1:00:00: second -1 becomes 59,
                                            // minute -1 becomes 59 and hour becomes 0, giving
                                            // 0:59:59.
                                            second < 0 -> {
                                                second += 60

                                                var hour = time.hours
                                                var minute = time.minutes

                                                --minute

                                                if(minute < 0) { //flip minute to hour
                                                    minute += 60
                                                    --hour

                                                    // Counting down below 0:00:00 resets to 0:00:00, so
                                                    // the clock stays there on later ticks.
                                                    if(hour < 0) {
                                                        minute = 0
                                                        second = 0
                                                        hour = 0
                                                    }
                                                }

                                                val next = Time(hour,minute).apply {this@apply.seconds = second}
                                                GlobalScope.launch(Dispatchers.Main) {
                                                    if(!dragging && timeData.value === time) timeData.value = next
                                                }
                                            }
                                            //update text but not clock face
                                            else -> {
                                                // Within a minute the same Time is changed in place
                                                // instead of replaced, so the seekers don't move.
                                                // The colon fades out over 100 ms, and
                                                // SecondsTextUpdater receives the new second as the
                                                // fade's end action.
                                                GlobalScope.launch(Dispatchers.Main) {
                                                    if(dragging || timeData.value !== time) return@launch
                                                    time.seconds = second
                                                    colon.animate()
                                                        .alpha(0F)
                                                        .setDuration(100)
                                                        .withEndAction(SecondsTextUpdater(this@TimeSeekerDialog,second))
                                                }


                                            }
                                        }

                                    }
                                }

                            }

                        },1000,1000)
                        // Cancelling the Timer stops all scheduled ticks.
                        Lifecycle.Event.ON_DESTROY -> timer.cancel()
                        else -> {}
                    }
                }
            })
        }

        return binding.root
    }
}
