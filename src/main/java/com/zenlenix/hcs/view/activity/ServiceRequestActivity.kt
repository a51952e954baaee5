/*
 * A service request screen for a driver. It shows the driver's name and vehicle number from the
 * stored profile and runs a location permission check on every resume. Once the device is located,
 * it lets the user pick a point by tapping the map or panning it, and fills the location text from
 * an address lookup. On submit it checks the title and remark, sends the request through the view
 * model, and posts a chat message. The message is posted to the group channel named by the
 * profile's driverDetailId, and then the form is swapped for a chat fragment that finishes the
 * activity when closed. The map, the single marker and lastLocation are shared by the map
 * listeners, the location callbacks and submitRequest.
 */
package com.zenlenix.hcs.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.sendbird.android.GroupChannel
import com.sendbird.android.UserMessageParams

import com.mixpanel.android.mpmetrics.MixpanelAPI
import app.common.DialogUtils
import app.common.SimpleTextWatcher
import app.network.ReceiverRegistrar
import app.network.UserPrefs
import app.network.driverProfile
import app.permission.requestPermissions
import app.ui.ext.hide
import app.ui.ext.makeVisible
import app.util3.AddressLookupTask
import app.util3.AnalyticsTracker
import app.viewmodel.ServiceViewModel
import chat.GroupChatFragment

import io.zenlenix.thailand.dms.prod.R

import kotlinx.android.synthetic.main.activity_service_request.*

import javax.inject.Inject

/**
 * Serves as its own map-ready callback, click listener and address-lookup listener, so map setup,
 * the submit button and address results all come back to this instance.
 */
