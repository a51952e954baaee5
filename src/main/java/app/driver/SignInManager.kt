/*
 * Handles driver sign-in, token storage, profile download and password reset. Network calls are
 * forwarded to the sign-in repository, and their results are recorded locally. Tokens go to the
 * secure store, while profile fields and shift flags go to the user preferences. The
 * default-tenant password reset chains token saving and a profile fetch, so that one Single ends
 * with the stored profile.
 */
package app.driver

import android.util.Log
import app.network.SecureStore
import app.network.SignInRepository
import app.network.SignInService
import app.network.UserPrefs
import com.zenlenix.hcs.entity.NewDriverProfileEntity
import com.zenlenix.hcs.entity.NewTokenEntity
import com.zenlenix.hcs.entity.PasswordReqEntity
import com.zenlenix.hcs.entity.request.LoginEntity
import com.zenlenix.hcs.entity.request.LoginRequestBody
import com.zenlenix.hcs.entity.request.TokenSuccessEntity
import io.reactivex.Single
import retrofit2.Call
import javax.inject.Inject

/**
 * This is an extended implementation of [SignInService], containing method required for specific Sign In.
 * This class delegates its network calls to [SignInRepository].
 * This class is also having access to [UserPrefs] and [SecureStore]
 */

class SignInManager @Inject constructor(
    private var signInNetManager: SignInRepository,
    private val credentialsManager: SecureStore
) : SignInService {

    @Inject
    lateinit var userManager: UserPrefs

    /**
     * companyId is only logged. The request that is sent carries just the phone number and
     * password.
     */
    override fun signIn(companyId: Int, phoneNumber: String, password: String): Call<LoginEntity> {
        val requestBody = LoginRequestBody(phoneNumber, password)
        Log.i(
            "SignIn",
            "Username: $phoneNumber CompanyId: $companyId"
        )
        return signInNetManager.signIn(requestBody)
    }

    override fun saveToken(tokenEntity: NewTokenEntity) {
        credentialsManager.setIv(tokenEntity.accessToken)
        credentialsManager.setKey(tokenEntity.refreshToken)
        // Saving a token also marks the shift as started and the user as signed in.
        userManager.setShiftStarted(true)
        userManager.setTrackingEnabled(true)
    }

    /**
     * Each successful profile is written to preferences before downstream subscribers receive it.
     * Note that the trailer number is stored through setPrimeMover.
     */
    override fun fetchProfile(): Single<NewDriverProfileEntity> {
        return signInNetManager.fetchProfile()
            .doOnSuccess {
                userManager.setDriverProfile(it)
                userManager.setPrimeMoverNo(it.primeMoverNo)
                userManager.setPrimeMover(it.trailerNo)
                userManager.setOnShift(it.isOnShift)
            }
    }

    override fun fetchPasswordComplexityForTenant(tenantId: Int): Single<PasswordReqEntity> {
        return signInNetManager.fetchPasswordComplexityForTenant(tenantId)
    }

    override fun getPasswordComplexity(): Single<PasswordReqEntity> {
        return signInNetManager.fetchPasswordComplexity()
    }

    override fun resetPassword(
        tenantId: String,
        userId: Int,
        resetPasswordCode: String,
        resetPassword: String
    ): Single<TokenSuccessEntity> {
        return signInNetManager.resetPassword(tenantId, userId, resetPasswordCode, resetPassword)
    }

    /**
     * The emitted value is the freshly fetched profile, not the reset response. A token is saved
     * only when accessToken is non-null and non-empty. In that case a null refreshToken makes the
     * !! throw, and RxJava turns that into an error for the whole chain. Whether or not a token
     * was saved, fetchProfile runs next and stores the profile again.
     */
    override fun resetPasswordDefaultTenant(
        userId: Int,
        resetPasswordCode: String,
        resetPassword: String
    ): Single<NewDriverProfileEntity> {
        return signInNetManager.resetPasswordDefaultTenant(
            userId,
            resetPasswordCode,
            resetPassword
        )
            .doOnSuccess {
                if (it.accessToken != null) {
                    if (it.accessToken != "") {
                        saveToken(
                            NewTokenEntity(it.accessToken, it.refreshToken!!)
                        )
                    }
                }
            }
            .flatMap {
                fetchProfile()
            }
    }

}
