/*
 * Shows the E-POD attachments of one job in a list, and opens a chosen attachment's file in
 * WebViewActivity. onCreate gets the view model, registers the observer and only then asks the
 * view model to load attachments for the job id taken from the intent extras. Each emission of the
 * attachments LiveData goes to showEpodAttachments, which filters the list and rebuilds the
 * RecyclerView adapter. The activity itself is the adapter's click listener.
 */
package com.zenlenix.hcs.view.activity

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.get
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.DeliveryAttachmentAdapter
import app.viewmodel.AttachmentViewModel
import com.zenlenix.hcs.entity.AttachmentEntity
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.ViewModelResponse
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_delivery_attachment.*

class DeliveryAttachmentActivity : BaseActivity(), DeliveryAttachmentAdapter.OnAttachmentClickListener {

    //injection
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: AttachmentViewModel
    private lateinit var deliveryAdapter: DeliveryAttachmentAdapter


    // Acts only on a SUCCESS response with a non-empty list, and leaves the list as it was in
    // every other case. A SUCCESS response must carry non-null data, because the !! throws a
    // NullPointerException otherwise.
    private fun showEpodAttachments(response: ViewModelResponse<List<AttachmentEntity>>) {
        if (response.status == Status.SUCCESS && response.data!!.isNotEmpty()) {
            // The match is exact and case-sensitive, so a non-empty response with no "E-POD" items
            // shows an empty list.
            val attachmentList: List<AttachmentEntity> = response.data.filter { it.attachmentType =="E-POD" }

            // A new adapter is built on every successful emission and replaces the previous one.
            deliveryAdapter = DeliveryAttachmentAdapter(
                this@DeliveryAttachmentActivity,
                attachmentList,
                this
            )

            deliveriesAttachmentLayout.apply {
                this.layoutManager = LinearLayoutManager(this@DeliveryAttachmentActivity)
                this.setHasFixedSize(true)
                this.adapter = deliveryAdapter
            }
        }
    }


    override fun onAttachmentClick(data: AttachmentEntity) {
        Log.d("DeliveryItem", "Clicked")


        startActivity(
            WebViewActivity
                .newIntent(this, getString(R.string.action_e_pod), "", data.fileUrl)
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_attachment)
        setToolbarTitleRes(R.string.action_e_pod_attachment)
        // viewModel must be assigned before observeAttachments runs, since that reads
        // viewModel.attachments and the lateinit would throw otherwise.
        viewModel = ViewModelProvider(this, viewModelFactory).get()
        observeAttachments()

        val jobId = getExtraJobId()
        // The id is null only when the intent has no extras. A missing key gives 0, and 0 is still
        // passed to loadAttachments.
        if (jobId != null) viewModel.loadAttachments(jobId)
    }

    private fun observeAttachments() {
        viewModel.attachments.observe(this) { showEpodAttachments(it) }
    }


    private fun getExtraJobId() = intent?.extras?.getInt("EXT_JOB_ID", 0)
}
