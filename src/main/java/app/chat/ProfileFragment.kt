/*
 * Shows a driver's profile and lets the driver replace the avatar photo. Connectivity LiveData
 * drives loading: when online, the profile layout is shown and loadProfile runs, and its result
 * fills the name fields, draws the avatar and is stored in UserPrefs. A tap on the avatar goes
 * through PhotoPicker's permission dialog, after which EasyImage opens the camera or gallery. The
 * picked file returns in onActivityResult, is compressed and uploaded, and the upload result
 * redraws the avatar. easyImage is assigned in onViewCreated, so activity results and the
 * permission callbacks need the view to have been created first.
 */
package app.chat

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import io.zenlenix.thailand.dms.prod.R.id as ResourceIds
import app.common.ImageCompressor
import app.network.UserPrefs
import app.photo.PhotoPicker
import app.ui.ext.hide
import app.ui.ext.inflate2
import app.ui.ext.makeVisible
import app.viewmodel.ConnectivityLiveData
import app.viewmodel.DriverProfileViewModel
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.Status
import com.zenlenix.hcs.entity.UpdateProfileResponse
import com.zenlenix.hcs.entity.ViewModelResponse
import image.loader.ImageLoaders
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.ChooserType
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import io.zenlenix.thailand.dms.prod.R
import java.io.File
import javax.inject.Inject

class ProfileFragment : BaseFragment(), PhotoPicker.PermissionCallback {
    /**
     * Set to true at the end of onCreate.
     */
    var ready = false

