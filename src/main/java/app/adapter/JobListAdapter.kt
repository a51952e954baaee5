/*
 * Lists job items in a RecyclerView, or a single welcome placeholder row when the job list is
 * empty. Callers replace the data with setJobs or change one status with updateJobStatus. Neither
 * method notifies the RecyclerView, so the caller must do so afterwards. On every bind the adapter
 * scans all jobs to decide whether any job is ongoing and which row is the highlighted pending
 * job. It then hands those flags, the job and the selectable mode to JobListItemViewHolder.
 */
package app.adapter

import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.network.LocalDataSource
import app.network.UserPrefs
import app.ui.ext.inflate2
import app.viewholder.BindableItemHolder
import app.viewholder.WelcomeViewHolder
import app.viewholder.JobListItemViewHolder
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.ui.model.NewJobListItem
import io.zenlenix.thailand.dms.prod.R
import java.util.ArrayList

class JobListAdapter(
    private val constantDataManager: LocalDataSource,
    private val userManager: UserPrefs,
    private val eventListener: JobListItemViewHolder.JobItemListener,
    private val itemResources: JobListItemViewHolder.ResourceCache
) :
    RecyclerView.Adapter<BindableItemHolder<Any>>() {
    private var selectable = false
    private val jobs: MutableList<NewJobListItem> = ArrayList<NewJobListItem>()
    /**
     * Set only in setJobs; while true, the item count is 1 and the view type switches to the
     * placeholder.
     */
    private var empty = false
    private var selectedPosition = RecyclerView.NO_POSITION

    private fun hasOnGoingJob(): Boolean {
        if (jobs.isNotEmpty()) {
            for (job: NewJobListItem in jobs) {
                if (job.status === JobStatus.OnGoing) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns the index of the first Pending job, or null when any job is OnGoing or none is
     * Pending. For statuses Done, Pending, Pending it returns 1.
     */
    fun getPendingJobPosition(): Int? {
        if (hasOnGoingJob()) {
            return null
        }
        var pos: Int = 0
        for (job: NewJobListItem in jobs) {
            if (job.status === JobStatus.Pending) {
                return pos
            }
            pos = pos + 1
        }
        return null
    }

    fun setJobs(jobList: MutableList<NewJobListItem>) {
        jobs.clear()
        jobs.addAll(jobList)
        empty = jobs.isEmpty()
    }

    /**
     * Returns the index of the changed job, or null when no job has that id. Because selection is
     * computed from all jobs on bind, a status change can also change which other row is
     * highlighted.
     */
    fun updateJobStatus(id: Int, jobStatus: JobStatus): Int? {
        val index: Int = jobs.indexOfFirst { it.id == id }
        if (index != -1) {
            jobs[index].status = jobStatus
            return index
        }
        return null
    }

    override fun getItemCount(): Int {
        return if (empty) 1 else jobs.size
    }

    override fun getItemViewType(position: Int): Int {
        // a single placeholder row is shown when there are no jobs
        if (empty) {
            return 1
        }
        // The default view type is 0, which onCreateViewHolder maps to the job row layout.
        return super.getItemViewType(position)
    }


    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
    }


    override fun onBindViewHolder(holder: BindableItemHolder<Any>, position: Int) {
        Log.d("JobListPos","Holder: "+position)

        if (empty) {
            (holder as WelcomeViewHolder).bind("Empty")
            return
        }


        var isItemSelected: Boolean = false

        // Recomputed for each bound row, so every bind scans the whole list.
        val selectedPosition: Int? = getPendingJobPosition()

        if (selectedPosition != null && selectedPosition == position) {
            isItemSelected = true

        }
        var hasOnGoingJob: Boolean = hasOnGoingJob()
        (holder as JobListItemViewHolder).bind(
            hasOnGoingJob,
            jobs[position], selectable,
            isItemSelected
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableItemHolder<Any> {
        if (viewType == 1) {
            return WelcomeViewHolder(
                parent.inflate2(R.layout.item_empty_job_list, false),
                userManager
            )
        } else {
            return JobListItemViewHolder(
                parent.inflate2(R.layout.item_job_list, false),
                constantDataManager,
                userManager,
                eventListener,
                itemResources
            ) as BindableItemHolder<Any>
        }
    }
}
