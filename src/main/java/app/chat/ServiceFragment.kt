/*
 * Shows a searchable list of services from ServiceViewModel, and lets the user dial a service's
 * office number or open a request screen for it, sending each tap to Mixpanel. The view model is
 * built and observed in onCreate, before any view exists. onViewCreated then builds the adapter,
 * asks the view model to load, and wires the search box to the adapter's filter. Each services
 * result replaces the adapter's items and shows or hides the search bar. The fragment is the
 * adapter's click listener, so both row actions come back to onServiceSelected and
 * onServiceDetails.
 */
package app.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.ServiceListAdapter
import app.util3.AnalyticsTracker
import app.common.SimpleTextWatcher
import com.mixpanel.android.mpmetrics.MixpanelAPI
import app.ui.ext.hide
import app.ui.ext.makeInvisible
import app.ui.ext.makeVisible
import app.viewmodel.ServiceViewModel
import com.zenlenix.hcs.entity.ServiceItems
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.view.activity.ServiceRequestActivity
import io.zenlenix.thailand.dms.prod.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_service2.*
import org.json.JSONException
import org.json.JSONObject

class ServiceFragment : BaseFragment(), ServiceListAdapter.ServiceClickListener {

    /**
     * Recreated in setupRecyclerView on each onViewCreated. The services observer writes into it,
     * and LiveData delivers to a lifecycle owner only once it is started, which is after
     * onViewCreated has run.
     */
    private lateinit var serviceAdapter: ServiceListAdapter
    /**
     * Fetched in onViewCreated and flushed in onDestroy; the ?. calls make tracking do nothing
     * while it is still null.
     */
    private var analytics: MixpanelAPI? = null
    private var firstLoad = false

    /**
     * Must be injected before onCreate, which reads it to build viewModel; reading a lateinit
     * before it is set throws.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: ServiceViewModel
    private fun setupRecyclerView() {
        serviceAdapter = ServiceListAdapter(this)
        rcServices.layoutManager = LinearLayoutManager(rcServices.context)
        // Tells RecyclerView that item changes never change the size of the list view itself.
        rcServices.setHasFixedSize(true)
        rcServices.adapter = serviceAdapter
    }

    private fun dialNumber(items: ServiceItems) {
        val intent = Intent(Intent.ACTION_DIAL)
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission; a
        // contactOfficeNumber of 021234567 gives the URI tel:021234567.
        intent.data = Uri.parse("tel:" + items.contactOfficeNumber)
        startActivity(intent)
    }

    private fun observeViewModel() {
        viewModel.loading.observe(this) {
            if (it)
                onDismiss()
            else
                onCancel()
        }
        viewModel.services.observe(this) { resource ->

            when (resource.status) {
                Status.SUCCESS -> {
                    // Null and empty data both take the empty branch, which hides the search bar
                    // so there is nothing to filter.
                    if (!resource.data.isNullOrEmpty()) {
                        searchLayout.makeVisible()
                        serviceAdapter.setItems(resource.data)
                    } else {
                        searchLayout.hide()
                        serviceAdapter.setItems(emptyList())
                    }
                }
                else -> {
                    onError(resource.error!!)
                    searchLayout.hide()
                    serviceAdapter.setItems(emptyList())

                }
            }
        }

    }

    /**
     * Sends eventName with the service type under "service_type", using "" when the type is null.
     * If building the JSON fails, the event is tracked without properties and a RuntimeException
     * is then thrown to the caller.
     */
    private fun trackEvent(serviceType: String?, eventName: String) {
        try {
            val props = JSONObject()
            props.put("service_type", serviceType ?: "")
            analytics?.track(eventName, props)
        } catch (e: JSONException) {
            analytics?.track(eventName)
            throw RuntimeException(" mix panel track Json error ")
        }
    }

    override fun onServiceSelected(serviceItems: ServiceItems) {
        Log.d("LOG_TAG", "Clicked on call")
        // Tracking runs before the dial intent, so the event is recorded even if starting the
        // dialer fails.
        trackEvent(serviceItems.serviceType, "services_click_call")
        dialNumber(serviceItems)
    }

    override fun onServiceDetails(serviceItems: ServiceItems) {
        Log.d("LOG_TAG", "Clicked on Request")
        trackEvent(serviceItems.serviceType, "services_request_open")
        // A null type or name is passed as an empty string; id is passed as it stands.
        startActivity(
            ServiceRequestActivity.createIntent(
                requireContext(), serviceItems.serviceType ?: "", serviceItems.name ?: "",
                serviceItems.id
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firstLoad = true
        // Scoped to this fragment, so the view model and its loaded data outlive view recreation
        // but not the fragment.
        viewModel =
            ViewModelProvider(this, viewModelFactory).get(ServiceViewModel::class.java)
        observeViewModel()

    }


    companion object {}

    override fun onDestroy() {
        super.onDestroy()
        // Flushes Mixpanel's queue so events tracked on this screen are sent before the fragment
        // goes away.
        analytics?.flush()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(R.string.action_service)
        analytics = AnalyticsTracker.getMixpanel(requireContext())

        setupRecyclerView()

        // Runs on every view creation, so coming back to this screen starts a new load.
        viewModel.loadServices()


        etSearch.addTextChangedListener(object : SimpleTextWatcher {

            override fun afterTextChanged(s: Editable) {
                // Every change filters the adapter with the whole current text, and the two icons
                // swap so only one shows at a time.
                serviceAdapter.filter.filter(s.toString())

                if (s.isNotEmpty()) {
                    imgClear.makeVisible()
                    imgSearch.makeInvisible()

                } else {
                    imgClear.makeInvisible()
                    imgSearch.makeVisible()
                }
            }
        })

        imgClear.setOnClickListener {
            // Clearing fires afterTextChanged with empty text, which resets the filter and brings
            // the search icon back.
            etSearch.text?.clear()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_service2, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
