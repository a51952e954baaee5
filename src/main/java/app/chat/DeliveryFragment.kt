/*
 * Runs the electronic proof-of-delivery screen: the driver attaches photos, signs, reviews a print
 * preview and submits it. It shows the location on a Google map and reads the address back through
 * Geocoder. Fragment callbacks start location updates and keep the embedded map in step with the
 * lifecycle. The Confirm button builds the preview, including a map snapshot and the date. Submit
 * then encodes the photos, map image and signature as Base64 into an EpodBody for the view model.
 * The view model's results send the returned PDF link to a SendBird group channel and pick the
 * next screen from the TYPE argument.
 */
package app.chat

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ImageAttachmentAdapter
import app.adapter.PdfImageAdapter
import app.chat.BaseFragment
import app.common.BuddhistDateFormatter
import app.common.DialogUtils
import app.history.DriverInteractor
import app.network.PrimeMoverWatcher
import app.network.ReceiverRegistrar
import app.network.UserPrefs
import app.network.driverProfile
import app.network.lastLocation
import com.zenlenix.hcs.entity.request.LocationBody
import app.ui.ext.getOrCreateArguments
import app.ui.ext.hide
import app.ui.ext.inflate2
import app.ui.ext.makeInvisible
import app.ui.ext.makeVisible
import app.ui.ext.disable
import app.ui.ext.enable
import app.ui.ext.subscribeOnIoObserveMain
import app.viewmodel.EpodViewModel
import app.util3.PermissionChecker
import ui.dialog.SpacingItemDecoration
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.zenlenix.hcs.entity.PrimeMoverEntity
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.request.EpodBody
import com.zenlenix.hcs.view.activity.MainActivity
import com.zenlenix.hcs.view.activity.NewJobDetailsActivity
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBirdException
import com.sendbird.android.UserMessage
import com.williamww.silkysignature.views.SignaturePad
import io.zenlenix.thailand.dms.prod.R
import io.reactivex.Single
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import pl.aprilapps.easyphotopicker.ChooserType
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

// UserPrefs keeps the last location as a LocationBody, whose coordinates carry the server's names.
private val LocationBody.latitude get() = Latitude
private val LocationBody.longitude get() = Longitude