class ServiceRequestActivity : BaseActivity(), OnMapReadyCallback,
    View.OnClickListener, AddressLookupTask.AddressListener {

    companion object {
        private const val EXTRA_SERVICE_ID = "EXTRA_SERVICE_ID"
        private const val EXTRA_SERVICE_NAME = "EXTRA_SERVICE_NAME"
        private const val EXTRA_SERVICE_TYPE = "EXTRA_SERVICE_TYPE"
        /**
         * Request code passed to startResolutionForResult when the system shows the location
         * settings dialog.
         */
        private const val REQUEST_CHECK_SETTINGS = 199

        /**
         * The service id is stored as an Int extra, and the serviceId getter reads it back with -1
         * as the default.
         */
        fun createIntent(context: Context, typeName: String, serviceName: String, serviceId: Int): Intent {
            val intent = Intent(context, ServiceRequestActivity::class.java)
            intent.putExtra(EXTRA_SERVICE_NAME, serviceName)
            intent.putExtra(EXTRA_SERVICE_TYPE, typeName)
            intent.putExtra(EXTRA_SERVICE_ID, serviceId)
            return intent
        }
    }

    /**
     * These injected fields must be set before onCreate builds the view model and showDriverInfo
     * reads the profile, or the lateinit access throws.
     */
    @Inject
    override lateinit var userManager: UserPrefs

    @Inject
    lateinit var fusedLocationProviderClient: FusedLocationProviderClient

    @Inject
    lateinit var networkLocationManager: ReceiverRegistrar

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: ServiceViewModel
    private lateinit var mixpanel: MixpanelAPI

    /**
     * Each placement removes this marker before adding a new one, so this class keeps at most one
     * marker on the map.
     */
    private var currentMarker: Marker? = null
    private var map: GoogleMap? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * The position that submitRequest sends. A last known fix, a live update, a map tap or the
     * camera centre can set it. While it is null, the latitude and longitude are sent as the text
     * "null".
     */
    private var lastLocation: Location? = null
    /**
     * Kept so that updates can be stopped in onDestroy and before a new callback is registered.
     */
    private var locationCallback: LocationCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_request)
        setToolbarTitleRes(R.string.service_request)

        mixpanel = AnalyticsTracker.getMixpanel(this)

        viewModel = ViewModelProvider(this, viewModelFactory)[ServiceViewModel::class.java]

        // The layout must hold a SupportMapFragment under this id, because a non-null cast of a
        // missing fragment throws.
        mapFragment = supportFragmentManager.findFragmentById(R.id.mapContainerView) as SupportMapFragment

        showDriverInfo()

        btReqSubmit.setOnClickListener(this)

        // The required labels are shown only by submitRequest, and the first edit of a field hides
        // its label again.
        etTitle.addTextChangedListener(object : SimpleTextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvReqTitleRequired.hide()
            }
        })

        etRemark.addTextChangedListener(object : SimpleTextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tvReqDescRequired.hide()
            }
        })
    }

    /**
     * This can run more than once, because each resume that finds permission and location on calls
     * getMapAsync again. Each run sets the listeners again and fetches the location again.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        Log.d("LOG_TAG", "on Map Ready")

        map = googleMap
        map?.uiSettings?.isZoomControlsEnabled = true
        map?.uiSettings?.isIndoorLevelPickerEnabled = true
        map?.uiSettings?.isZoomGesturesEnabled = true

        fetchLastLocation()

        map?.setOnMapClickListener { point ->
            placeMarker(point)
            // lastLocation is created here when no fix has arrived yet, so a tapped point is
            // always recorded.
            (lastLocation ?: Location("").also { lastLocation = it }).latitude = point.latitude
            lastLocation?.longitude = point.longitude
        }

        // Both placeMarker's moveCamera and user panning end here. The lookup and lastLocation
        // therefore always follow the camera centre, which after placeMarker is the placed point
        // itself.
        map?.setOnCameraIdleListener {
            Log.d("LOG_TAG", "CameraIdle ")
            // The listener is set only after map is assigned, so the non-null assertion holds.
            val midLatLng = map!!.cameraPosition.target

            val markerOptions = MarkerOptions().position(midLatLng).title("Me")

            currentMarker?.remove()
            currentMarker = map!!.addMarker(markerOptions)

            // The lookup reports back through onAddressResult, which fills txtLocation.
            AddressLookupTask(this, this).execute(midLatLng)

            // The camera centre becomes the submitted position; lastLocation is created for it when
            // no fix has arrived yet.
            (lastLocation ?: Location("").also { lastLocation = it }).latitude = midLatLng.latitude
            lastLocation?.longitude = midLatLng.longitude
        }
    }

    /**
     * A null or empty result keeps whatever address text was shown before.
     */
    override fun onAddressResult(address: String?) {
        if (!address.isNullOrEmpty()) {
            txtLocation?.text = address
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btReqSubmit -> submitRequest()
        }
    }

    /**
     * The whole permission and settings flow runs again after every return to the screen, for
     * example after coming back from the settings dialog or the app details page.
     */
    override fun onResume() {
        super.onResume()

        requestLocationPermission()
    }

    /**
     * Stops a live location request that is still pending, so its callback cannot touch the map
     * after the activity is gone.
     */
    override fun onDestroy() {
        locationCallback?.let { fusedLocationProviderClient.removeLocationUpdates(it) }
        locationCallback = null
        super.onDestroy()
    }

    /**
     * Does nothing while map is null. Otherwise it swaps the marker and centres the camera at zoom
     * 16, which later fires the camera idle listener.
     */
    private fun placeMarker(midLatLng: LatLng) {
        Log.d("LOG_TAG", " Camera:add marker,")

        val markerOptions = MarkerOptions().position(midLatLng).title("Me")

        if (map != null) {
            currentMarker?.remove()
            currentMarker = map?.addMarker(markerOptions)

            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(midLatLng, 16f))
        }
    }

    /**
     * The listener passed to the fragment finishes this activity once the chat is closed. The
     * catch only prints the stack trace, and the form then stays on screen.
     */
    private fun openChatScreen() {
        try {
            val chatFragment = GroupChatFragment.newInstance(true, object : GroupChatFragment.CloseChatListener{
                override fun onChatClosed(error: String?) {
                    Log.d("REQ_CLOSE", "chat closed")
                    finish()
                }
            })
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_from_bottom,
                    R.anim.slide_out_to_bottom
                )
                .replace(R.id.serviceReqLayout, chatFragment)
                .commit()
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * The map is loaded only when every permission is granted and location services are on. If
     * services are off, the settings check runs, and a rationale or a denial leads to the
     * explanation dialog.
     */
    private fun requestLocationPermission() {
        requestPermissions(arrayOf(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
        )) {
            setAllGrantedCallback {
                if (networkLocationManager.isLocationEnabled()) {
                    Log.d("LOG_TAG", "Location enabled")
                    mapFragment?.getMapAsync(this@ServiceRequestActivity)
                } else {
                    enableLocation()
                }
            }
            setRationaleCallback {
                showLocationPermissionDialog()
            }
            setDeniedCallback {
                showLocationPermissionDialog()
            }
        }
    }

    /**
     * Asks the settings client whether high-accuracy location is on. A resolvable failure shows
     * the system dialog. Success and cancel are only logged, and the map loads on the next
     * onResume pass.
     */
    private fun enableLocation() {
        Log.d("LOG_TAG", "Location disabled")

        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // These 30 s and 5 s values are used only for the settings check. Live updates use the
        // values from createLocationRequest.
        locationRequest.interval = 30 * 1000
        locationRequest.fastestInterval = 5 * 1000

        val locationSettingBuilder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        locationSettingBuilder.setAlwaysShow(true)

        val settingClient = LocationServices.getSettingsClient(this)
        val task = settingClient.checkLocationSettings(locationSettingBuilder.build())

        task.addOnCanceledListener {
            Log.d("LOG_TAG", "Location setting cancel ")
        }

        task.addOnSuccessListener {
            Log.d("LOG_TAG", "Location setting success")
        }

        task.addOnFailureListener { exception ->
            Log.d("LOG_TAG", "Location failture outside")

            if (exception is ResolvableApiException) {
                Log.d("LOG_TAG", "Location failture ")
                try {
                    exception.startResolutionForResult(this@ServiceRequestActivity,
                        REQUEST_CHECK_SETTINGS)
                } catch (sendEx: IntentSender.SendIntentException) {
                    sendEx.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds the request for live updates, with a 10 s interval and a 3 s fastest interval.
     */
    private fun createLocationRequest(): LocationRequest = LocationRequest().apply {
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        interval = 10000
        fastestInterval = 3000
    }

    /**
     * Without both permissions this does nothing. A null last known location falls back to a
     * single live update.
     */
    private fun fetchLastLocation() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) {

            fusedLocationProviderClient.lastLocation.addOnSuccessListener { location ->
                Log.d("LOG_TAG", "Fuse location: $location")
                if (location == null) {
                    requestLocationUpdates()
                } else {
                    lastLocation = location
                    val latLngMe = LatLng(location.latitude, location.longitude)
                    placeMarker(latLngMe)
                }
            }
        }
    }

    /**
     * The permission check is done in fetchLastLocation, the only caller, before this runs.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        // Removing any earlier callback keeps at most one registered, since onMapReady may run
        // again.
        this.locationCallback?.let { fusedLocationProviderClient.removeLocationUpdates(it) }
        val locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val location = locationResult.lastLocation
                // The first update sets lastLocation and centres the map and marker on it; updates
                // then stop so a point the user picks afterwards is kept.
                fusedLocationProviderClient.removeLocationUpdates(this)
                this@ServiceRequestActivity.locationCallback = null
                lastLocation = location

                val latLngMe = LatLng(location.latitude, location.longitude)
                placeMarker(latLngMe)
            }
        }

        this.locationCallback = locationCallback
        // Delivering on the main looper lets the callback change the map and markers directly.
        fusedLocationProviderClient.requestLocationUpdates(createLocationRequest(), locationCallback,
            Looper.getMainLooper())
    }

    /**
     * When no profile is stored, the two text views keep their layout text.
     */
    private fun showDriverInfo() {
        userManager.driverProfile?.let {
            txtDriverName.text = getString(R.string.service_req_driver_name, it.fullName)
            txtVehicleNo.text = getString(R.string.service_req_vehicle_no, it.primeMoverNo)
        }
    }

    /**
     * The analytics event is sent on every tap, even when the check below fails.
     */
    private fun submitRequest() {
        AnalyticsTracker.trackServiceRequest(mixpanel, serviceType)

        // The request goes ahead only when both title and remark are non-empty.
        if (!TextUtils.isEmpty(etTitle.text) && !TextUtils.isEmpty(etRemark.text)) {
            tvReqTitleRequired.hide()
            tvReqDescRequired.hide()

            try {
                userManager.driverProfile?.let {
                    val requestTitle = etTitle.text.toString()
                    val requestRemark = etRemark.text.toString()
                    // This is the last address the lookup wrote, or the layout's text if no lookup
                    // has returned.
                    val location = txtLocation.text.toString()
                    // On a non-null intent getIntExtra never returns null, so a missing extra
                    // gives -1 rather than a null here.
                    val serviceId = serviceId!!
                    val latitude = lastLocation?.latitude.toString()
                    val longitude = lastLocation?.longitude.toString()

                    viewModel.addService(serviceId, requestTitle, requestRemark, location, latitude, longitude)

                    //================== Send service request message  ==================
                    val messageText = getString(R.string.service_req_sent) +
                            " " + getString(R.string.service_req_type, serviceType.orEmpty()) +
                            " " + getString(R.string.service_req_name, serviceName.orEmpty()) +
                            " " + getString(R.string.service_request_title, requestTitle) +
                            " " + getString(R.string.service_req_remark, requestRemark) +
                            " " + getString(R.string.service_request_driver_name, it.fullName.orEmpty()) +
                            " " + getString(R.string.service_request_vehicle_no, it.primeMoverNo.orEmpty()) +
                            " " + getString(R.string.service_request_location, location)

                    // The same fields go in a structured form as the message data, beside the
                    // readable text.
                    val jsonObject = JsonObject().apply {
                        this.addProperty("message", getString(R.string.service_req_sent))
                        this.addProperty("name", serviceName.orEmpty())
                        this.addProperty("serviceType", serviceType.orEmpty())
                        this.addProperty("title", requestTitle)
                        this.addProperty("remark", requestRemark)
                        this.addProperty("driverName", it.fullName.orEmpty())
                        this.addProperty("vehicleNo", it.primeMoverNo.orEmpty())
                        this.addProperty("location", location)
                    }

                    val userMessageParams = UserMessageParams().apply {
                        setCustomType("SERVICE_REQUEST")
                        setMessage(messageText)
                        setData(jsonObject.toString())
                    }

                    // The fetch and send run asynchronously and may finish after the chat screen
                    // is shown. Errors are only printed, with no retry.
                    GroupChannel.getChannel(it.driverDetailId) { channel, e ->
                        if (e != null) {
                            e.printStackTrace()
                        } else {
                            channel.sendUserMessage(userMessageParams) { adminMessage, e ->
                                if (e != null) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    //================== END ==================
                }
            } catch (npe: NullPointerException) {
                npe.printStackTrace()
            } catch (je: JsonParseException) {
                je.printStackTrace()
            }

            // The chat screen opens even when the profile is null or an exception was caught
            // above.
            openChatScreen()
        } else {
            // Each label reflects its own field: with a title but no remark, the title label is
            // hidden and the remark label is shown.
            if (TextUtils.isEmpty(etTitle.text)) {
                tvReqTitleRequired.makeVisible()
            } else {
                tvReqTitleRequired.hide()
            }
            if (TextUtils.isEmpty(etRemark.text)) {
                tvReqDescRequired.makeVisible()
            } else {
                tvReqDescRequired.hide()
            }
        }
    }

    /**
     * Allow opens this app's details page in the system settings. Retry closes the dialog and runs
     * the permission request again.
     */
    private fun showLocationPermissionDialog() {
        DialogUtils.createAlertDialog(this, resources.getString(R.string.service_loc_permission),
            R.string.service_loc_permission_content,
            R.string.allow,
            DialogInterface.OnClickListener { _, _ ->
                val intent = Intent().apply {
                    action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", packageName, null)
                }
                startActivity(intent)
            },
            R.string.action_Retry,
            DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface.dismiss()
                requestLocationPermission()
            }
        )
    }

    /**
     * These read the launching intent on every access and are not cached.
     */
    private val serviceId: Int? get() = intent?.getIntExtra(EXTRA_SERVICE_ID, -1)
    private val serviceName: String? get() = intent?.getStringExtra(EXTRA_SERVICE_NAME)
    private val serviceType: String? get() = intent?.getStringExtra(EXTRA_SERVICE_TYPE)

}
