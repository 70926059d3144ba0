package app.widget.render

import android.view.MotionEvent
import android.view.View

/**
 * View へのタッチイベントを消費するだけのリスナーオブジェクト。
 */
object TouchConsumer : View.OnTouchListener {

    /**
     * イベントが発生してもタップ操作を全てブロックする。
     *
     * @param v イベントが発生した View
     * @param event イベント詳細
     * @return 常に true を返してイベントを消費する
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Returning true consumes every event, so the view's own touch handling never runs.
        return true
    }
}