class DeliveryFragment : BaseFragment(), OnMapReadyCallback, ImageAttachmentAdapter.ImageViewHolder.ImageEventListener,
    PrimeMoverWatcher.PrimeMoverListener, SignaturePad.OnSignedListener, View.OnClickListener {
    /**
     * Set by onMapReady; the separate map field below is what showPrintPreview snapshots, and only
     * showLocationOnMap assigns it.
     */
    private var googleMap: GoogleMap? = null
    private var map: GoogleMap? = null
    /**
     * Assigned in onViewCreated from the child fragment manager; onDestroy, onLowMemory, onPause
     * and onResume all use it, so they must not run before the view exists.
     */
    private lateinit var mapFragment: SupportMapFragment

    @Inject
    lateinit var fusedLocationClient: FusedLocationProviderClient

    @Inject
    lateinit var networkLocationManager: ReceiverRegistrar

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Replaced in onCreate by an instance from viewModelFactory, so the injected value is not the
     * one that gets observed.
     */
    @Inject
    lateinit var viewModel: EpodViewModel
    /**
     * Built in setupViews; onActivityResult catches the UninitializedPropertyAccessException
     * raised if a result arrives before that.
     */
    lateinit var easyImage: EasyImage

    @Inject
    lateinit var userManager: UserPrefs
    /**
     * Decoded from the driver profile's Base64 company logo each time the print preview is shown.
     */
    private var companyLogoBitmap: Bitmap? = null
    lateinit var imagesAdapter: ImageAttachmentAdapter

    @Inject
    lateinit var prefsHelper: DriverInteractor

    @Inject
    lateinit var primeMoverConnection: PrimeMoverWatcher
    /**
     * True while the input box is showing and false during the print preview; the toolbar back
     * button reads it to choose between leaving the screen and returning to input.
     */
    var inputMode: Boolean = false
        private set

    lateinit var imageAdapterForPDF: PdfImageAdapter

    lateinit var eventListener: ImageAttachmentAdapter.ImageViewHolder.ImageEventListener
    /**
     * One list shared by both image adapters, so each add or removal must be followed by
     * notifyDataSetChanged on both adapters.
     */
    val selectedImages = ArrayList<MediaFile>()
    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private val storagePermissions =
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Registered as a field initializer so the launcher exists before the fragment starts; on
     * grant it opens the camera straight away, and on denial nothing happens.
     */
    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) easyImage.openCameraForImage(this)
        }
    /**
     * Same pattern as the camera launcher, opening the gallery instead once storage permission is
     * granted.
     */
    private val storagePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) easyImage.openGallery(this)
        }

    private val letterValues = hashMapOf(
        "A" to 10,
        "B" to 12,
        "C" to 13,
        "D" to 14,
        "E" to 15,
        "F" to 16,
        "G" to 17,
        "H" to 18,
        "I" to 19,
        "J" to 20,
        "K" to 21,
        "L" to 23,
        "M" to 24,
        "N" to 25,
        "O" to 26,
        "P" to 27,
        "Q" to 28,
        "R" to 29,
        "S" to 30,
        "T" to 31,
        "U" to 32,
        "V" to 34,
        "W" to 35,
        "X" to 36,
        "Y" to 37,
        "Z" to 38
    )

    /**
     * Formats as yyyyMMdd_HHmmss in an English locale, so digits and separators do not depend on
     * the device language.
     */
    private val fileNameFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
    /**
     * Taken once when the fragment object is built, so every submit from the same instance reuses
     * this timestamp in its declaration name.
     */
    private val fileTimestamp = fileNameFormat.format(Date())
    /**
     * Filled by encodeImagesToBase64 and cleared at the start of generatePdf; launchNextScreen
     * reads whether it is empty to pick the next screen.
     */
    private val base64Images = ArrayList<String>()
    /**
     * Holds the callback only while continuous updates are registered, so onPause can remove it.
     */
    private var locationCallback: LocationCallback? = null

    /**
     * Only an "image/png" MIME type keeps PNG; "image/jpeg", any other type and a null type all
     * fall back to JPEG.
     */
    private fun getCompressFormat(image: Uri): Bitmap.CompressFormat {
        val type = requireContext().applicationContext.contentResolver.getType(image)
        return when (type) {
            "image/png" -> Bitmap.CompressFormat.PNG
            "image/jpeg" -> Bitmap.CompressFormat.JPEG
            else -> Bitmap.CompressFormat.JPEG
        }
    }

    /**
     * Decodes the file fully into a bitmap and re-encodes it at quality 90 into memory; the byte
     * count is logged for size checks.
     */
    private fun compressImageToBytes(imageFile: MediaFile): ByteArray = ByteArrayOutputStream().apply {
        BitmapFactory.decodeFile(imageFile.file.absolutePath)
            .compress(getCompressFormat(imageFile.file.toUri()), 90, this)
    }.toByteArray().also {
        Log.d("ImageLength", "compress:${it.size}")
    }

    /**
     * Uses the last known fix when there is one; otherwise it registers for updates of at least 10
     * metres, every 10 s and no faster than every 3 s, at high accuracy.
     */
    private fun requestLocationUpdates() {
        val locationRequest: LocationRequest = LocationRequest().apply {
            setSmallestDisplacement(10f)
            setFastestInterval(3000)
            setInterval(10000)
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }
        // Each fix is stored in UserPrefs and then getMapAsync is called again, so onMapReady
        // recentres the map on the newest stored location.
        val locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                locationResult.lastLocation.apply {
                    userManager.setLastLocation(latitude, longitude)
                    mapFragment.getMapAsync(this@DeliveryFragment)
                }
            }
        }

        // Both permissions are checked again here because the fused client calls below require
        // them.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // A null last location means the provider has no cached fix, which is the only case
            // that starts continuous updates.
            fusedLocationClient.lastLocation.addOnSuccessListener {
                if (it == null) {
                    // Saved in the field before registering so onPause can unregister exactly this
                    // callback.
                    this.locationCallback = locationCallback
                    fusedLocationClient.requestLocationUpdates(
                        locationRequest,
                        locationCallback,
                        Looper.getMainLooper()
                    )
                } else {
                    // With a cached fix no updates are registered, and the map is drawn once from
                    // it.
                    userManager.setLastLocation(it.latitude, it.longitude)
                    mapFragment.getMapAsync(this)
                }
            }
        }
    }

    /**
     * Called from onCreate with the fragment as lifecycle owner, so the observers stay active
     * across view recreation and stop when the fragment is destroyed.
     */
    private fun observeViewModel() {
        viewModel.getLoading().observe(this) {
            when (it) {
                // The loading flag maps true to onDismiss and false to onCancel; a null value is
                // ignored.
                true -> onDismiss()
                false -> onCancel()
                else -> {}
            }
        }
        viewModel.getEpodResult().observe(this) {
            // Any status other than SUCCESS is passed to onError, with the error treated as
            // non-null.
            if (Status.SUCCESS == it.status) {
                if (it.data != null) {
                    val url = it.data.url
                    Log.d("DeliveryItem", "url: $url")
                    if (url.contains("pdf")) {
                        val split = url.split("/")
                        sendEpodToChannel(split[split.lastIndex], it.data.url)
                    }
                }
            } else {
                onError(it.error!!)
            }
        }
        // A completed upload ends loading and navigates in the same way a sent PDF link does.
        viewModel.getUploadComplete().observe(this) {
            if (it) {
                onCancel()
                launchNextScreen()
            }
        }
    }

    /**
     * Appends rather than replaces, so the caller clears base64Images first; each image is
     * compressed at quality 90 before encoding.
     */
    private fun encodeImagesToBase64() {
        // A null item list gives null, which is not 0, but the safe-call forEach then does
        // nothing; an empty list skips the loop.
        if (imageAdapterForPDF.visibleItems?.size != 0)
            imageAdapterForPDF.visibleItems?.forEach {
                base64Images.add(Base64.encodeToString(compressImageToBytes(it), Base64.DEFAULT))
            }
    }

    /**
     * Sends the PDF link to the SendBird group channel whose URL is the driver's detail id, with
     * the file name as text, the link as data and "PDF" as custom type.
     */
    private fun sendEpodToChannel(text: String, url: String) {
        Log.d("EPOD_Debug", "e pod chat link: $url")
        // Without a detail id nothing is sent, and this screen also does not navigate, because the
        // early return skips launchNextScreen.
        if (userManager.driverProfile!!.driverDetailId == null) return
        GroupChannel.getChannel(userManager.driverProfile!!.driverDetailId) { groupChannel: GroupChannel?, e: SendBirdException? ->
            if (e != null) { // Error.
                Log.d("EPOD_Debug", "get channel error: ${e.code}: ${e.localizedMessage}")
                e.printStackTrace()
                // A channel lookup error only logs; the message is not retried.
                return@getChannel
            }
            groupChannel!!.sendUserMessage(text, url, "PDF") { message: UserMessage?, e1: SendBirdException? ->
                if (e1 != null) {    // Error.
                    e1.printStackTrace()
                    Log.d(
                        "EPOD_Debug",
                        "send message error: ${e1.code}: ${e1.localizedMessage}"
                    )
                }
            }
        }
        // Runs as soon as the channel lookup is requested, not from its callback, so navigation
        // does not wait for the message to be delivered.
        onCancel()
        launchNextScreen()
    }

    /**
     * Centres at zoom 16 with a "Current Location" marker and turns off scrolling, so the later
     * snapshot shows the pinned position.
     */
    private fun showLocationOnMap(googleMap: GoogleMap?, latitude: Double?, longitude: Double?) {
        googleMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(latitude!!, longitude!!), 16f
            )
        )
        googleMap?.addMarker(MarkerOptions().position(LatLng(latitude!!, longitude!!)).title("Current Location"))
        // Stored so showPrintPreview can take a snapshot of this map.
        this.map = googleMap
        googleMap?.uiSettings?.setScrollGesturesEnabled(false)
    }

    /**
     * PNG is lossless, so the quality value 60 does not change the output; a null bitmap writes no
     * bytes, and the result encodes an empty array.
     */
    private fun bitmapToBase64(bitmap: Bitmap?): String {
        val baos = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.PNG, 60, baos)
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    }

    /**
     * Reacts to the prime mover assignment; with no prime mover number the delivery container is
     * replaced by an empty-vehicle view that greets the driver by name.
     */
    override fun onPrimeMoverChanged(data: PrimeMoverEntity) {
        if (data.primeMoverNo.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llDeliveryContainer).makeVisible()
            // Cleared first so repeated notifications do not stack several empty-vehicle views.
            requireView().findViewById<LinearLayout>(R.id.llDeliveryContainer).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.llDeliveryContainer).inflate2(
                R.layout.item_empty_vehicle, false
            ).let { view ->
                view.findViewById<TextView>(R.id.tvWelcomeMessage).text = getString(
                    R.string.job_list_welcome_username,
                    userManager.driverProfile!!.fullName
                )
                requireView().findViewById<LinearLayout>(R.id.llDeliveryContainer).addView(view)
            }

            try {
                // MainActivity's instance may not be ready, and the
                // UninitializedPropertyAccessException this then raises is ignored.
                MainActivity.getInstance()?.hideDeliveryMenu()
            } catch (e: UninitializedPropertyAccessException) {
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llDeliveryContainer).hide()
        }
    }

    /**
     * Called from onViewCreated before anything else reads the adapters or easyImage, since those
     * are lateinit and first assigned here.
     */
    fun setupViews() {
        inputMode = true
        eventListener = this
        requireView().findViewById<RecyclerView>(R.id.rvImages).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvPdfImages).layoutManager =
            GridLayoutManager(context, 2)
        // Adds 8 units of spacing between the two-column grid cells of the preview images.
        requireView().findViewById<RecyclerView>(R.id.rvPdfImages)
            .addItemDecoration(SpacingItemDecoration(8))
        // Both adapters get the same selectedImages list, so removals and additions show in the
        // input list and the preview grid alike.
        imagesAdapter = ImageAttachmentAdapter(requireContext(), selectedImages, eventListener)
        imageAdapterForPDF = PdfImageAdapter(requireContext(), selectedImages)
        requireView().findViewById<TextView>(R.id.tvAdminName).text =
            userManager.driverProfile!!.fullName
        requireView().findViewById<TextView>(R.id.tvTruckNumber).text =
            userManager.driverProfile!!.primeMoverNo ?: ""
        requireView().findViewById<RecyclerView>(R.id.rvPdfImages).adapter = imageAdapterForPDF
        requireView().findViewById<RecyclerView>(R.id.rvImages).adapter = imagesAdapter
        // Allows several picks at once from camera or gallery and keeps copies out of the public
        // gallery folder.
        easyImage =
            EasyImage.Builder(requireContext()).setChooserType(ChooserType.CAMERA_AND_GALLERY).allowMultiple(true)
                .setCopyImagesToPublicGalleryFolder(false).build()
        // Starts disabled and is enabled by the signature pad callbacks below.
        requireView().findViewById<AppCompatImageView>(R.id.btnDeletePDF).disable()
        requireView().findViewById<SignaturePad>(R.id.signaturePad).setOnSignedListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btConfirm).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btnDeliverySubmit)
            .setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.btnDeletePDF).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.btToolbarBack).setOnClickListener(this)
    }

    /**
     * Chooses the exit route from the TYPE argument and the outcome of the last submit.
     */
    fun launchNextScreen() {
        Log.d("EPOD_Debug", "Get Channel success: launchJobList")
        // Opened from the main screen: MainActivity is started again and the static instance
        // cleared.
        if (arguments?.getString(TYPE) == Main) {
            try {
                startActivity(Intent(context, MainActivity::class.java))
                current = null
            } catch (e: UninitializedPropertyAccessException) {
                e.printStackTrace()
            }
        } else {
            // Non-empty only when photos were encoded during the last generatePdf run; job details
            // are then reopened on top of a cleared task and this activity is finished.
            if (base64Images.isNotEmpty()) {
                requireActivity().startActivity(
                    NewJobDetailsActivity.buildDialogIntent(
                        requireContext(),
                        arguments?.getInt(EXT_JOB_ID, 0) ?: 0,
                        false
                    ).apply {
                        // CLEAR_TOP with NEW_TASK brings an existing job details activity forward
                        // instead of stacking another copy.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    })
                requireActivity().finish()
            } else {
                // Without attachments the listener is told first, then the fragment slides out of
                // its host activity.
                epodListener?.onFinished()
                requireActivity().supportFragmentManager.beginTransaction()
                    .setCustomAnimations(0, R.anim.slide_out_to_bottom)
                    .remove(this@DeliveryFragment)
                    .commit()
            }
        }
    }

    /**
     * Encodes the photo attachments first, then on success builds the EpodBody from the profile,
     * stored location, view texts, the map image and the signature.
     */
    fun generatePdf() {
        base64Images.clear()
        requireView().findViewById<AppCompatImageView>(R.id.btnDeletePDF).hide()
        // Read before the asynchronous step so the signature captured is the one present at submit
        // time.
        val signatureBitmap = requireView().findViewById<SignaturePad>(R.id.signaturePad).signatureBitmap
        // Built from the fixed fileTimestamp followed directly by the user id, with no separator,
        // as "epod-" + yyyyMMdd_HHmmss + userId.
        val declarationName = "epod-${fileTimestamp}${userManager.driverProfile!!.userId}"
        // The callable does not run until subscribe at the end of this chain.
        Single.fromCallable {
            encodeImagesToBase64()
        }.subscribeOnIoObserveMain().doOnSuccess {
            val geocoder = Geocoder(requireActivity(), Locale.getDefault())
            var addresses: MutableList<Address>? = null
            var strAddress: String? = null
            try {
                // The address is looked up only when both stored coordinates are non-zero.
                if (userManager.lastLocation.latitude != 0.0 && userManager.lastLocation.longitude != 0.0)
                    addresses = userManager.lastLocation.latitude?.let { latitude ->
                        userManager.lastLocation.longitude?.let { longitude ->
                            geocoder.getFromLocation(latitude, longitude, 1)
                        }
                    }
            } catch (e: IOException) {
                // A failed lookup leaves strAddress null, and the body then uses an empty address.
                e.printStackTrace()
            }
            addresses?.forEach { address ->
                strAddress = address.getAddressLine(0).toString()
            }
            val body = EpodBody(
                declarationName,
                userManager.driverProfile!!.companyName,
                userManager.driverProfile!!.companyAddress,
                userManager.driverProfile!!.companyContactNumber,
                requireView().findViewById<TextView>(R.id.tvDate).text.toString(),
                userManager.driverProfile!!.primeMoverNo,
                userManager.driverProfile!!.fullName,
                strAddress ?: "",
                if (requireView().findViewById<AppCompatEditText>(R.id.etNotes).text.isNullOrEmpty()) {
                    "  -"
                } else requireView().findViewById<AppCompatEditText>(R.id.etNotes).text.toString(),
                userManager.lastLocation.latitude.toString(),
                userManager.lastLocation.longitude.toString(),
                requireView().findViewById<AppCompatEditText>(R.id.acceptedPerson).text.toString(),
                userManager.driverProfile!!.companyLogo ?: "",
                bitmapToBase64((requireView().findViewById<AppCompatImageView>(R.id.imgFormattedMap)?.drawable as BitmapDrawable?)?.bitmap),
                bitmapToBase64(signatureBitmap),
                base64Images,
                "TH",
                userManager.driverProfile!!.companyUniqueEntityNumber
            )
            // Passes the screen type and job id (0 when absent) so the view model can tell the
            // submission sources apart.
            viewModel.submitEpod(
                body,
                arguments?.getString(TYPE),
                arguments?.getInt(EXT_JOB_ID, 0) ?: 0
            )
        }.subscribe()
    }

    /**
     * Switches to the read-only preview, fills it from the stored location and driver profile,
     * stamps the current date and requests a map snapshot.
     */
    fun showPrintPreview() {
        inputMode = false
        requireView().findViewById<LinearLayout>(R.id.printView).makeVisible()
        // With no attachments a "-" placeholder stands in for the photo grid.
        if (selectedImages.size == 0) {
            requireView().findViewById<TextView>(R.id.attachText).text = "-"
            requireView().findViewById<TextView>(R.id.attachText).makeVisible()
        } else {
            requireView().findViewById<TextView>(R.id.attachText).hide()
        }
        requireView().findViewById<LinearLayout>(R.id.inputBox).hide()
        val geocoder = Geocoder(requireActivity(), Locale.getDefault())
        try {
            // Each returned address overwrites tvAddress, and with a maximum of one result only
            // the first line of that one is shown.
            userManager.lastLocation.latitude?.let { latitude ->
                userManager.lastLocation.longitude?.let { longitude ->
                    geocoder.getFromLocation(latitude, longitude, 1)
                }
            }
                ?.forEach { address ->
                    requireView().findViewById<TextView>(R.id.tvAddress).text =
                        address.getAddressLine(0).toString()
                }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (!userManager.driverProfile!!.companyLogo.isNullOrEmpty()) {
            requireView().findViewById<AppCompatImageView>(R.id.companyLogo).makeVisible()
            // The logo string is decoded twice, once for the bytes and once for their length; both
            // decodes give the same array.
            companyLogoBitmap = BitmapFactory.decodeByteArray(
                Base64.decode(
                    userManager.driverProfile!!.companyLogo,
                    Base64.DEFAULT
                ), 0, Base64.decode(
                    userManager.driverProfile!!.companyLogo,
                    Base64.DEFAULT
                ).size
            )
            requireView().findViewById<AppCompatImageView>(R.id.companyLogo)
                .setImageBitmap(companyLogoBitmap)
        } else
            requireView().findViewById<AppCompatImageView>(R.id.companyLogo).makeInvisible()

        requireView().findViewById<TextView>(R.id.textViewLatitude).text =
            userManager.lastLocation.latitude.toString()
        requireView().findViewById<TextView>(R.id.textViewLongitude).text =
            userManager.lastLocation.longitude.toString()
        requireView().findViewById<TextView>(R.id.tvPdfCompanyName).text =
            userManager.driverProfile!!.companyName ?: ""
        requireView().findViewById<TextView>(R.id.tvPdfEntityNumber).text =
            resources.getString(
                R.string.company_entity,
                userManager.driverProfile!!.companyUniqueEntityNumber ?: ""
            )
        if (userManager.driverProfile?.companyAddress.isNullOrEmpty()) {
            requireView().findViewById<Group>(R.id.gpCompanyAddress).hide()
        } else {
            requireView().findViewById<Group>(R.id.gpCompanyAddress)?.makeVisible()
            requireView().findViewById<TextView>(R.id.tvPdfAddress).text =
                userManager.driverProfile!!.companyAddress ?: ""
        }
        if (userManager.driverProfile?.companyContactNumber.isNullOrEmpty()) {
            requireView().findViewById<Group>(R.id.grpCompanyPhone)?.hide()
        } else {
            requireView().findViewById<Group>(R.id.grpCompanyPhone)?.makeVisible()
            requireView().findViewById<TextView>(R.id.tvPdfContactNumber).text =
                userManager.driverProfile!!.companyContactNumber ?: ""
        }
        // The notes field feeds tvPdfContactName, with "  -" when empty, matching what generatePdf
        // sends.
        if (requireView().findViewById<AppCompatEditText>(R.id.etNotes).text.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvPdfContactName).text = "  -"
        } else
            requireView().findViewById<TextView>(R.id.tvPdfContactName).text =
                requireView().findViewById<AppCompatEditText>(R.id.etNotes).text
        val fmt12 =
            SimpleDateFormat("EEE, dd MMM yyyy hh:mm a", Locale.ENGLISH)
        requireView().findViewById<TextView>(R.id.tvDate).text =
            if (Locale.getDefault().language == "th")
                BuddhistDateFormatter.formatDate(Date(), "EEE, dd MMM yyyy hh:mm a")
            else
                fmt12.format(Date())
        // A null snapshot leaves the previous image in place.
        val callback = GoogleMap.SnapshotReadyCallback { snapshot ->
            if (snapshot != null) {
                requireView().findViewById<AppCompatImageView>(R.id.imgFormattedMap).setImageBitmap(snapshot)
            }
        }
        // The snapshot is taken only after the map finishes loading; if map was never set, no
        // snapshot is requested and imgFormattedMap keeps whatever it had.
        map?.setOnMapLoadedCallback { map?.snapshot(callback) }
    }

    /**
     * Starts the submission and hides the signing and submit controls so the form cannot be
     * changed or sent again meanwhile.
     */
    fun submitDelivery() {
        onDismiss()
        generatePdf()
        requireView().findViewById<AppCompatImageView>(R.id.btnDeletePDF).hide()
        requireView().findViewById<AppCompatEditText>(R.id.acceptedPerson).hide()
        requireView().findViewById<AppCompatTextView>(R.id.acceptedLabel).makeInvisible()
        requireView().findViewById<AppCompatEditText>(R.id.acceptedPerson).makeInvisible()
        requireView().findViewById<AppCompatButton>(R.id.btnDeliverySubmit).hide()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // EasyImage matches the result to its own requests; picked files are appended to the
            // shared list and both adapters refresh.
            easyImage.handleActivityResult(requestCode, resultCode, data, requireActivity(), object :
                DefaultCallback() {
                override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                    Log.e("images", "${imageFiles.size} SIZE")
                    selectedImages.addAll(imageFiles)
                    imagesAdapter.notifyDataSetChanged()
                    imageAdapterForPDF.notifyDataSetChanged()
                }
            })
        } catch (e: UninitializedPropertyAccessException) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btConfirm -> showPrintPreview()
            R.id.btnDeliverySubmit -> submitDelivery()
            // Clearing the pad fires onClear.
            R.id.btnDeletePDF -> requireView().findViewById<SignaturePad>(R.id.signaturePad).clear()
            R.id.btToolbarBack -> {
                // In input mode back closes this fragment and shows the job details of the active
                // NewJobDetailsActivity, if any; in preview it returns to the input box.
                if (inputMode) {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .remove(this@DeliveryFragment).commit()
                    val activity = NewJobDetailsActivity.activeInstance
                    activity?.showJobDetailsView()
                } else showInputBox()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before observeViewModel, which registers on this instance.
        viewModel = ViewModelProvider(this, viewModelFactory).get(EpodViewModel::class.java)
        observeViewModel()
    }

    /**
     * Forwards destruction to the map fragment and stops the prime mover watcher.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapFragment.onDestroy()
        mapFragment.onExitAmbient()
        stopPrimeMoverConnection()
        // Cleared only when it still points here, so a newer instance registered in current is
        // kept.
        if (current === this) current = null
    }

    /**
     * Passes the low-memory signal on to the embedded map.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        mapFragment.onLowMemory()
    }

    /**
     * Reached each time getMapAsync is called, so every new stored location recentres the map and
     * adds a marker.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        onCancel()
        this.googleMap = googleMap
        Log.e(
            "FuLoc Ready ",
            "Lon: ${userManager.lastLocation.longitude} Lat:${userManager.lastLocation.latitude}"
        )
        // A zero coordinate is treated as no location, and the map falls back to fixed
        // coordinates.
        if (userManager.lastLocation.longitude != 0.0 && userManager.lastLocation.latitude != 0.0) {
            showLocationOnMap(
                googleMap,
                userManager.lastLocation.latitude,
                userManager.lastLocation.longitude
            )
        } else showLocationOnMap(googleMap, 1.29027, 103.851959)
    }

    /**
     * Unregisters continuous updates while paused; onResume asks for a location again.
     */
    override fun onPause() {
        super.onPause()
        mapFragment.onPause()
        // Null when the last cached location was used, in which case nothing was registered.
        locationCallback?.let { fusedLocationClient.removeLocationUpdates(it) }
        locationCallback = null
    }

    override fun onResume() {
        super.onResume()
        mapFragment.onResume()
        mapFragment.onEnterAmbient(null)
        // Location is requested only while networkLocationManager reports location is enabled.
        if (networkLocationManager.isLocationEnabled()) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                requestLocationUpdates()
            }
        }
    }

    /**
     * setupViews must run first because the rest of the screen relies on its adapters and
     * listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Static reference returned by getInstance. The "Main" path in launchNextScreen and
        // onDestroy clear it.
        current = this
        // Opened from the main screen it uses the main toolbar and screen title; otherwise it uses
        // the back toolbar with its own title text.
        if (arguments?.getString(TYPE) == Main) {
            requireView().findViewById<View>(R.id.mainToolbar).makeVisible()
            requireView().findViewById<View>(R.id.toolbarBack).hide()
            setTitle(R.string.action_e_pod)
        } else {
            requireView().findViewById<View>(R.id.mainToolbar).hide()
            requireView().findViewById<View>(R.id.toolbarBack).makeVisible()
            requireView().findViewById<View>(R.id.toolbarBack).findViewById<TextView>(R.id.toolbarTitle).text=resources.getString(R.string.action_epod)
        }
        // The map is a child fragment of this layout, so it only exists once the view has been
        // created.
        mapFragment = childFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
    }

    /**
     * Returns from the preview to editing; inputMode makes the next back press close the screen.
     */
    fun showInputBox() {
        inputMode = true
        requireView().findViewById<LinearLayout>(R.id.inputBox).makeVisible()
        requireView().findViewById<LinearLayout>(R.id.printView).hide()
    }

    /**
     * Option 0 opens the camera and option 1 the gallery, asking for the needed permission first;
     * other options only close nothing.
     */
    override fun onAddClick() {
        DialogUtils.showOptionsDialogRes(
            requireActivity(),
            R.string.attach_file_dialog_title,
            R.array.profile_avatar_dialog_options
        ) { dialog: DialogInterface, which: Int ->
            when (which) {
                0 -> {
                    dialog.dismiss()
                    if (PermissionChecker.needsCameraPermission(requireContext())) {
                        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    } else {
                        easyImage.openCameraForImage(this)
                    }
                }
                1 -> {
                    dialog.dismiss()
                    // Storage permission is requested only below Android Q; from Q on the gallery
                    // is opened without it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && PermissionChecker.needsStoragePermission(requireContext())) {
                        storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    } else {
                        easyImage.openGallery(this)
                    }
                }
            }
        }
    }

    /**
     * The position is an index into selectedImages, so both adapters are refreshed to match the
     * shortened list.
     */
    override fun onImageClick(position: Int) {
        selectedImages.removeAt(position)
        imagesAdapter.notifyDataSetChanged()
        imageAdapterForPDF.notifyDataSetChanged()
    }

    companion object {
        /**
         * Static and replaced by every newInstance call, so creating a fragment without a listener
         * clears the previous one.
         */
        private var epodListener: EpodListener? = null
        private const val TYPE = "TYPE"
        private const val EXT_JOB_ID = "EXT_JOB_ID"
        private const val Main = "Main"
        /**
         * Static pointer to the fragment whose view currently exists, returned by getInstance.
         */
        private var current: DeliveryFragment? = null
        fun setEpodListener(listener: EpodListener?) {
            epodListener = listener
        }
        /**
         * Stores the type and job id as arguments so they survive fragment recreation; the
         * listener is static and is not saved with the arguments.
         */
        fun newInstance(
            type: String,
            jobId: Int = 0,
            epodListener: EpodListener? = null
        ): DeliveryFragment {
            setEpodListener(epodListener)
            return DeliveryFragment().apply {
                getOrCreateArguments().putString(TYPE, type)
                getOrCreateArguments().putInt(EXT_JOB_ID, jobId)
            }
        }
        fun getInstance(): DeliveryFragment? {
            return current
        }
    }

    /**
     * Told when a submission without photo attachments finishes and the fragment removes itself.
     */
    interface EpodListener {
        fun onFinished()
    }

    /**
     * Deleting is possible once a stroke starts, after signing ends, and after a clear.
     */
    override fun onStartSigning() {
        requireView().findViewById<AppCompatImageView>(R.id.btnDeletePDF).enable()
    }

    override fun onSigned() {
        requireView().findViewById<AppCompatImageView>(R.id.btnDeletePDF).enable()
    }

    override fun onClear() {
        requireView().findViewById<AppCompatImageView>(R.id.btnDeletePDF).enable()
    }

    /**
     * Called from onDestroy so the prime mover watcher does not outlive the screen.
     */
    fun stopPrimeMoverConnection() {
        primeMoverConnection.stop()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, since the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_delivery, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
