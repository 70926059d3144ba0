/*
 * Tracks active simulations. add registers a simulation and calls onStart; cancel runs onFinish
 * and finish runs onCommit, and each then removes it from the list.
 */
package app.it23.arrange.view

class SimulationManager {
    abstract class Simulation(private val manager: SimulationManager) {
        fun cancel(){
            onFinish()
            manager.simulations.remove(this)
        }
        fun finish(){
            onCommit()
            manager.simulations.remove(this)
        }
        abstract fun onCommit()
        abstract fun onFinish()
        abstract fun onStart()



    }


    internal val simulations: MutableList<Simulation> = mutableListOf<Simulation>()




    fun add(simulation: Simulation) {
        // A simulation already in the list is ignored, so onStart is not called twice for it.
        if (simulations.contains(simulation)) return
        simulations.add(simulation)

        simulation.onStart()
    }
}
