/*
 * Shows the explore screen as a single fragment container inflated from its layout. The toolbar
 * home button finishes the activity, and the options menu stays empty because nothing is inflated
 * into it.
 */
package app.it23.arrange

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.FragmentContainerView
import app.it23.progressapp.R
import app.it23.arrange.view.SplitActivity

class ExploreActivity: SplitActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutInflater.inflate(R.layout.activity_explore, null, false) as FragmentContainerView)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId){
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean = true  // no menu

}