    companion object Factory {
        fun create(): ProfileFragment {
            return ProfileFragment()
        }
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    lateinit var viewModel: DriverProfileViewModel
    @Inject
    lateinit var userManager: UserPrefs
    /**
     * Assigned in onViewCreated; onActivityResult and both permission callbacks use it.
     */
    private lateinit var easyImage: EasyImage
    /**
     * Built at construction with this fragment; its callback is set again on every onResume.
     */
    private val photoPicker =
        PhotoPicker(
            this, PhotoPicker.RequestCodes(2, 4, 1, 3)
        )

    /**
     * Caps width and height at 700 and writes a JPEG at quality 100 under the "temp" destination
     * path. The returned file, not the picked original, is the one uploaded.
     */
    private fun compressPhoto(photoFile: File): File {
        return ImageCompressor.Builder(requireContext())
            .setMaxWidth(700f)
            .setMaxHeight(700f)
            .setQuality(100)
            .setDestinationDirectoryPath("temp")
            .setCompressFormat(Bitmap.CompressFormat.JPEG)
            .build()
            .compressToFile(photoFile)
    }

    /**
     * The avatar arrives as Base64 text, which is decoded to bytes and then to a Bitmap. That
     * Bitmap is loaded into the view with a crossfade and a circle crop, and an empty string
     * leaves the current image untouched.
     */
    private fun showAvatar(avatar: String) {
        if (avatar != "") {
            val decodedImage: ByteArray = Base64.decode(avatar, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.size)
            val imageView = requireView().findViewById<ImageView>(ResourceIds.ivAvatar)
            val imageLoader = ImageLoaders.getImageLoader(imageView.context)
            val request = ImageRequest.Builder(imageView.context).data(bitmap).target(imageView)
            request.apply {
                crossfade(true)
                transformations(CircleCropTransformation())
            }
            imageLoader.enqueue(request.build())
        }
    }

    private fun setupToolbar() {
        setTitle(R.string.action_profile)
        requireView().findViewById<AppCompatImageView>(ResourceIds.ivAvatar)
            .setOnClickListener {
                onAvatarClick(
                    it
                )
            }
    }

    /**
     * All three observers are tied to the fragment's lifecycle and registered once, from onCreate.
     */
    private fun observeViewModel() {
        viewModel.getLoading()
            .observe(this, Observer {
                handleLoading(it)
            })

        viewModel.getProfileResult()
            .observe(this, Observer {
                handleProfileResponse(it)
            })

        viewModel.getImageUploadResult()
            .observe(this, Observer {
                handleUpdateResponse(it)
            })

    }

    /**
     * Maps the loading flag onto BaseFragment's onDismiss and onCancel; a null value takes the
     * onCancel branch.
     */
    private fun handleLoading(isVisible: Boolean?) {
        if (isVisible == true) {
            this.onDismiss()
        } else {
            this.onCancel()
        }
    }

    /**
     * On success, the profile is shown and also stored through UserPrefs. Any other status shows
     * the common error title with an empty message.
     */
    private fun handleProfileResponse(response: ViewModelResponse<NewDriverProfileEntity>) {
        if (response.status === Status.SUCCESS) {
            bindProfile(response.data!!)
            userManager.setDriverProfile(response.data)
        } else {
            onMessage(getString(R.string.dialog_common_error_title), "")
        }
    }

    /**
     * A successful upload that returns an empty image string leaves the old avatar in place.
     */
    private fun handleUpdateResponse(response: ViewModelResponse<UpdateProfileResponse>) {
        if (response.status == Status.SUCCESS) {
            val payload = response.data!!

            if (payload.image != "") {
                showAvatar(payload.image)
            }
        } else {
            onMessage(getString(R.string.dialog_common_error_title), "")
        }
    }

    /**
     * Every change to connected swaps the layouts and reloads the profile, so each reconnect
     * triggers a fresh request.
     */
    private fun handleConnection(isConnected: Boolean) {
        if (isConnected) {
            requireView().findViewById<LinearLayout>(ResourceIds.profile_layout).makeVisible()
            requireView().findViewById<ConstraintLayout>(ResourceIds.connection_layout).hide()
            viewModel.loadProfile()
        } else {
            requireView().findViewById<ConstraintLayout>(ResourceIds.connection_layout).makeVisible()
            requireView().findViewById<LinearLayout>(ResourceIds.profile_layout).hide()
        }
    }

    /**
     * A null or empty profileImage keeps whatever avatar is already shown; the company name is
     * placed into a formatted string resource.
     */
    fun bindProfile(profile: NewDriverProfileEntity) {
        if (!profile.profileImage.isNullOrEmpty()) {
            showAvatar(profile.profileImage)
        }
        requireView().findViewById<TextView>(ResourceIds.fullNameText).text =
            profile.fullName
        requireView().findViewById<TextView>(ResourceIds.userNameText).text =
            profile.userName
        requireView()
            .findViewById<TextView>(ResourceIds.companyNameText).text =
            resources.getString(R.string.profile_company_name, profile.companyName)
    }

    /**
     * The result is handed to EasyImage, which calls back only for its own requests; since
     * multiple selection is off, only the first file is compressed and uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        easyImage.handleActivityResult(
            requestCode,
            resultCode,
            data,
            requireActivity(),
            object : DefaultCallback() {
                override fun onMediaFilesPicked(imageFiles: Array<MediaFile>, source: MediaSource) {
                    if (imageFiles.isNotEmpty()) {
                        val compressedPhotoFile: File = compressPhoto(imageFiles[0].file)
                        viewModel.uploadProfileImage(compressedPhotoFile)
                    }
                }
            })
    }

    /**
     * The view model must exist before observeViewModel and the connectivity observer run, because
     * handleConnection calls loadProfile on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, viewModelFactory)
            .get(DriverProfileViewModel::class.java)
        observeViewModel()
        ConnectivityLiveData(requireContext()).observe(this, Observer {
            handleConnection(it)
        })
        ready = true
    }

    /**
     * Permission results are forwarded to PhotoPicker, which then calls onCameraPermissionGranted
     * or onStoragePermissionGranted on this fragment.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        photoPicker.onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Registers this fragment again as PhotoPicker's callback each time it resumes.
     */
    override fun onResume() {
        super.onResume()
        photoPicker.setCallback(this)
    }

    /**
     * Builds a single-image chooser that offers both the camera and the gallery.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        easyImage = EasyImage.Builder(requireContext())
            .setChooserType(ChooserType.CAMERA_AND_GALLERY)
            .allowMultiple(false)
            .build()
     }

    /**
     * Opens PhotoPicker's dialog with the "profile" argument; the camera or gallery opens only
     * once permission is granted.
     */
    private fun onAvatarClick(v: View) {
        photoPicker.showPickerDialog(
            "profile"
        )
    }

    override fun onCameraPermissionGranted() {
        easyImage.openCameraForImage(this)
    }

    override fun onStoragePermissionGranted() {
        easyImage.openGallery(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return container?.inflate2(R.layout.fragment_profile, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
     }

}
