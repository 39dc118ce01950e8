// Stand-in for the RecyclerAdapter library, which the registry does not serve: a RecyclerView
// adapter over a list that inflates one row layout and builds the ViewHolder class from the row's
// View. The subclass binds the rows.
package es.alesagal.recycleradapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerAdapter<T : RecyclerView.ViewHolder>(
    private val items: List<*>,
    private val layout: Int,
    private val holder: Class<T>
) : RecyclerView.Adapter<T>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): T =
        holder.getConstructor(View::class.java)
            .newInstance(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    override fun getItemCount() = items.size
}
